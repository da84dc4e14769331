/**
 * Shared constants: direction codes (also sprite rows), tile pixel size, sprite offset, character
 * status codes and window size.
 */
public interface Common {
	//キャラクタの向きを表す
	int UP = 3;
	int LEFT = 1;
	int RIGHT = 2;
	int DOWN = 0;
	
	// マップチップの大きさ(ピクセルを表す)
	int CS = 32;
	
	// キャラクタの表示位置のy座標のずれを表す
	int CHAROFFSET = 16;
	
	int NORMAL = 0;
	int GOAL = 1;
	int SEARCH = 2;
	int DEADEND = 3;
	
	// 画像の大きさ
	static final int WINDOWWIDTH = 640;
	static final int WINDOWHEIGHT = 640;
	
}
