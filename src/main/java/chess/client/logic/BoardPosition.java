package chess.client.logic;

/**
 * A square of the board: x is the file (0..7, left to right), y the row (0..7, this player's
 * side at 0).
 */
public class BoardPosition {

	private int xPos;
	private int yPos;

	/**
	 * No range check here; Peace decides whether a position is on the board.
	 */
	public BoardPosition(int xPos, int yPos) {
		this.xPos = xPos;
		this.yPos = yPos;
	}

	public int getXpos() {
		return xPos;
	}

	public int getYpos() {
		return yPos;
	}
}
