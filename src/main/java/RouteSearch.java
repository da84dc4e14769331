/*
 * Plans character routes as chains of Node objects linked by getNext, using Map.Ishit for
 * passability with off-grid tiles counted as blocked. searchRoute chooses by movetype: an A* path
 * from Astar, a midpoint walk that inserts corner relay nodes until neighbours line up straight,
 * or a single random step. After any search it records the chain length in a static maximum. The
 * map reference and the statistics are static, so every instance uses the most recently
 * constructed map and contributes to shared counts.
 */
import java.awt.Point;
import java.util.LinkedList;
import java.util.Random;

public class RouteSearch implements Common {
	/**
	 * midpointWalk only recurses into relay nodes once level reaches this value.
	 */
	private final int SEARCH_LEVEL = 2;	//探索の深さ
	/**
	 * Static, so the last RouteSearch constructed decides the map for all instances.
	 */
	private static Map mapInfo;	//マップ情報

	/**
	 * These statistics are static, shared by all instances and only ever grow.
	 */
	private static int nodeMax = 0;	//最大ノード数
	private static int retryMax = 0;	//最大リトライ数
	private static int goalCount = 0;	//ゴールに到達した数

	private Random rand = new Random();	//乱数
	/**行動タイプ<br>
	 * 0:通常　1:A*　2:曲がり角 3:ランダム移動
	 */
	private int movetype = 0;
	/**
	 * Must be set before an A* search, because astarWalk reads goal.pos.
	 */
	Node goal ;	//ゴール
	private Astar astar;//A*アルゴリズム

	RouteSearch(Map map, int moveType) {
		mapInfo = map;
		movetype = moveType;
	}

	RouteSearch(Map map){
		this(map, 0);
	}

	/**通れるエリアかを取得します.
	 * @param x
	 * @param y
	 * @return 通れるときtrue
	 */
	private boolean isStreet(int x,int y){
		// An off-grid coordinate makes Ishit throw, so catching it treats positions beyond the
		// edge as impassable.
		try{
			if(mapInfo.Ishit(x, y))
				return false;
		} catch (ArrayIndexOutOfBoundsException e){
			return false;
		}
		return true;
	}

	/**通れるエリアかを取得します.
	 * @param node
	 * @return 通れるときtrue
	 */
	private boolean isStreet(Node node){
		return isStreet(node.x, node.y);
	}

	/**移動可能かを判定する.
	 * @param people
	 * @return 移動可能なときtrue
	 */
	public boolean canMove(Character people){
		int x = people.getX();
		int y = people.getY();

		// An unrecognised direction tests the character's own tile. Other characters are not
		// considered, only terrain.
		switch (people.getDirection()) {
		case DOWN:
			++y; break;
		case LEFT:
			--x; break;
		case RIGHT:
			++x; break;
		case UP:
			--y; break;
		default : break;
		}

		if(isStreet(x, y)){
			return true;
		}
		return false;
	}

	/**ランダムにマップ上の位置を取得する.
	 * @return 移動可能な位置
	 */
	public Point getRandomPos(){
		Point point = new Point();
		// x is bounded by the column count (row length) and y by the row count.
		point.x = rand.nextInt(mapInfo.getMap()[0].length);
		point.y = rand.nextInt(mapInfo.getMap().length);
		// Keeps drawing positions until it finds one that is not an obstacle.
		while(mapInfo.Ishit(point.x, point.y)){
			point.x = rand.nextInt(mapInfo.getMap()[0].length);
			point.y = rand.nextInt(mapInfo.getMap().length);
		}
		return point;
	}

	public boolean isStraight(Node node){
		if(node == null)
			return false;
		// Checks only the segment from node to its immediate next node.
		return isStraight(node, node.getNext());
	}

	/**２つのノード間が直線に並んでいるかを判定する.(X座標が同じで、Y直線上。またはY座標が同じで、X直線上に並んでいる場合trueを返す)
	 * @param node 判定に使うノード
	 * @param nextNode 判定に使うノード
	 * @return　直線上に並んでいる場合true
	 */
	private boolean isStraight(Node node, Node nextNode){
		if(node == null || nextNode == null)
			return false;
		return isStraight(node.x, node.y, nextNode.x, nextNode.y);
	}

	/**２つの座標が直線に並んでいるかを判定する.(X座標が同じで、Y直線上。またはY座標が同じで、X直線上に並んでいる場合trueを返す)
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return 直線上に並んでいる場合true
	 */
	private boolean isStraight(int x1, int y1, int x2, int y2){


		int start, end;

		// Example: (2,1) to (2,4) checks x = 2 for y = 1..4, including both ends.
		if(x1 == x2){	//X座標が同じなら縦に走査
			start = Math.min(y1, y2);	//スタートとゴールに順序をつける
			end = Math.max(y1, y2);
			for(int y = start; y <= end; y++)
				if(!isStreet(x1,y))
					return false;
			return true;
		}else if(y1 == y2){	//Y座標が同じなら横に走査
			start = Math.min(x1, x2);
			end = Math.max(x1, x2);
			for(int x = start; x <= end; x++)
				if(!isStreet(x,y1))
					return false;
			return true;
		}
		// Pairs that differ in both x and y never count as straight.
		return false;
	}

	/**ノードと次のノードを接続できる中間ノードを返す.
	 * @param node 繋げたいノード
	 * @return 仲介ノード
	 */
	private Node searchRelayNode(Node node){
		Node nextNode = node.getNext();
		// Integer midpoint, for example (2,2) and (2,8) give (2,5).
		int x = (node.x + nextNode.x) / 2;
		int y = (node.y + nextNode.y) / 2;	//とりあえず直線で繋げられるんじゃないと仮定

		Node relayNode = new Node(x, y);	//戻り値ノード

		//2つのノードが直線上にいる場合
		if(node.x == nextNode.x){
			// For a vertical pair it searches sideways from the midpoint, trying +d before -d. d =
			// 0 tests the midpoint itself, and the unmoved midpoint is returned if nothing is
			// passable.
			for(int d = 0; d <= Map.getCol(); d++){
				if(isStreet(relayNode.x + d, relayNode.y)){
					relayNode.x += d;
					return relayNode;
				}else if(isStreet(relayNode.x - d, relayNode.y)){
					relayNode.x -= d;
					return relayNode;
				}
			}
			return relayNode;
		}else if(node.y == nextNode.y){
			for(int d = 0; d <= Map.getRow(); d++){
				if(isStreet(relayNode.x, relayNode.y + d)){
					relayNode.y += d;
					return relayNode;
				}else if(isStreet(relayNode.x, relayNode.y - d)){
					relayNode.y -= d;
					return relayNode;
				}
			}
			return relayNode;
		}
		//X−Yを試し、ダメならY-Xを試す。
		if(isStraight(node.x, node.y, node.x, nextNode.y)
				&& isStraight(node.x, nextNode.y, nextNode.x, nextNode.y)){
			// An L-shaped corner is tried first: vertical from node, then horizontal to nextNode.
			relayNode.x = node.x;
			relayNode.y = nextNode.y;
		}
		else if(isStraight(node.x, node.y, nextNode.x, node.y)
				&& isStraight(nextNode.x, node.y, nextNode.x, nextNode.y)){
			relayNode.x = nextNode.x;
			relayNode.y = node.y;
		}else{
			//直線じゃダメな場合は斜めに繋げる。
			//斜め方向
			int dx = node.x < nextNode.x ? 1 : -1;	//xy傾き
			int dy = node.y < nextNode.y ? 1 : -1;
			// With dx*dy = 1, for example (0,0) to (4,6), it tries (x+d, y-d), then (x-d, y+d),
			// moving across the line between the nodes.
			for(int d = 0; d <= Map.getRow(); d++){
				if(isStreet(relayNode.x + d, relayNode.y - d * (dx * dy))){
					relayNode.x += d;
					relayNode.y -= d * (dx * dy);
					return relayNode;
				}else if(isStreet(relayNode.x - d, relayNode.y + d * (dx * dy))){
					relayNode.x -= d;
					relayNode.y += d * (dx * dy);
					return relayNode;
				}
			}
		}
		return relayNode;
	}

	/**マップの探索をします.
	 * @param node
	 */
	public void searchRoute(Node node) {
		// movetype 0, and any unlisted value, leaves the chain unchanged.
		switch (movetype) {
		case 1: astarWalk(node); break;	//A型
		case 2: midpointWalk(node, 1); break;	//B型
		case 3: randomWalk(node);	//C型
		default: break;
		}
		// Updated after every search, whatever movetype was used.
		int count = countNode(node);
		nodeMax = Math.max(nodeMax, count);//最大ノード数を更新

	}

	/**左手法による迷路探索
	 * @param node
	 * @param goal
	 * @param direction
	 * @param level
	 * @return 壁のとき3、それ以外0
	 */
	public int lefthandmaze(Node node, Node goal, int direction, int level){
		final int wall = 3;//壁
		int status = 0;	//結果状態

		// Calls Ishit directly, so an off-grid node throws rather than counting as a wall.
		if(mapInfo.Ishit(node.x, node.y))
			return wall;

		for(int i = 0; i > 3; i++){
			Node nextNode = getLeftNode(node, direction);
			node.setNext(nextNode);
			status = lefthandmaze(node.getNext(), goal, direction, level++);
		}
		if(level == 1){
			if(status == wall)
				return wall;
		}
		return 0;
	}

	/**ノード数のカウントをします.
	 * @param node
	 * @return ノード数
	 */
	private int countNode(Node node){
		// Counts the node itself, so a node with no next gives 1.
		int count = 1;
		while((node = node.getNext()) != null)
			count++;
		return count;
	}

	public static int getGoalCount() {
		return goalCount;
	}

	public static int getNodeMax() {
		return nodeMax;
	}

	public static int getRetryMax() {
		return retryMax;
	}

	public static void setRetryMax(int retryMax) {
		// Keeps the largest value reported, not the latest.
		RouteSearch.retryMax = Math.max(RouteSearch.retryMax, retryMax);
	}

	public static void countGoal() {
		RouteSearch.goalCount++;
	}

	private Node getLeftNode(Node node, int direction){
		return node;
	}

	/**ランダムに次の場所を選択する.
	 * @param node
	 */
	private void randomWalk(Node node) {
		// If the drawn value matches none of the direction constants, nextnode keeps its default
		// coordinates.
		int direction = rand.nextInt(4);
		Node nextnode = new Node();

		switch (direction) {
		case DOWN: nextnode.x = node.x; nextnode.y = node.y + 1; break;
		case LEFT: nextnode.pos.x = node.pos.x - 1; nextnode.pos.y = node.pos.y; break;
		case RIGHT: nextnode.x = node.x + 1; nextnode.y = node.y; break;
		case UP: nextnode.x = node.x; nextnode.y = node.y - 1; break;
		default : break;
		}

		node.insert(nextnode);
	}

	/**B型探索:ルートの探索を十字型に行う.<br>各ノードを、曲がり角で直線状に繋げる.
	 * @param node
	 * @param level 探索の深さ
	 */
	private void midpointWalk(Node node, int level){
		// The depth cap guarantees the recursion ends even when relay nodes never line up.
		if(level >= 20)
			return;
		if(node == null)
			return;

		Node nextNode = node.getNext();
		if(nextNode == null)
			return;

		Node relayNode;
		// Stops if either endpoint is impassable, since no relay can be judged between them.
		if(!(isStreet(node) && isStreet(nextNode)))
			return;
		//すでに直線で繋がっている場合は終了
		if(isStraight(node))
			return;

		relayNode = searchRelayNode(node);

		if(relayNode != null){
			node.insert(relayNode);
			// Compares the relay with the node after nextNode, and removeNext is called on the
			// relay when they line up.
			if(isStraight(relayNode, nextNode.getNext())){
				relayNode.removeNext();
			}
			// level rises twice in this branch. From searchRoute's level 1, the first call
			// recurses only on node at level 2; that call recurses on the relay at 3 and then on
			// node at 4.
			if(level >= SEARCH_LEVEL)
				midpointWalk(relayNode, ++level);	//直線下を探索
			midpointWalk(node, ++level);	//直線下を探索
		}
	}

	/**A*探索<br>距離の長いマップなどでA型の代わりに使う.
	 */
	private LinkedList<Node> path;	//ルート
	private void astarWalk(Node node){
		// A fresh Astar is built on every search from the shared map.
		astar = new Astar(mapInfo);	//A*アルゴリズムの初期化

		path = astar.searchPath(node.pos, goal.pos);
		Node nodetmp = node;

		// A null path from searchPath leaves the chain untouched.
		if(path != null){
			for(int i = 0; i < path.size(); i++){
				nodetmp.setNext(path.get(i));

				//直線状に繋いだ場合、不要なノードを削除
				if(nodetmp.getParent() != null)
					if(nodetmp.getParent().getParent() != null)
						if(isStraight(nodetmp.getParent().getParent(), nodetmp))
							nodetmp.getParent().getParent().removeNext();
				// Advances to the node just linked, so the next path entry is appended after it.
				nodetmp = nodetmp.getNext();
			}
		}
	}
}
