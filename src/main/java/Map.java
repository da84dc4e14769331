/*
 * Loads a tile grid from a binary resource, places characters on it, and answers collision and
 * push questions for them. The constructor must run load before loadEvent and the random spawns,
 * because adding a character writes into charmap and random placement reads map. The grid is split
 * into two layers: chip 1 stays in map as an obstacle, and every other chip goes into mapimage as
 * floor. draw paints floor, then obstacles, then characters sorted by y. The grid size, character
 * list and chip sheet are static, so each new Map replaces them for every user.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

/**
 * The direction constants DOWN, LEFT, RIGHT and UP are used unqualified here, so they come through
 * Common.
 */
public class Map implements Common {
	/**
	 * The chip sheet is 16 chips wide, so chip n sits at sheet column n % 16 and row n / 16.
	 */
	private static final int CHIPCOLUMN = 16;
	private static final int CHIPWIDTH = 32;
	private static final int CHIPHEIGHT = 32;

	/**
	 * These are static and are overwritten by every load, so the static getters report the most
	 * recently built map.
	 */
	private static int row, col;
	public static int width, height;

	private int bgmNo;

	private MainPanel panel;

	public MainPanel getPanel() {
		return panel;
	}

	/**
	 * Building a RouteSearch here stores this map in RouteSearch's static map reference before the
	 * constructor body runs.
	 */
	RouteSearch rs = new RouteSearch(this);

	//マップ
	private int[][] map;			//障害物フラグ
	private int[][] mapimage;		//地形のみフラグ
	/**
	 * Holds a count of characters per tile rather than a true/false flag, so stacked characters
	 * give values above 1.
	 */
	private int[][] charmap;		//キャラクター重複フラグ

	/**
	 * The list is static, and each constructor replaces it with an empty one.
	 */
	private static List<Character> peopleList;	//キャラクタデータ

	public int[][] getMap() {
		return map;
	}

	/**mapモードを指定してマップを取得する.
	 * @param mapmode 1:地形 2:キャラクター重複 それ以外:障害物
	 * @return 指定したマップ
	 */
	public int[][] getMap(int mapmode) {
		switch (mapmode) {
		case 1: return mapimage;
		case 2: return charmap;
		default : return getMap();
		}
	}

	public static List<Character> getPeopleList() {
		return peopleList;
	}

	public static void setPeopleList(List<Character> peopleList) {
		Map.peopleList = peopleList;
	}

	private static BufferedImage chipImage;

	public Map(MainPanel panel,String fileName,String EventFile){
		this(panel, fileName, EventFile, 0);
	}

	public int getBgmNo() {
		return bgmNo;
	}

	/**
	 * マップを生成する。
	 */
	public Map(MainPanel panel,String fileName,String EventFile, int bgmNo){
		this.panel = panel;
		this.bgmNo = bgmNo;
		peopleList = new ArrayList<Character>();

		// This must come first: loadEvent and makeCharacter index charmap and map, which are
		// allocated here.
		load(fileName);

		loadEvent(EventFile);
		// The chip sheet is shared by all maps and is read only while it is still null.
		if(chipImage==null)
			loadImage();

		// Ten random characters follow the ones from the event file, and their ids continue from
		// the list size.
		for(int i = 0; i < 10; i++)
			makeCharacter();
	}

	/**地形を描画する.
	 */
	public void draw(Graphics g, int offsetX, int offsetY, boolean drawstate, boolean drawline) {
		int stX, stY;
		// This selects the int overload. For example, offsetX = -100 gives first tile 3; the last
		// tile is one column past the screen width, clamped to col.
		int firstTileX = pixelsToTiles(-offsetX);
		int lastTileX = firstTileX + pixelsToTiles(MainPanel.WIDTH) + 1;
		lastTileX = Math.min(lastTileX, col);
		int firstTileY = pixelsToTiles(-offsetY);
		int lastTileY = firstTileY + pixelsToTiles(MainPanel.HEIGHT) + 1;
		lastTileY = Math.min(lastTileY, row);
		for(int i = firstTileY; i < lastTileY; i++)
			for(int j = firstTileX; j < lastTileX; j++){
				//背景・走行エリア
				stX = mapimage[i][j] % CHIPCOLUMN;	// 画像の抜き取り座標
				stY = mapimage[i][j] / CHIPCOLUMN;
				stX = stX * CHIPWIDTH;
				stY = stY * CHIPHEIGHT;
				g.drawImage(chipImage,tilesToPixels(j) + offsetX,
						tilesToPixels(i) + offsetY,
						tilesToPixels(j) + offsetX + CHIPWIDTH, tilesToPixels(i) + offsetY + CHIPHEIGHT,
						stX, stY, stX + CHIPWIDTH, stY + CHIPHEIGHT,panel);
				// An obstacle chip is drawn over the floor chip of the same tile.
				if(!IsFloor(map[i][j])){
					//障害物の階層
					stX = map[i][j] % CHIPCOLUMN;	// 画像の抜き取り座標
					stY = map[i][j] / CHIPCOLUMN;
					stX = stX * CHIPWIDTH;
					stY = stY * CHIPHEIGHT;
					g.drawImage(chipImage,tilesToPixels(j) + offsetX,
							tilesToPixels(i) + offsetY,
							tilesToPixels(j) + offsetX + CHIPWIDTH, tilesToPixels(i) + offsetY + CHIPHEIGHT,
							stX, stY, stX + CHIPWIDTH, stY + CHIPHEIGHT,panel);
				}
			}
		//y座標の小さい順にソートする
		Collections.sort(peopleList, new Comparator<Character>(){
			@Override
			public int compare(Character o1, Character o2) {
				if(o1.getY() > o2.getY())
					return 1;
				else if(o1.getY() < o2.getY())
					return -1;
				return 0;
			}
		});
		// Characters are drawn in ascending getY() order, so a character lower down paints over
		// one above it. Collections.sort is stable, so characters with equal y keep their list
		// order.
		for(int i = 0; i < peopleList.size(); i++){
			Character ch = peopleList.get(i);
			ch.draw(g, offsetX, offsetY, drawstate, drawline);
		}
	}

	/**キャラクターを更新する（ループ処理）
	 */
	public void update(){
		for(int i = 0; i < peopleList.size(); i++){
			Character ch = peopleList.get(i);
			// Characters whose getImangenum() is 0 are never updated.
			if(ch.getImangenum()!=0){
				ch.update();
			}
		}
	}

	public boolean Ishit(Character ch, int direction){
		int x = ch.pos.x;
		int y = ch.pos.y;

		//進行方向判定
		switch(direction){
		// Any other direction tests the character's own tile.
		case DOWN: ++y; break;
		case LEFT: --x; break;
		case RIGHT: ++x; break;
		case UP: --y; break;
		default : break;
		}

		return Ishit(x, y);
	}

	/**
	 * Characters are found by scanning peopleList positions, not charmap, and an occupied tile
	 * counts as a hit before the terrain is checked.
	 */
	public boolean Ishit(int x, int y, boolean charhit){
		if(charhit){
			Character ch = getCharacter(x, y);
			if(ch != null){
				return true;
			}
		}
		return Ishit(x, y);
	}

	/**
	 * マップに当たり判定があるかを調べる。
	 * @param x 地形座標
	 * @param y 地形座標
	 * @return　真なら当たり判定あり。
	 */
	public boolean Ishit(int x, int y){
		// Both 1 and 2 block. There is no bounds check, so an off-grid tile throws
		// ArrayIndexOutOfBoundsException, which IsPush and RouteSearch.isStreet catch.
		if(map[y][x] == 1 || map[y][x] == 2)
			return true;
		return false;
	}

	/**
	 * ピクセル座標を地形座標に変換する.
	 * @param pixels
	 * @return　地形座標
	 */
	public static int pixelsToTiles(double pixels){
		// Math.floor rounds negative pixels down, for example -10 gives -1.
		return (int)Math.floor(pixels / CHIPWIDTH);
	}

	/**
	 * 地形座標をピクセル座標に変換する.
	 * @param tiles
	 * @return ピクセル座標
	 */
	public static int tilesToPixels(int tiles){
		return tiles * CHIPWIDTH;
	}

	/**
	 * キャラクターを追加する.
	 * @param chara 登録するキャラクター
	 */
	public void addCharacter(Character chara){
		peopleList.add(chara);
		// Increments charmap at the character's starting tile.
		setCharMap(chara.pos, 1);
	}

	/**
	 * イメージファイルを取得する。
	 */
	private void loadImage(){
		try {
			// If reading fails, chipImage stays null, so the next Map tries again.
			chipImage = ImageIO.read(getClass().getResource("img/mapchip.gif"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルからマップを読み込む。
	 * @param mapname
	 */
	private void load(String mapname){
		try {
			// Resource layout: one byte for rows, one byte for columns, then one byte per tile in
			// row order.
			InputStream in = getClass().getClassLoader().getResourceAsStream(mapname);
			// Each dimension is one byte, so a value from 0 to 255.
			row = in.read();
			col = in.read();
			width = col * CHIPWIDTH;
			height = row * CHIPHEIGHT;

			map = new int[row][col];
			mapimage = new int[row][col];
			charmap = new int[row][col];

			for(int i = 0; i < row; i++)
				for(int j = 0; j < col; j++){
					map[i][j] = in.read();
					// Example: byte 1 stays in map with mapimage 0, while byte 5 goes to mapimage
					// and map becomes 0. After loading, map holds only 0 or 1.
					if(IsFloor(map[i][j])){
						mapimage[i][j] = map[i][j];
						map[i][j] = 0;
					}else{
						mapimage[i][j] = 0;
					}
				}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**ファイル指定にて登場キャラクタを生成する.
	 * @param st
	 */
	private void makeCharacter(StringTokenizer st){
		//キャラクター情報を読み込み
		int x = Integer.parseInt(st.nextToken());
		int y = Integer.parseInt(st.nextToken());
		int charaNo = Integer.parseInt(st.nextToken());
		int dir = Integer.parseInt(st.nextToken());
		int moveType = Integer.parseInt(st.nextToken());
		// Tokens are split on commas, so the message cannot contain one.
		String message = st.nextToken();

		// The id is the list size plus 1. For example, the line CHARA,3,4,2,0,1,hello with two
		// characters already loaded makes id 3 at tile (3,4).
		Enemy c = new Enemy(x, y, peopleList.size()+1, charaNo, this, dir, moveType);
		c.setMessage(message);
		addCharacter(c);
	}

	/**ランダム指定にてキャラクタを生成する.
	 */
	private void makeCharacter(){
		RouteSearch rs = new RouteSearch(this);
		// Only obstacle tiles are avoided, so a random character may share a tile with another.
		Point pos = rs.getRandomPos();

		int itype = peopleList.size()+1;
		// Example: with 2 characters present, itype is 3, the image number is 2 % 3 + 1 = 3 and
		// the move type is 3 % 3 = 0.
		Enemy c = new Enemy(pos.x, pos.y, itype, peopleList.size() % 3 + 1, this, DOWN, itype % 3);
		addCharacter(c);
	}

	/**ファイルからイベント情報を読み込む。
	 * @param filename
	 */
	private void loadEvent(String filename){
		// Any exception, such as a CHARA line with too few tokens, ends reading of the rest of the
		// file, but characters already added stay.
		try (BufferedReader br=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)))) {
			String line;
			while( (line=br.readLine()) != null){
				//空のときと
				if(line.equals("")){
					continue;
				//先頭が#のとき
				}else if(line.startsWith("#")){
					continue;
				}

				StringTokenizer st = new StringTokenizer(line, ",");
				String eventType = st.nextToken();
				// Lines with any other event type are skipped.
				if(eventType.equals("CHARA")){
					makeCharacter(st);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getRow() {
		return row;
	}

	public static int getCol() {
		return col;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public int getCost(Point pos){
		// Every tile costs 1, so a path's cost equals its length.
		return 1;
	}

	/**
	 * 箱を押せるかを返す。
	 * @param pos 座標
	 * @param direction 方向
	 * @return　押せるときtrue
	 */
	public boolean IsPush(Point pos, int direction){
		try{
			switch(direction){
			// Example for DOWN from (4,4): the tile (4,5) must hold a box (1), and (4,6) must have
			// neither an obstacle nor a character.
			case DOWN: if(map[pos.y + 1][pos.x] == 1 && !Ishit(pos.x, pos.y+2, true)) return true; break;
			case LEFT: if(map[pos.y][pos.x - 1] == 1 && !Ishit(pos.x - 2, pos.y, true)) return true; break;
			case RIGHT: if(map[pos.y][pos.x + 1] == 1 && !Ishit(pos.x + 2, pos.y, true)) return true; break;
			case UP: if(map[pos.y - 1][pos.x] == 1 && !Ishit(pos.x, pos.y-2, true)) return true; break;
			}
			return false;
		}catch(ArrayIndexOutOfBoundsException e){
			return false;
		}
	}

	/**
	 * 箱を押す。
	 * @param pos 座標
	 * @param direction 方向
	 */
	public void PushWall(Point pos, int direction){
		try{
			// Checking IsPush first guarantees the destination is free and inside the grid before
			// the box value moves.
			if(!IsPush(pos, direction))
				return;
			switch(direction){
			case DOWN: map[pos.y+1][pos.x]=0;
				map[pos.y+2][pos.x]=1;
				break;
			case LEFT: map[pos.y][pos.x-1]=0;
				map[pos.y][pos.x-2]=1;
				break;
			case RIGHT: map[pos.y][pos.x+1]=0;
				map[pos.y][pos.x+2]=1;
				break;
			case UP: map[pos.y-1][pos.x]=0;
				map[pos.y-2][pos.x]=1;
				break;
			}
		}catch(ArrayIndexOutOfBoundsException e){

		}
	}

	public Character getCharacter(Point pos){
		return getCharacter(pos.x, pos.y);
	}

	private Character getCharacter(int x, int y) {
		for(int i = 0; i < peopleList.size(); i++){
			Character ch = peopleList.get(i);
			if(ch.pos.x == x && ch.pos.y == y){
				return ch;
			}
		}
		return null;
	}

	public int pixelsToTiles(int pixels){
		// Integer division happens before floor, so -10 gives 0.
		return (int)Math.floor(pixels / CHIPWIDTH);
	}

	/**
	 * 土地か判定する。
	 * @param mapchip マップチップ
	 * @return 土地判定
	 */
	private boolean IsFloor(int mapchip){
		// Only chip 1 is treated as non-floor.
		switch(mapchip){
		case 1:
			return false;
		}
		return true;
	}

	/** キャラクターの重なりを設定する。
	 * @param pos
	 * @param inout 0:マイナス、それ以外:プラス
	 */
	public void setCharMap(Point pos, int inout){
		setCharMap(pos.x, pos.y, inout);
	}

	public void setCharMap(int x, int y, int inout){
		// Example: adding a character at a tile takes its count from 0 to 1, and inout 0 takes it
		// back to 0.
		if(inout == 0)
			charmap[y][x]--;
		else
			charmap[y][x]++;
	}
}
