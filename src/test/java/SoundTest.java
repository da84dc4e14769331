/*
 * Runs both sound engines on real files: music slot 0 has an empty name, slot 2 plays, one effect
 * is rendered for ten frames, and playing empty slot 0 stops the music.
 */
import org.junit.Test;

public class SoundTest {

	// ALSA_CONFIG_PATH=stubs/asound.conf (pom.xml) の null デバイスで実際にラインを開く
	@Test
	public void musicSlot2AndDoorSoundPlay() throws Exception {
		for (String name : new String[] { "", "tamhe07.mid", "tamsu02.mid", "6.mid" })
			MidiEngine.load("bgm/" + name);
		MidiEngine.play(2);
		for (String name : new String[] { "treasure.wav", "door.wav", "poi.wav", "step.wav" })
			WaveEngine.load("sound/" + name);
		WaveEngine.play(1);
		for (int i = 0; i < 10; i++) {
			WaveEngine.render();
			Thread.sleep(20);
		}
		MidiEngine.play(0);
	}
}
