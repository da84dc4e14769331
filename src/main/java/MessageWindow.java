/*
 * A box that can be switched on and off; when shown it paints a black panel with a white inner
 * border and three lines of route-search statistics, read from RouteSearch's static getters on
 * every draw.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**経路探索の集計を表示するメッセージウインドウ.
 */
public class MessageWindow {
	private Rectangle rect;	//ウインドウの位置と大きさ
	private boolean isVisible = false;

	public MessageWindow(Rectangle rect) {
		this.rect = rect;
	}

	public void show() {
		isVisible = true;
	}

	public void hide() {
		isVisible = false;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**ウインドウを描画する(非表示のときは何も描かない).
	 */
	public void draw(Graphics g) {
		if (!isVisible)
			return;
		g.setColor(Color.BLACK);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		g.setColor(Color.WHITE);
		// Width and height minus 5 keep this border about 2 pixels inside every edge of the filled
		// area.
		g.drawRect(rect.x + 2, rect.y + 2, rect.width - 5, rect.height - 5);
		g.drawString("ゴール数 = " + RouteSearch.getGoalCount(), rect.x + 16, rect.y + 32);
		g.drawString("最大ノード数 = " + RouteSearch.getNodeMax(), rect.x + 16, rect.y + 56);
		g.drawString("最大リトライ数 = " + RouteSearch.getRetryMax(), rect.x + 16, rect.y + 80);
	}
}
