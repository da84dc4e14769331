/*
 * Plays sound effects without blocking. Each loaded clip gets its own started output line, and
 * three parallel static lists indexed by load order hold the clip bytes, the lines and the read
 * positions. play only sets a clip's position to 0, which restarts it if it is already sounding.
 * render, called each frame, feeds every active clip as far as its line can take right now and
 * sets the position to -1 once all bytes are written.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**効果音を鳴らす(番号はロードした順).
 */
public class WaveEngine {
	private static ArrayList<byte[]> clips = new ArrayList<byte[]>();	//音のデータ
	private static ArrayList<SourceDataLine> lines = new ArrayList<SourceDataLine>();	//出力ライン
	private static ArrayList<Integer> positions = new ArrayList<Integer>();	//再生位置(-1:停止中)

	/**WAVファイルをクラスパスから読み込み、ラインを開く.
	 * 失敗しても番号は残る(その番号は鳴らない).
	 */
	public static void load(String filename) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
		int no = clips.size();
		clips.add(null);
		lines.add(null);
		positions.add(-1);

		InputStream in = WaveEngine.class.getClassLoader().getResourceAsStream(filename);
		if (in == null)
			throw new IOException(filename + " not found");
		AudioInputStream ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		byte[] data = ais.readAllBytes();
		ais.close();

		SourceDataLine line = AudioSystem.getSourceDataLine(ais.getFormat());
		line.open(ais.getFormat());
		line.start();
		clips.set(no, data);
		lines.set(no, line);
	}

	/**番号の音を最初から鳴らす.
	 */
	public static void play(int no) {
		if (no < 0 || no >= lines.size() || lines.get(no) == null)
			return;
		positions.set(no, 0);
	}

	/**鳴っている音の続きを、ラインが止まらずに受け取れるだけ書き込む(毎フレーム呼ぶ).
	 */
	public static void render() {
		for (int i = 0; i < lines.size(); i++) {
			int pos = positions.get(i);
			if (pos < 0)
				continue;
			SourceDataLine line = lines.get(i);
			byte[] data = clips.get(i);
			int frameSize = line.getFormat().getFrameSize();
			// Rounded down to whole frames: with 4-byte frames, 1030 bytes available and 5000
			// left, len is 1028.
			int len = Math.min(line.available(), data.length - pos) / frameSize * frameSize;
			pos += line.write(data, pos, len);
			positions.set(i, pos < data.length ? pos : -1);
		}
	}
}
