/*
 * King piece: a move is accepted when the base check passes and the target is one of the eight
 * neighbouring squares. Accepting such a move also clears the castling flag, which callers read
 * through canCastle or clear through setCannotCastle.
 */
package chess.client.logic.peace;

import chess.client.logic.BoardPosition;

import java.util.ArrayList;
import java.util.List;

public class King extends Peace {

	/**
	 * True if King can castle
	 */
	private boolean canCastle = true;
	
	public King(int peaceColor, int xPos, int yPos) {
		super(5, peaceColor, xPos, yPos);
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
		
		// king moves exactly one field in any direction
		if (Math.abs(newX - x) <= 1 && Math.abs(newY - y) <= 1 && (newX != x || newY != y)) {
			// Validation itself changes state: once any one-step move is accepted, canCastle stays
			// false for this king, whether or not the caller then performs the move.
			canCastle = false;
			return true;
		}
		
		return false;
	}
	
	public boolean canCastle() {
		return canCastle;
	}
	
	public void setCannotCastle() {
		canCastle = false;
	}
	
	@Override
	public List<BoardPosition> getAttackingPositions() {
		List<BoardPosition> attackingPositions = new ArrayList<BoardPosition>();
		
		int x = getPosition().getXpos();
		int y = getPosition().getYpos();
		
		// Lists the eight neighbours in a ring around (x, y); at a board edge some of them have
		// coordinates below zero before the final filter call.
		attackingPositions.add(new BoardPosition(x-1, y));
		attackingPositions.add(new BoardPosition(x-1, y+1));
		attackingPositions.add(new BoardPosition(x, y+1));
		attackingPositions.add(new BoardPosition(x+1, y+1));
		attackingPositions.add(new BoardPosition(x+1, y));
		attackingPositions.add(new BoardPosition(x+1, y-1));
		attackingPositions.add(new BoardPosition(x, y-1));
		attackingPositions.add(new BoardPosition(x-1, y-1));
		
		return removeNegativeAttackingPositions(attackingPositions);
	}
}
