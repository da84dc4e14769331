/*
 * Tests route finding on map1. It covers Enemy movement types 0 to 3 reaching their goals, the
 * retry limit that ends in DEADEND, Astar on reachable and unreachable goals, and how RouteSearch
 * fills the Node chain for each type. Several tests read and write Enemy and RouteSearch fields
 * directly. One test sets the static Enemy.PROB_MOVE to 1 and puts it back to 0.1 afterwards.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RouteTest implements Common {
	private Map map;

	@Before
	public void setUp() {
		map = new Map(null, "map/map1.map", "event/event1.evt", 2);
	}

	@Test
	public void charactersWalkToGoals() {
		for (int type = 0; type <= 3; type++) {
			Enemy e = new Enemy(8, 10, 50 + type, 1, map, 0, type);
			Point start = new Point(e.pos), goal = e.goal;
			boolean moved = false;
			// Runs until the enemy picks a new goal object or 200000 updates have passed; type
			// NORMAL keeps a null goal, so it runs every iteration.
			for (int i = 0; i < 200000 && e.goal == goal; i++) {
				e.update();
				moved |= !e.pos.equals(start);
			}
			if (type == NORMAL) {
				assertNull(e.goal);
				assertFalse(moved);
				continue;
			}
			assertNotSame("type " + type, goal, e.goal);
			assertTrue("type " + type, moved || start.equals(goal));
			if (type == 1)
				assertEquals(goal, e.pos);	// A*は必ずゴールに着く
		}
	}

	@Test
	public void deadEndAfterTwentyRetries() {
		Enemy e = new Enemy(8, 10, 60, 1, map, 0, 2);
		Enemy.PROB_MOVE = 1;
		int tries = 0;
		do {
			// 次の区間が直線でない経路を置いて再探索させる
			e.node = new Node(e.pos);
			e.node.setNext(new Node(e.pos));
			e.node.getNext().setNext(new Node(e.pos.x + 1, e.pos.y + 1));
			e.update();
			tries++;
		} while (e.status == SEARCH && tries < 50);
		Enemy.PROB_MOVE = 0.1;
		assertEquals(DEADEND, e.status);
		// The status turns to DEADEND on the 21st planted route.
		assertEquals(21, tries);
	}

	@Test
	public void astarFindsShortestPathOrNull() {
		Astar astar = new Astar(map);
		// (9,6)から(11,6)は壁(x=10, y=4..10)の上を回り込む: 3 + 2 + 3 = 8歩
		LinkedList<Node> path = astar.searchPath(new Point(9, 6), new Point(11, 6));
		assertEquals(8, path.size());
		assertEquals(new Point(11, 6), path.getLast());
		for (int i = 1; i < path.size(); i++) {
			// Each node's parent must be the node before it, since makePath links them with
			// setNext.
			assertSame(path.get(i - 1), path.get(i).getParent());
			assertEquals(1, Math.abs(path.get(i).x - path.get(i - 1).x) + Math.abs(path.get(i).y - path.get(i - 1).y));
			assertFalse(map.Ishit(path.get(i).x, path.get(i).y));
		}
		assertNull(astar.searchPath(new Point(9, 6), new Point(10, 6)));	// 壁
		assertNull(astar.searchPath(new Point(1, 1), new Point(-1, 1)));	// マップの外
	}

	@Test
	public void routeSearchRules() {
		// A*: 直線に並ぶノードは間引かれ、各区間は直線でゴールまで繋がる
		RouteSearch rs = new RouteSearch(map, 1);
		Node node = new Node(9, 6);
		node.setNext(new Node(11, 6));
		rs.goal = node.getNext();
		rs.searchRoute(node);
		List<Integer> xy = route(node);
		assertTrue(xy.size() / 2 < 1 + 8);
		assertEquals(Arrays.asList(11, 6), xy.subList(xy.size() - 2, xy.size()));
		for (Node n = node; n.getNext() != null; n = n.getNext())
			assertTrue(rs.isStraight(n));

		// 中継点: 直角に曲がる点を挟む
		rs = new RouteSearch(map, 2);
		node = new Node(2, 2);
		node.setNext(new Node(8, 6));
		rs.searchRoute(node);
		// From (2,2) to (8,6) the corner (2,6) is inserted: first down the column x=2, then along
		// the row y=6.
		assertEquals(Arrays.asList(2, 2, 2, 6, 8, 6), route(node));

		// ランダム: 隣の1マスを挟む
		rs = new RouteSearch(map, 3);
		node = new Node(5, 8);
		node.setNext(new Node(20, 20));
		rs.searchRoute(node);
		Node step = node.getNext();
		assertEquals(1, Math.abs(step.x - 5) + Math.abs(step.y - 8));
		assertEquals(new Point(20, 20), step.getNext());
		assertSame(step, step.getNext().getParent());
	}

	private static List<Integer> route(Node node) {
		List<Integer> xy = new ArrayList<Integer>();
		for (; node != null; node = node.getNext()) {
			xy.add(node.x);
			xy.add(node.y);
		}
		return xy;
	}
}
