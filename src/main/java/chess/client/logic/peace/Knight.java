/*
 * Knight piece: a move is accepted when the base check passes and the target is one of the eight
 * L-shaped offsets. The same eight offsets, in the same order, are listed as attacked squares.
 */
package chess.client.logic.peace;

import chess.client.logic.BoardPosition;

import java.util.ArrayList;
import java.util.List;

public class Knight extends Peace {

	public Knight(int peaceColor, int xPos, int yPos) {
		super(1, peaceColor, xPos, yPos);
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
		
		// Each clause is one (dx, dy) pair in which one step is 1 and the other is 2; e.g. from
		// (1,0) the target (3,1) matches the second clause, while (2,1) matches none and is
		// rejected.
		if (newX == x+1 && newY == y +2
				|| newX == x+2 && newY == y +1
				|| newX == x+2 && newY == y -1
				|| newX == x+1 && newY == y -2
				|| newX == x-1 && newY == y -2
				|| newX == x-2 && newY == y -1
				|| newX == x-2 && newY == y +1
				|| newX == x-1 && newY == y +2) {				
			return true;
		}
		
		return false;
	}
	
	@Override
	public List<BoardPosition> getAttackingPositions() {
		List<BoardPosition> attackingPositions = new ArrayList<BoardPosition>();
		
		int x = getPosition().getXpos();
		int y = getPosition().getYpos();
		
		// These offsets mirror the clauses in isValidMove one for one, so editing one list without
		// the other makes moves and attacks disagree; from (0,0) only (1,2) and (2,1) have no
		// negative coordinate.
		attackingPositions.add(new BoardPosition(x+1, y+2));
		attackingPositions.add(new BoardPosition(x+2, y+1));
		attackingPositions.add(new BoardPosition(x+2, y-1));
		attackingPositions.add(new BoardPosition(x+1, y-2));
		attackingPositions.add(new BoardPosition(x-1, y-2));
		attackingPositions.add(new BoardPosition(x-2, y-1));
		attackingPositions.add(new BoardPosition(x-2, y+1));
		attackingPositions.add(new BoardPosition(x-1, y+2));
		
		return removeNegativeAttackingPositions(attackingPositions);
	}
}
