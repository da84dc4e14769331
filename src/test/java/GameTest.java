/*
 * Drives a whole MainPanel with simulated key events, and checks how ActionKey reports presses in
 * its two modes. The panel moves the hero off the test thread, so the first test presses keys,
 * sleeps and polls the hero's position with waitFor. It relies on the panel's constructor filling
 * the static Map people list with the hero standing at (1,1).
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class GameTest {

	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 150 times every 20 ms, about 3 seconds, then checks once more so a change
		// that arrives late still counts.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		return done.getAsBoolean();
	}

	private static void key(MainPanel panel, int code, boolean press) {
		KeyEvent e = new KeyEvent(panel, press ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		if (press)
			panel.keyPressed(e);
		else
			panel.keyReleased(e);
	}

	private static void tap(MainPanel panel, int code) throws InterruptedException {
		key(panel, code, true);
		Thread.sleep(100);
		key(panel, code, false);
	}

	@Test
	public void startWalkAndPause() throws Exception {
		MainPanel panel = new MainPanel();
		// The same count MapTest expects: four characters from the event file, ten more, and the
		// hero.
		assertEquals(4 + 10 + 1, Map.getPeopleList().size());
		Hero hero = (Hero) Map.getPeopleList().stream().filter(c -> c instanceof Hero).findFirst().get();
		assertEquals(1, hero.getX());
		assertEquals(1, hero.getY());

		// 下へ歩き、(1,3)の箱は後ろも箱なので押せずに止まる
		key(panel, KeyEvent.VK_DOWN, true);
		assertTrue(waitFor(() -> hero.getY() == 2));
		Thread.sleep(400);
		key(panel, KeyEvent.VK_DOWN, false);
		assertEquals(2, hero.getY());

		// メッセージウインドウを開くと止まり、閉じると歩ける
		tap(panel, KeyEvent.VK_SPACE);
		key(panel, KeyEvent.VK_RIGHT, true);
		Thread.sleep(400);
		assertEquals(1, hero.getX());
		key(panel, KeyEvent.VK_RIGHT, false);
		tap(panel, KeyEvent.VK_SPACE);
		key(panel, KeyEvent.VK_RIGHT, true);
		assertTrue(waitFor(() -> hero.getX() > 1));
		key(panel, KeyEvent.VK_RIGHT, false);
	}

	@Test
	public void keyReportsOncePerPressInMode1() {
		ActionKey once = new ActionKey(1);
		once.press();
		// A second press while the key is held stands for key repeat and must not queue another
		// report.
		once.press();	// キーリピート
		assertTrue(once.isPressed());
		assertFalse(once.isPressed());
		once.release();
		assertFalse(once.isPressed());
		once.press();
		assertTrue(once.isPressed());

		ActionKey held = new ActionKey();
		held.press();
		assertTrue(held.isPressed());
		assertTrue(held.isPressed());
		held.release();
		assertFalse(held.isPressed());
	}
}
