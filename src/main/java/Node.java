import java.awt.Point;

/**ルートを表すノード(連結リスト).
 * Nodeは位置そのもので、posは自分自身を指すので x,y と pos.x,pos.y は常に同じ位置になる。
 */
public class Node extends Point {

	private static final long serialVersionUID = 1L;

	public final Point pos = this;	//位置
	private Node next;	//次のノード
	private Node parent;	//前のノード

	public Node() {
		super();
	}

	public Node(int x, int y) {
		super(x, y);
	}

	public Node(Point p) {
		super(p);
	}

	public Node getNext() {
		return next;
	}

	public Node getParent() {
		return parent;
	}

	/**次のノードを設定する.
	 * @param node 次のノード
	 */
	public void setNext(Node node) {
		next = node;
		if (node != null)
			node.parent = this;
	}

	/**このノードの後ろにノードを挿入する(残りはその後ろに続く).
	 * @param node 挿入するノード
	 */
	public void insert(Node node) {
		node.setNext(next);
		setNext(node);
	}

	/**次のノードを削除する(その次のノードは残す).
	 */
	public void removeNext() {
		if (next != null)
			setNext(next.getNext());
	}
}
