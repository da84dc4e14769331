/*
 * Keeps MIDI background music in a static list indexed by load order and plays one track at a time
 * on a single shared sequencer, which the first non-empty load opens. Each load reserves its slot
 * before anything can fail, so the numbering stays fixed when a file is missing.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**BGMを鳴らす(番号はロードした順).
 */
public class MidiEngine {
	private static ArrayList<Sequence> sequences = new ArrayList<Sequence>();	//曲のデータ
	private static Sequencer sequencer;

	/**MIDIファイルをクラスパスから読み込む.
	 * 失敗しても番号は残る(その番号は音楽なし)。空の名前も音楽なし。
	 */
	public static void load(String filename) throws MidiUnavailableException, InvalidMidiDataException, IOException {
		int no = sequences.size();
		sequences.add(null);
		// A name ending in a slash, such as "bgm/" built from an empty name, leaves its slot empty
		// and opens no sequencer.
		if (filename.endsWith("/"))
			return;
		if (sequencer == null) {
			Sequencer s = MidiSystem.getSequencer();
			s.open();
			sequencer = s;
		}
		InputStream in = MidiEngine.class.getClassLoader().getResourceAsStream(filename);
		if (in == null)
			throw new IOException(filename + " not found");
		sequences.set(no, MidiSystem.getSequence(new BufferedInputStream(in)));
		in.close();
	}

	/**番号の曲を繰り返し鳴らす.
	 */
	public static void play(int no) {
		if (sequencer == null)
			return;
		// Stopping first means an empty or out-of-range number silences the current music.
		sequencer.stop();
		if (no < 0 || no >= sequences.size() || sequences.get(no) == null)
			return;
		try {
			sequencer.setSequence(sequences.get(no));
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
			return;
		}
		sequencer.setTickPosition(0);
		sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
		sequencer.start();
	}
}
