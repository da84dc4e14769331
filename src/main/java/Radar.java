/*
 * Draws a small copy of one map layer in the top-right corner, 4 pixels per cell, with nonzero
 * cells in green and a red box around the part of the map on screen.
 */
import java.awt.Color;
import java.awt.Graphics;

/**マップの全体を小さく表示するレーダー.
 */
public class Radar implements Common {
	private static final int CELL = 4;	//1マスの大きさ(ピクセル)
	private static final int MARGIN = 8;	//画面の端からの距離

	private Map map;
	private int width, height;	//画面の大きさ
	private boolean isVisible = false;

	public Radar(Map map, int width, int height) {
		this.map = map;
		this.width = width;
		this.height = height;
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

	/**レーダーを描画する.
	 * @param mode Map.getMapのモード 1:地形 2:キャラクター重複 それ以外:障害物
	 */
	public void draw(Graphics g, int offsetX, int offsetY, int mode) {
		if (!isVisible)
			return;
		int[][] grid = map.getMap(mode);
		// For a 30-column grid on a 640-pixel-wide screen, x0 = 640 - 120 - 8 = 512.
		int x0 = width - grid[0].length * CELL - MARGIN;	//右上に表示
		int y0 = MARGIN;
		g.setColor(Color.BLACK);
		g.fillRect(x0, y0, grid[0].length * CELL, grid.length * CELL);
		g.setColor(Color.GREEN);
		for (int i = 0; i < grid.length; i++)
			for (int j = 0; j < grid[i].length; j++)
				if (grid[i][j] != 0)
					g.fillRect(x0 + j * CELL, y0 + i * CELL, CELL, CELL);
		//画面に映っている範囲
		g.setColor(Color.RED);
		// Offsets and screen size are divided by CS and scaled by CELL; an offsetX of -3*CS puts
		// the box 12 pixels right of x0.
		g.drawRect(x0 - offsetX * CELL / CS, y0 - offsetY * CELL / CS, width * CELL / CS, height * CELL / CS);
	}
}
