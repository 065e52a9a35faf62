/*
 * Bishop piece: a move is accepted when the shared base check passes and the target lies on a
 * diagonal from the current square. Attacked squares are listed along all four diagonals.
 */
package chess.client.logic.peace;

import chess.client.logic.BoardPosition;

import java.util.ArrayList;
import java.util.List;

public class Bishop extends Peace {

	public Bishop(int peaceColor, int xPos, int yPos) {
		super(2, peaceColor, xPos, yPos);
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
		
		return isOnDiagonal(x, y, newX, newY);
	}
	
	@Override
	public List<BoardPosition> getAttackingPositions() {
		List<BoardPosition> attackingPositions = new ArrayList<BoardPosition>();
		
		int x = getPosition().getXpos();
		int y = getPosition().getYpos();
		
		// Each step i adds one square on each of the four diagonals, so seven steps give up to 28
		// candidates; e.g. from (2,3) with i=1 it adds (1,2), (1,4), (3,4) and (3,2). No other
		// piece is consulted.
		for (int i = 1; i < 8; i++) {
			attackingPositions.add(new BoardPosition(x-i, y-i));
			attackingPositions.add(new BoardPosition(x-i, y+i));
			attackingPositions.add(new BoardPosition(x+i, y+i));
			attackingPositions.add(new BoardPosition(x+i, y-i));
		}
		
		return removeNegativeAttackingPositions(attackingPositions);
	}
}
