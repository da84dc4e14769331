/*
 * Checks Map against the map1 map and event1 event files: the grid size, walls and BGM number, the
 * characters placed from the events, box pushing, and pushes that are refused. setUp builds a
 * fresh Map and a hero at (1,1) before each test. walk moves a character the way the panel does,
 * calling move until it stops.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class MapTest implements Common {
	private Map map;
	private Hero hero;

	@Before
	public void setUp() {
		map = new Map(null, "map/map1.map", "event/event1.evt", 2);
		hero = new Hero(1, 1, 0, 0, map, 0, 0);
		map.addCharacter(hero);
	}

	/** MainPanel.heromove と同じく、止まるまで move を呼ぶ */
	private void walk(Character ch, int direction) {
		ch.setDirection(direction);
		ch.setMoving(true);
		while (ch.isMoving())
			ch.move();
	}

	@Test
	public void loadsMapAndEvents() {
		assertEquals(24, Map.getRow());
		assertEquals(30, Map.getCol());
		assertEquals(2, map.getBgmNo());
		assertTrue(map.Ishit(0, 0));
		assertFalse(map.Ishit(1, 1));
		// コメント行と空行は読み飛ばし、CHARA行が順に1から番号を持つ
		int[][] events = { { 5, 8, 0 }, { 8, 10, 1 }, { 16, 10, 2 }, { 24, 20, 3 } };
		for (int i = 0; i < events.length; i++) {
			Enemy e = (Enemy) Map.getPeopleList().get(i);
			assertEquals(i + 1, e.getId());
			assertEquals(new Point(events[i][0], events[i][1]), e.pos);
			assertEquals(events[i][2], e.getMoveType());
		}
		assertEquals(events.length + 10 + 1, Map.getPeopleList().size());
		for (Character ch : Map.getPeopleList())
			assertFalse(map.Ishit(ch.getX(), ch.getY()));
		// 地形モードには床のチップ、障害物モードには箱がある
		assertNotEquals(0, map.getMap(1)[12][2]);
		assertEquals(1, map.getMap(0)[1][3]);
	}

	@Test
	public void heroPushesBoxAndRadarShowsIt() {
		// Leaves only the hero in the static people list, so that characters from the event file
		// cannot get in the box's way.
		Map.setPeopleList(new ArrayList<Character>(java.util.List.of(hero)));
		Radar radar = new Radar(map, 640, 480);
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		radar.draw(img.getGraphics(), 0, 0, 0);
		// Pixel inside radar cell row 1, column 3: x = 640 - 8 - 120 + 12 + 1 = 525, y = 13; it is
		// still 0 because draw paints nothing while the radar is hidden.
		assertEquals(0, img.getRGB(640 - 8 - 30 * 4 + 3 * 4 + 1, 8 + 4 + 1) & 0xFFFFFF);	// 非表示

		walk(hero, RIGHT);
		walk(hero, RIGHT);
		assertEquals(3, hero.getX());
		assertEquals(0, map.getMap()[1][3]);
		assertEquals(1, map.getMap()[1][4]);

		radar.show();
		radar.draw(img.getGraphics(), 0, 0, 0);
		int x0 = 640 - 8 - 30 * 4, y0 = 8;
		// The box now at column 4 is green, and column 3, which it left, shows the black
		// background.
		assertEquals(Color.GREEN.getRGB(), img.getRGB(x0 + 4 * 4 + 1, y0 + 4 + 1));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(x0 + 3 * 4 + 1, y0 + 4 + 1));
	}

	@Test
	public void pushesThatAreRefused() {
		// 箱の後ろが箱
		walk(hero, DOWN);
		assertEquals(2, hero.getY());
		assertEquals(1, map.getMap()[3][1]);
		// 箱の後ろがマップの外
		walk(hero, LEFT);
		assertEquals(new Point(1, 2), hero.pos);
		assertFalse(map.IsPush(new Point(1, 1), UP));
		// 箱の後ろにキャラクター
		map.addCharacter(new Enemy(4, 1, 99, 1, map, 0, 0));
		assertFalse(map.IsPush(new Point(2, 1), RIGHT));
		// Called even though IsPush refused; the assertion below requires the box to stay at
		// column 3.
		map.PushWall(new Point(2, 1), RIGHT);
		assertEquals(1, map.getMap()[1][3]);
	}
}
