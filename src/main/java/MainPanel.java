/*
 * A Swing panel that owns the game. It builds the map and hero, loads music and sound effects, and
 * runs a fixed-rate loop on its own thread. Each frame turns keys into hero commands or
 * message-window actions. It then advances the hero and map unless the message window is open, and
 * renders into an off-screen image scrolled to the hero. Finally it copies that image to the
 * screen and sleeps to hold about 50 frames per second. Key events only flip ActionKey states; the
 * loop thread polls them.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JPanel;

class MainPanel extends JPanel implements KeyListener, Common, Runnable {

	private static final long serialVersionUID = -7268182019952102417L;

	static final int WIDTH = 640;
	static final int HEIGHT = 480;

	private ActionKey leftKey; // 左を表すキー
	private ActionKey rightKey; // 右を表すキー
	private ActionKey upKey; // 上を表すキー
	private ActionKey downKey; // 下を表すキー
	private ActionKey spaceKey; // スペースを表すキー
	private ActionKey zKey; // zを読むキー
	private ActionKey lKey; // lを読むキー
	private Map map; // マップを表す
	private Hero hero; // 主人公キャラクタ
	
	private Thread gameLoop;

	private MessageWindow messageWindow;
	private Radar radarWindow;
	private int radarmode;
	
	private final boolean SHOWDEBUG = true;
	
	private long frameCount = 0;		// 表示フレーム数 (実時間)
	private long prevCalcTime;			// 計算の前回実行時間
	private long calcInterval = 0L;		// 前回の実行時間の記録からの経過時間
	private double actualFPS = 0.0;     // 実測したFPS値
	/**
	 * How far the last sleep overran its request; it is taken off the next sleep.
	 */
	private long overSleepTime = 0L;	// スリープ時間補正値
	private DecimalFormat df = new DecimalFormat("0.000");

	// タイマー関連フィールド

	// 理想的なFPS値
	private static final int FPS = 50;
	// 描画間隔 (ナノ秒)
	private static final long PERIOD = 1000000000L / FPS;

	// 実測表示間隔
	private static long MAX_STATS_INTERVAL = 1000000000L;

	
	private static Rectangle WND_RECT = new  Rectangle(62, 324, 356, 140);

	private Graphics dbg; // 印画用gruphicオブジェクト
	/**
	 * Created lazily in gameRender, because createImage returns null while the panel is not yet
	 * displayable.
	 */
	private Image dbImage = null; // 書き込み用image

	/*------------- キャラクタ表示設定 -------------------*/
	
	private boolean drawline = false;
	private boolean drawstate = false;
	
	public MainPanel() {
		// ウィンドウの作成
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setFocusable(true);

		// キーリスナーのコンストラクタ
		addKeyListener(this);
		leftKey = new ActionKey(); // 左を表すキー
		rightKey = new ActionKey(); // 右を表すキー
		upKey = new ActionKey(); // 上を表すキー
		downKey = new ActionKey(); // 下を表すキー
		spaceKey = new ActionKey(1); // スペースを読むキー
		zKey = new ActionKey(1); // zを読むキー
		lKey = new ActionKey(1); // lを読むキー
		
		// マップ、主人公キャラクタの初期化
		map = new Map(this, "map/map1.map", "event/event1.evt", 2);
		// The hero starts on tile (1,1) facing down with image number 0, and is then handed to the
		// map with addCharacter.
		hero = new Hero(1, 1, 0, 0, map,DOWN,0);

	
		map.addCharacter(hero);
		messageWindow = new MessageWindow(WND_RECT);
		radarWindow = new Radar(map, WIDTH, HEIGHT);

		// Loading comes before the first MidiEngine.play call.
		loadSound();
		MidiEngine.play(map.getBgmNo());

		// ゲームスレッドの開始
		gameLoop = new Thread(this);
		// The loop thread starts last, after every field it reads has been set.
		gameLoop.start();

	}

	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_LEFT) {
			leftKey.press();
		}
		if (keyCode == KeyEvent.VK_RIGHT) {
			rightKey.press();
		}
		if (keyCode == KeyEvent.VK_UP) {
			upKey.press();
		}
		if (keyCode == KeyEvent.VK_DOWN) {
			downKey.press();
		}
		if (keyCode == KeyEvent.VK_SPACE) {
			spaceKey.press();
		}
		if (keyCode == KeyEvent.VK_Z) {
			zKey.press();
		}
		if (keyCode == KeyEvent.VK_L) {
			lKey.press();
		}
		
	}

	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_LEFT) {
			leftKey.release();
		}
		if (keyCode == KeyEvent.VK_RIGHT) {
			rightKey.release();
		}
		if (keyCode == KeyEvent.VK_UP) {
			upKey.release();
		}
		if (keyCode == KeyEvent.VK_DOWN) {
			downKey.release();
		}
		if (keyCode == KeyEvent.VK_SPACE) {
			spaceKey.release();
		}
		if (keyCode == KeyEvent.VK_Z) {
			zKey.release();
		}
		if (keyCode == KeyEvent.VK_L) {
			lKey.release();
		}
	}

	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Paces frames to PERIOD = 20 ms. If a frame takes 12 ms, the loop sleeps 8 ms minus the last
	 * overrun. If that sleep lasts 9 ms, overSleepTime becomes 1 ms and shortens the next sleep.
	 */
	public void run() {
		// スリープしなかった連続回数
		int noDelays = 0;
		long beforeTime = System.nanoTime();
		prevCalcTime = beforeTime; //  前回実行時間を保存 (1回目用)

		while (true) {
			checkInput();
			mainpanelUpdate();
			gameRender();
			paintScreen();
			WaveEngine.render();
			// FPSを安定させる
			long afterTime = System.nanoTime();
			long timeDiff = afterTime - beforeTime;
			long sleepTime = (PERIOD - timeDiff) - overSleepTime;

			calcFPS();
			
			if (sleepTime > 0) { // 時間が余っている場合
				try {
					// Division truncates: 7.9 ms sleeps 7 ms. The shortfall makes overSleepTime
					// negative, which lengthens the next sleep.
					Thread.sleep(sleepTime / 1000000L); // nano > mill
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				overSleepTime = (System.nanoTime() - afterTime) - sleepTime;
			} else { // 時間が余っていない場合
				overSleepTime = 0L;
				noDelays++;
				// After 16 frames in a row with no time to spare, yield once so other threads get
				// CPU time.
				if (noDelays >= 16) {
					Thread.yield(); // 他のスレッドを実行する
					noDelays = 0;
				}
			}

			beforeTime = System.nanoTime();
		}
	}

	private void mainpanelUpdate() {
		
		// An open message window freezes both the hero and the map.
		if (!messageWindow.isVisible()) {
			heromove();

			map.update();
		}
	}

	private void checkInput() {
		if (messageWindow.isVisible()) {
			messageWindowCheckInput();
		} else {
			mainWindowCheckInput();
		}
	}

	/**
	 * Once nominal frame time adds up to one second, the real elapsed time is measured; for
	 * example, 50 frames in 1.05 s give 47.619.
	 */
	private void calcFPS(){
		frameCount++;
		// スレッドの実行間隔を累積
		calcInterval += PERIOD;

		if (calcInterval >= MAX_STATS_INTERVAL) { //　一定時間 (MAX_STATS_INTERVAL) 経過時
			// 実行時間
			long timeNow = System.nanoTime();

			// 前回情報出力からの実行時間 		 = 測定時間
			long realElapsedTime = timeNow - prevCalcTime;
			actualFPS = ((1000000000.0 * frameCount) / realElapsedTime);

			if(SHOWDEBUG){
				System.out.println(df.format(actualFPS));
				// 一時変数を初期化
				frameCount = 0L;
				calcInterval = 0L;
				prevCalcTime = timeNow;
			}
		}
	}
	
	private void heromove() {
		if (hero.isMoving()) {
			hero.move();
		}
	}

	private void mainWindowCheckInput() {
		// Arrow keys are honoured only between steps. If several are held, the later checks see
		// isMoving as true, so the first in left, right, up, down order wins.
		if (leftKey.isPressed() && !hero.isMoving()) {
			hero.setDirection(LEFT);
			hero.setMoving(true);
		}
		if (rightKey.isPressed() && !hero.isMoving()) {
			hero.setDirection(RIGHT);
			hero.setMoving(true);
		}
		if (upKey.isPressed() && !hero.isMoving()) {
			hero.setDirection(UP);
			hero.setMoving(true);
		}
		if (downKey.isPressed() && !hero.isMoving()) {
			hero.setDirection(DOWN);
			hero.setMoving(true);
		}
		// Space, z and l are ignored mid-step, and each early return also skips the checks after
		// it.
		if (spaceKey.isPressed()) {
			if (hero.isMoving()) {
				return;
			} else if (!messageWindow.isVisible()) {
				messageWindow.show();
			}
		} 
		if (zKey.isPressed()) {
			if (hero.isMoving()) {
				return;
			} else if (!radarWindow.isVisible()) {
				// Each opening moves radarmode through 0, 1 and 2 and wraps around; pressing z
				// while the radar is open hides it.
				radarmode++;
				radarmode %= 3;
				radarWindow.show();
				} else {
					radarWindow.hide();
				}
			}
			if (lKey.isPressed()) {
				if (hero.isMoving()) {
					return;
				}
				else
				{
					// The status icons and route lines always toggle together.
					drawstate = !drawstate;
					drawline = !drawline;
				}
			}
	}

	private void messageWindowCheckInput() {
		if (spaceKey.isPressed()){
			messageWindow.hide();
		}
	}

	private void gameRender() {
		if (dbImage == null) {
			dbImage = createImage(WIDTH, HEIGHT);

			if (dbImage == null) { // JVMによっては作成できない
				return;
			} else {
				dbg = dbImage.getGraphics();
			}
		}
		// 白いスクリーンで全てを塗りつぶす
		dbg.setColor(Color.WHITE);
		dbg.fillRect(0, 0, WIDTH, HEIGHT);

		// マップをセンタリング
			int offsetX = WIDTH / 2 - hero.getPx();
	
			offsetX = Math.min(offsetX, 0);
			offsetX = Math.max(offsetX, WIDTH - Map.width);
	
			int offsetY = HEIGHT / 2 - hero.getPy();
			offsetY = Math.min(offsetY, 0);
			offsetY = Math.max(offsetY, HEIGHT - Map.height);
	
		// The map is drawn before the text, message window and radar, so those appear on top of
		// it.
		map.draw(dbg, offsetX, offsetY, drawstate, drawline); // マップの描画
		
		dbg.setColor(new Color(255, 255, 255));

		dbg.drawString("FPS = " + df.format(actualFPS), 0, 10);
		dbg.drawString("現在人数 = " + Map.getPeopleList().size(), 0, 20);
		
		messageWindow.draw(dbg); // メッセージウインドウの描画
		
		radarWindow.draw(dbg, offsetX, offsetY, radarmode );
	}

	private void paintScreen() {
		Graphics g = getGraphics();
		if ((g != null) && (dbImage != null)) {
			g.drawImage(dbImage, 0, 0, null);
		}
		// sync pushes the frame out at once on systems that buffer graphics commands.
		Toolkit.getDefaultToolkit().sync();
		if (g != null){
			g.dispose();
		}
	}

	private static final String[] bgmNames = { "", "tamhe07.mid", "tamsu02.mid",
			"6.mid" }; // 音楽のファイルのパス

	private static final String[] soundNames = { "treasure.wav", "door.wav", "poi.wav",
			"step.wav" }; // 効果音のファイルのパス

	/**
	 * Each file is loaded inside its own try, so a failure is printed and the remaining files
	 * still load.
	 */
	private void loadSound() {
		for (int i = 0; i < bgmNames.length; i++) {
			try {
				MidiEngine.load("bgm/" + bgmNames[i]); // 音楽のロード
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < soundNames.length; i++) {
			try {
				WaveEngine.load("sound/" + soundNames[i]); // 効果音のロード
			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}
		}
	}
}
