package chess.client.logic.peace;

import chess.client.logic.BoardPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the six pieces. Colour 10 is White and 20 Black; types 0..5 are pawn, knight, bishop,
 * rook, queen, king.
 */
public abstract class Peace {

	/**
	 * Indexed by peaceType, so the order must stay pawn, knight, bishop, rook, queen, king.
	 */
	private static final String[] NAMES = {"Pawn", "Knight", "Bishop", "Rook", "Queen", "King"};

	protected BoardPosition peacePosition;
	protected int peaceColor;
	private int peaceType;

	public Peace(int peaceType, int peaceColor, int xPos, int yPos) {
		this.peaceType = peaceType;
		this.peaceColor = peaceColor;
		this.peacePosition = new BoardPosition(xPos, yPos);
	}

	/**
	 * True if the peace may go to newPosition by its own way of moving; other peaces on the
	 * board are not looked at.
	 */
	protected abstract boolean isValidMove(BoardPosition newPosition);

	public abstract List<BoardPosition> getAttackingPositions();

	/**
	 * Entry for the Board, which lives in another package.
	 */
	public boolean canMoveTo(BoardPosition newPosition) {
		return isValidMove(newPosition);
	}

	public void setPosition(BoardPosition newPosition) {
		// Stored as given; Board always passes a new position.
		peacePosition = newPosition;
	}

	/**
	 * The new position is on the board and is not the current one.
	 */
	protected boolean simpleValidMove(BoardPosition newPosition) {
		int newX = newPosition.getXpos();
		int newY = newPosition.getYpos();
		// Staying on the current square does not count as a move.
		return isOnBoard(newPosition)
				&& (newX != peacePosition.getXpos() || newY != peacePosition.getYpos());
	}

	protected boolean isOnDiagonal(int x, int y, int newX, int newY) {
		// (2,0) to (4,2) gives 2 == 2. The same square also passes, so callers combine it with
		// simpleValidMove.
		return Math.abs(newX - x) == Math.abs(newY - y);
	}

	/**
	 * Drops the positions that lie off the board.
	 */
	protected List<BoardPosition> removeNegativeAttackingPositions(List<BoardPosition> positions) {
		// Returns a new list; the given one is left as it was.
		List<BoardPosition> onBoard = new ArrayList<BoardPosition>();
		for (BoardPosition pos : positions) {
			if (isOnBoard(pos)) {
				onBoard.add(pos);
			}
		}
		return onBoard;
	}

	private boolean isOnBoard(BoardPosition pos) {
		return pos.getXpos() >= 0 && pos.getXpos() < 8 && pos.getYpos() >= 0 && pos.getYpos() < 8;
	}

	public BoardPosition getPosition() {
		return peacePosition;
	}

	public String getPeaceName() {
		return (isWhitePeace() ? "White " : "Black ") + NAMES[peaceType];
	}

	public int getPeaceColor() {
		return peaceColor;
	}

	public int getPeaceType() {
		return peaceType;
	}

	public boolean isWhitePeace() {
		// Any colour other than 10 counts as Black.
		return peaceColor == 10;
	}
}
