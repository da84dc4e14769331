/*
 * Finds a path over the map grid with A*, moving only to the four side neighbours, paying the
 * map's cost for each cell entered, and using Manhattan distance to the goal as the estimate.
 * searchPath records the best known cost and the previous cell for each Point and always expands
 * the queued cell with the lowest cost plus estimate. On reaching the goal it hands the
 * previous-cell table to makePath, which builds the linked Node chain.
 */
import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**A*アルゴリズムによる経路探索.
 */
public class Astar {
	private static final int[][] DIRS = { { 0, 1 }, { -1, 0 }, { 1, 0 }, { 0, -1 } };	//上下左右

	private Map map;	//マップ情報

	public Astar(Map map) {
		this.map = map;
	}

	/**スタートからゴールまでの最短経路を探す.
	 * @param start スタート
	 * @param goal ゴール
	 * @return スタートの次からゴールまでのノード(各ノードは前のノードに繋がる)、たどり着けないときnull
	 */
	public LinkedList<Node> searchPath(Point start, Point goal) {
		HashMap<Point, Integer> cost = new HashMap<Point, Integer>();	//スタートからのコスト
		HashMap<Point, Point> parent = new HashMap<Point, Point>();	//ひとつ前の位置
		PriorityQueue<int[]> open = new PriorityQueue<int[]>(11, (a, b) -> a[0] - b[0]);	//{推定コスト, x, y}

		cost.put(new Point(start), 0);
		open.add(new int[] { distance(start, goal), start.x, start.y });
		while (!open.isEmpty()) {
			int[] o = open.poll();
			Point p = new Point(o[1], o[2]);
			if (p.equals(goal))
				return makePath(p, parent);
			for (int[] d : DIRS) {
				Point q = new Point(p.x + d[0], p.y + d[1]);
				if (!isStreet(q))
					continue;
				int c = cost.get(p) + map.getCost(q);
				Integer old = cost.get(q);
				if (old == null || c < old) {
					cost.put(q, c);
					parent.put(q, p);
					open.add(new int[] { c + distance(q, goal), q.x, q.y });
				}
			}
		}
		return null;
	}

	/**ゴールから親をたどって経路を作る.
	 */
	private LinkedList<Node> makePath(Point p, HashMap<Point, Point> parent) {
		LinkedList<Node> path = new LinkedList<Node>();
		// Stops at the first cell with no previous entry, which is the start, so the result begins
		// one step after the start and is empty when start equals goal.
		for (; parent.containsKey(p); p = parent.get(p)) {
			Node node = new Node(p);
			if (!path.isEmpty())
				node.setNext(path.getFirst());
			path.addFirst(node);
		}
		return path;
	}

	private int distance(Point a, Point b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}

	/**通れるか(マップの外は通れない).
	 */
	private boolean isStreet(Point p) {
		try {
			// A coordinate outside the map makes Ishit throw, and the catch below treats that cell
			// as blocked.
			return !map.Ishit(p.x, p.y);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
}
