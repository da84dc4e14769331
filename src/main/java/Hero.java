/**
 * A player character whose move() first pushes a pushable wall in its current direction and plays
 * sound 1, then takes the ordinary tile step.
 */
public class Hero extends Character {

  public Hero(int x, int y, int initid, int ImageNum, Map map) {
    super(x, y, initid, ImageNum, map);
  }
  
  public Hero(int x, int y, int initid, int ImageNum, Map map , int direction) {
	    super(x, y, initid, ImageNum, map, direction);
	
  }
	
  public Hero(int x, int y, int initid, int ImageNum, Map map , int direction, int movetype ) {
	    super(x, y, initid, ImageNum, map, direction, movetype);
  }	  
  
  public boolean move() {
	if (map.IsPush(pos, direction)){
		map.PushWall(pos, direction);
		WaveEngine.play(1); // door.wav
	}
    return (super.move()) ;
  }
  
}
