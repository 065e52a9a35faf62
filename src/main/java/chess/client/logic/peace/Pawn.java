package chess.client.logic.peace;

import chess.client.logic.BoardPosition;

import java.util.ArrayList;
import java.util.List;

public class Pawn extends Peace {

	/**
	 * True if the pawn is white peace
	 */
	private boolean isWhite;
	
	/**
	 * isWhite is the piece's own colour. Movement direction comes from combining it with whether
	 * peaceColor is 10, so the same colour moves opposite ways on the two sides.
	 */
	public Pawn(int peaceColor, int initXpos, int initYpos, boolean isWhite) {
		super(0, peaceColor, initXpos, initYpos);
		this.isWhite = isWhite;
	}
	
	@Override
	protected boolean isValidMove(BoardPosition newPosition) {
		// simple validation of valid move, needs to be repeated for all peaces
		if (!simpleValidMove(newPosition)) {
			return false;
		}
		
		int x = peacePosition.getXpos();
		int y = peacePosition.getYpos();
		int newX = newPosition.getXpos();
		int newY = newPosition.getYpos();
		System.out.println(getPeaceName()+" wants to move from "+x+","+y+" "+newX+","+newY);
		// client
		if(this.peaceColor == 10){
			if (isWhite) {
				// white peace moves down
				if (x == newX && y+1 == newY // basic move down
					|| x == newX && y+2 == newY && (y == 1 || y == 6)) { // move 2
					return true;
				}
			} else {
				// black peace moves up
				if (x == newX && y-1 == newY // basic move up
						|| x == newX && y-2 == newY && (y == 1 || y == 6)) { // move 2
						return true;
				}
			}
		}else{
			// server opposite to client
			if (!isWhite) {
				// black peace moves down
				if (x == newX && y+1 == newY // basic move down
					|| x == newX && y+2 == newY && (y == 1 || y == 6)) { // move 2
					return true;
				}
			} else {
				// white peace moves up
				if (x == newX && y-1 == newY // basic move up
						|| x == newX && y-2 == newY && (y == 1 || y == 6)) { // move 2
						return true;
				}
			}	
		}

		return false;
	}
		
	@Override
	public List<BoardPosition> getAttackingPositions() {
		// note that pawn attacks only if there is another peace, which should collide
		List<BoardPosition> attackingPositions = new ArrayList<BoardPosition>();
		
		int x = getPosition().getXpos();
		int y = getPosition().getYpos();
		
		// This is true exactly when isValidMove moves the pawn toward higher y. For example, such
		// a pawn at (3,4) attacks (2,5) and (4,5). Otherwise it attacks (2,3) and (4,3).
		if ((this.peaceColor == 10) == this.isWhite) {
			attackingPositions.add(new BoardPosition(x-1, y+1));
			attackingPositions.add(new BoardPosition(x+1, y+1));
		} else {
			attackingPositions.add(new BoardPosition(x-1, y-1));
			attackingPositions.add(new BoardPosition(x+1, y-1));
		}
		
		return removeNegativeAttackingPositions(attackingPositions);
	}
}
