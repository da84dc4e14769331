/*
 * Base for characters on a tile grid, keeping a tile position (pos) and a pixel position (px, py)
 * that match except partway through a step. A caller sets direction and calls setMoving(true),
 * then calls move() once per frame. Each call slides SPEED pixels, and once a whole tile is
 * covered the map's character cells are updated, pos advances and isMoving is cleared. draw picks
 * a walking frame from a shared sprite sheet, using the count that a per-character thread cycles,
 * and can add a status icon.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Character implements Common {

  /**
   * Defaults that the three-argument draw passes on as its drawstate and drawline flags.
   */
  protected boolean DRAWMARK = false;
  protected boolean DRAWLINE = false;
  
  // キャラクタの大きさ
  private static final int CHARHEIGHT = 192;
  /**
   * One character's cell on the sheet: 3 frames of 32 pixels across and 4 direction rows of 48
   * pixels down (3*32=96, 4*48=192).
   */
  private static final int CHARWIDTH = 96;

  /**
   * Cells per sheet row, used to turn imangenum into a column and a row.
   */
  private static final int CHARCOLMN = 8;

  /**
   * With CS 32, one step takes 32/4 = 8 calls to move().
   */
  private static final int SPEED = 4; // 移動速度 (ピクセル)
  public static final double PROB_MOVE = 0.98;
  // キャラクタの座標
  protected int px, py; // ピクセル

  // キャラクタが移動中かどうかを表す
  private boolean isMoving;

  // 移動ピクセルの長さを表す(１マス = 32ピクセル)
  private int movingLength; // ピクセル

  // キャラクタの向きを表す
  protected int direction; // 0:下 1:左 2:右 3:上

  // キャラクタのアニメーションのパターン( 0から3)
  private int count;

  private Thread threadAnime; // アニメーションのためのスレッド

  // キャラクタの画像
  private static BufferedImage charImage;
  private static BufferedImage statusImage;
  private int imangenum;

  // キャラクタが画面上に読み込んでいるmapに対するreference
  protected Map map;

  private MainPanel panel;

  //キャラクタの画像番号
  public int imagenum;
  
  protected static final int STATE_DISP_TIME = 90;  	// 顔画像表示時間 1.8sec
  protected int status;							// キャラクタの状態
  protected int dispTime;                                 // 表示時間（カウント用）
  
  
  public Node node;               // ゴールまでのルート
  public Point pos;
  public Point goal;
  
  public int searchCnt = 0;
  
  
  // タイプナンバー   
  public int id;
  
  public int getId(){
	  return id;
  }
  
  // キャラクタの初期設定
  Character(int x, int y, int initid, int ImageNum, Map map) {
    this(x, y, initid, ImageNum, map, DOWN);
  }

  Character(int x, int y, int initid, int ImageNum, Map map, int direction) {
    this(x, y, initid, ImageNum, map, direction, 0);
  }
  
  Character(int x, int y, int initid, int ImageNum, Map map, int direction, int movetype) {

	this.pos = new Point();
    this.map = map;
    setPanel(map.getPanel());
    id = initid;

    pos.x = x;
    pos.y = y;
    // Start exactly on the tile: tile (3,2) gives pixel (96,64).
    px = pos.x * CS;
    py = pos.y * CS;

    count = 0;

    // キャラクタの画像を読み込む
    if (charImage == null) {
      charImage = loadImage("img/charimage.gif");
    }
    if (statusImage == null) {
    	statusImage = loadImage("img/status.gif");
      }

    setImangenum(ImageNum);
    
    // Each character gets its own animation thread, started as soon as it is built.
    threadAnime = new Thread(new AnimationThread());
    threadAnime.start();
    
  }

  // 画像の読み込み
  private BufferedImage loadImage(String filename) {
    // Stays null if reading throws IOException, which is only printed.
    BufferedImage buf = null;
    try {
      buf = ImageIO.read(getClass().getResource(filename));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return buf;
  }

  public void draw(Graphics g, int offsetX, int offsetY){
	  draw(g,offsetX,offsetY,DRAWMARK,DRAWLINE);
  }
  
  // キャラクタの描画
  public void draw(Graphics g, int offsetX, int offsetY, boolean drawstate, boolean drawline) {
	  
    // Frame 3 shows frame 1 again, so the walk cycle reads 0,1,2,1.
    int cnt = count;

    if (count == 3) {
      cnt = 1;
    }

    // Locate the cell: imangenum 10 gives column 2 and row 1, so the cell starts at (192,192).
    int stX = imangenum % CHARCOLMN;
    int stY = imangenum / CHARCOLMN;
    
    stX *= CHARWIDTH;
    stY *= CHARHEIGHT;
    
    // Copy a 32x48 source frame (column cnt, row direction) to a 32x48 target whose top is 20
    // pixels above the tile, so the sprite stands on its tile.
    g.drawImage(charImage, px + offsetX, py - CHAROFFSET + offsetY - 4, px
        + CS + offsetX, py + CS + offsetY - 4, stX + cnt * CS, stY
        + direction * 48, stX + cnt * CS + CS, stY + direction * 48 + CS + 16, null);
    
    // Icons sit in one 32-pixel strip indexed from 1: GOAL uses x 0-32, SEARCH 32-64 and DEADEND
    // 64-96. The icon is drawn above the sprite, 16 pixels to the right.
    if (drawstate && status != Character.NORMAL){
	    g.drawImage(statusImage,
	      px + CS + offsetX - 16,
	      py - CHAROFFSET + offsetY - 4 - 32, 
	      px + CS + offsetX + 32 - 16, 
	      py - CHAROFFSET + offsetY - 4,
	    	  (status - 1) * 32, 0, 
	    	  (status - 1) * 32 + 32,32, null);
	  }
  }
  
  public void update() {

  }
  
  
  /**
   * Returns true only on the call that completes a tile; a direction outside the four codes does
   * nothing.
   */
  public boolean move() {
	  switch (direction) {
	  case DOWN: return (moveDown()); 
	  case LEFT: return (moveLeft()); 
	  case RIGHT: return (moveRight()); 
	  case UP: return (moveUp());  
	  }
	  return false;
  }
  

  // キャラクタを左・右・上・下にスクロール
  private boolean moveLeft() {
	  
    int nextX = pos.x - 1;
    int nextY = pos.y;
    // Clamped so the collision check never asks for a column left of 0.
    if (nextX < 0) {
      nextX = 0;
    }
    // If the next tile is free, advance SPEED pixels; if it is blocked, cancel the step and snap
    // px and py back to the current tile.
    if (!map.Ishit(nextX, nextY)) {
      px -= SPEED;

      // どこまでスクロールするか管理
      if (px < 0) {
        px = 0;
      }
      movingLength += SPEED;

      // 移動が１マス以上進んだ場合は移動完了
      if (movingLength >= CS) {
        // The old cell is passed with 0 before pos changes and the new cell with 1 after, so the
        // two calls get different positions.
        map.setCharMap(pos, 0);
        pos.x--;
        map.setCharMap(pos, 1);
        if (pos.x < 0) {
          pos.x = 0;
        }
        px = pos.x * CS;
        isMoving = false;
        return true;
      }
    } else {
      // 壁の場合
      isMoving = false;
      px = pos.x * CS;
      py = pos.y * CS;
    }
    return false;
  }

  private boolean moveRight() {
    int nextX = pos.x + 1;
    int nextY = pos.y;
    if (nextX > Map.getCol() - 1) {
      nextX = Map.getCol() - 1;
    }
    if (!map.Ishit(nextX, nextY)) {
      px += SPEED;
      //     現在の座標
      if (px > Map.getWidth() - CS) {
        px = Map.getWidth() - CS;
      }
      movingLength += SPEED;
      if (movingLength >= CS) {
        map.setCharMap(pos, 0);
        pos.x++;
        map.setCharMap(pos, 1);
        if (pos.x > Map.getCol() - 1) {
          pos.x = Map.getCol() - 1;
        }
        px = pos.x * CS;
        isMoving = false;
        return true;
      }
    } else {
      // 壁の場合
      isMoving = false;
      px = pos.x * CS;
      py = pos.y * CS;
    }
    return false;
  }

  private boolean moveUp() {

    int nextX = pos.x;
    int nextY = pos.y - 1;
    if (nextY < 0) {
      nextY = 0;
    }
    if (!map.Ishit(nextX, nextY)) {
      py -= SPEED;

      // どこまでスクロールするか管理

      if (py < 0) {
        py = 0;
      }
      movingLength += SPEED;

      // 移動が１マス以上進んだ場合は移動完了
      if (movingLength >= CS) {
        map.setCharMap(pos, 0);
        pos.y--;
        map.setCharMap(pos, 1);
        py = pos.y * CS;
        isMoving = false;
        return true;
      }
    } else {
      // 壁の場合
      isMoving = false;
      px = pos.x * CS;
      py = pos.y * CS;
    }
    return false;
  }

  private boolean moveDown() {
    int nextX = pos.x;
    int nextY = pos.y + 1;
    if (nextY > Map.getRow() - 1) {
      nextY = Map.getRow() - 1;
    }
    if (!map.Ishit(nextX, nextY)) {
      py += SPEED;

      // どこまでスクロールするか管理
      if (py > Map.getHeight() - CS) {
        py = Map.getHeight() - CS;
      }
      movingLength += SPEED;
      if (movingLength >= CS) {
        map.setCharMap(pos, 0);
        pos.y++;
        map.setCharMap(pos, 1);
        if (pos.y > Map.getRow() - 1) {
          pos.y = Map.getRow() - 1;
        }
        py = pos.y * CS;
        isMoving = false;
        return true;
      }
    } else {
      // 壁の場合
      isMoving = false;
      px = pos.x * CS;
      py = pos.y * CS;
    }
    return false;
  }

  /**
   * Advances count every 200 ms, one full walk cycle per 800 ms, in a loop with no exit.
   */
  private class AnimationThread extends Thread {
    public void run() {

      while (true) {

        // キャラクタの画像のcountの値を変える
        if (count == 0) {
          count = 1;
        } else if (count == 1) {
          count = 2;
        } else if (count == 2) {
          count = 3;
        } else if (count == 3) {
          count = 0;
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public int getX() {
    return pos.x;
  }

  public int getY() {
    return pos.y;
  }

  public int getPx() {
    return px;
  }

  public int getPy() {
    return py;
  }

  public boolean isMoving() {
    return isMoving;
  }

  public void setDirection(int dir) {
    direction = dir;
  }
  
  public int getDirection(){
	  return direction;
  }

  /**
   * This also zeroes movingLength, so setMoving(true) must come before the move() calls of each
   * step.
   */
  public void setMoving(boolean mov) {
	  isMoving = mov;
	  movingLength = 0;
  }

  public void setPanel(MainPanel panel) {
    this.panel = panel;
  }

  public MainPanel getPanel() {
    return panel;
  }

	public void setImangenum(int imangenum) {
	this.imangenum = imangenum;
	}

	public int getImangenum() {
	return imangenum;
	}
	
}
