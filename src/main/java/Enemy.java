/*
 * A computer-controlled character. When its move type is not NORMAL, it wanders between random
 * goals along a route held as a linked list of Node. Each update either continues a step in
 * progress or, with probability PROB_MOVE, advances along the route. It replans with RouteSearch
 * when the goal is reached, when a hop is not straight, or when the map blocks the chosen
 * direction. status and dispTime drive the icon that the base class draws.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Random;

public class Enemy extends Character {

	private String message;
	protected int moveType;
	protected RouteSearch rs;
	protected int retryMax;
	
	/**
	 * This hides Character.PROB_MOVE. update() reads this value, so an idle enemy starts a step on
	 * about one update in ten.
	 */
	public static double PROB_MOVE  = 0.1;
	private Random rand = new Random();
	
	public Enemy(int x, int y, int initid, int ImageNum, Map map) {
		super(x, y, initid, ImageNum, map );
	}
	
	public Enemy(int x, int y, int initid, int ImageNum, Map map, int direction) {
		super(x, y, initid, ImageNum, map, direction );
		
	}
	
	public Enemy(int x, int y, int initid, int ImageNum, Map map, int direction , int movetype) {
		super(x, y, initid, ImageNum, map, direction, movetype );
		setMoveType(movetype);
		// The planner must exist before setGoal(), which asks it for a random position.
		rs = new RouteSearch(map, moveType);
		if (getMoveType()!=NORMAL){
			setGoal();
			rs.searchRoute(node);
		}
	}

	public void setMoveType(int t){
		moveType = t;
	}
	
	public int getMoveType(){
		return moveType;
	}

	public void setMessage(String mes){
		message = mes;
	}


	public String getMessage(){
			return message;
	}
	
	@Override
	public void update(){
		
		if (getMoveType()!=NORMAL){
			if (isMoving())
				move();

			else if(rand.nextDouble() < PROB_MOVE  ){

					// Put the current tile into the route head before comparing it with the next
					// node.
					node.x = pos.x;
					node.y = pos.y;

					Node nodeBuf = node.getNext();

					// Standing on the next node: if it is the last one, the goal is reached.
					// Otherwise a hop that is not straight forces a replan, with up to 20 tries
					// before a new goal is chosen.
					if (node.x == nodeBuf.x && node.y == nodeBuf.y)	{
						Node nodeNext = nodeBuf.getNext();
						if (nodeNext == null) {
							searchCnt  = 0;
							setGoal();
							RouteSearch.countGoal();
							rs.searchRoute(node);
							status = GOAL;
							dispTime = STATE_DISP_TIME;
						}

						else {

							if (!rs.isStraight(nodeBuf)){
								if (searchCnt>=20){
									status = DEADEND;
									searchCnt  = 0;
									setGoal();
									RouteSearch.countGoal();
									}

								else {
									node.setNext(new Node(goal));
									searchCnt ++;
									status = SEARCH;
								}
								rs.searchRoute(node);
								retryMax++;
								RouteSearch.setRetryMax(retryMax);
								dispTime = STATE_DISP_TIME;
							}

							else node = node.getNext();
						}

					}
					else
					{
						// Face the next node: head (4,5) with next (4,3) gives UP because y
						// decreases.
						if (node.x == node.getNext().x)
							if (node.y > node.getNext().y)
								direction = UP;
							else
								direction = DOWN;
						else if (node.x > node.getNext().x)
							direction = LEFT;
						else
							direction = RIGHT;

						if (map.Ishit(this, direction)){
							status = DEADEND;
							dispTime = STATE_DISP_TIME;
							searchCnt = 0;
							setGoal();
							rs.searchRoute(node);
						}
					setMoving(true);
					}
			}

		}
		// Counts down on every update, so an icon clears 90 updates after it was set.
		if ( --dispTime <=0 )
			status = NORMAL; //画面上から消す

}
	
	public void setGoal(){
		goal = new Point(rs.getRandomPos());
		node = new Node(pos);
		node.setNext(new Node(goal));
		rs.goal = node.getNext();
		retryMax  = 0;
	}
		
	@Override
	public void draw(Graphics g, int offsetX, int offsetY, boolean drawstate, boolean drawline){
		super.draw(g, offsetX, offsetY, drawstate, drawline);
		if (
				drawline && 
				goal != null){
		
		int gx = goal.x;
		int gy = goal.y;

				g.setColor(Color.WHITE);
				// Tile to pixel centre: CS*gx + 16, e.g. tile 3 gives pixel 112.
				g.drawLine(px + offsetX + 16, py + offsetY + 16, CS * gx + offsetX + 16, CS * gy + offsetY + 16);
				g.setColor(Color.WHITE);
				g.fillOval(px + offsetX + 16 - 2, py + offsetY + 16 - 2, 4, 4); //自分の点(白)
				g.fillOval(CS * gx + offsetX + 16 - 2, CS * gy + offsetY + 16 - 2, 4, 4); //目的地の点(白)

		        Node nodebuf;
		        Node nextNode;
		        // Join consecutive route nodes in dark gray and mark each node with a magenta
		        // square.
		        for (nodebuf = node; nodebuf != null; nodebuf = nextNode) {
		          nextNode = nodebuf.getNext();
		          if (nextNode != null) {
		            g.setColor(Color.DARK_GRAY);
		            g.drawLine(nodebuf.x * CS + offsetX + 16, nodebuf.y * CS + offsetY + 16, nextNode.x * CS + offsetX + 16, nextNode.y * CS + offsetY + 16);
		          }
		          g.setColor(Color.CYAN);
		          g.drawLine(px + offsetX + 16, py + offsetY + 16, CS * gx + offsetX + 16, CS * gy + offsetY + 16);
		          g.setColor(Color.MAGENTA);
		          g.fillRect(nodebuf.x * CS + offsetX + 16 - 2, nodebuf.y * CS + offsetY + 16 - 2, 4, 4);  //経路の点(マゼンタ)
		        }
		      
		}

	}
	
}
