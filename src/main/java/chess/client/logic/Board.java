package chess.client.logic;

import chess.client.gui.UserInterface;
import chess.client.logic.peace.Bishop;
import chess.client.logic.peace.King;
import chess.client.logic.peace.Knight;
import chess.client.logic.peace.Pawn;
import chess.client.logic.peace.Peace;
import chess.client.logic.peace.Queen;
import chess.client.logic.peace.Rook;

import java.util.ArrayList;
import java.util.List;

/**
 * The pieces of one game, seen from this player's side: its own pieces start on rows 0 and 1,
 * the opponent's on rows 7 and 6.
 */
public class Board {

	private boolean isWhite;
	private UserInterface ui;
	private List<Peace> peaces = new ArrayList<Peace>();

	public Board(boolean isWhite, UserInterface ui) {
		this.isWhite = isWhite;
		this.ui = ui;
		// Colour 10 is White and 20 Black, as Peace reads them, so this player's colour always
		// lands on rows 0 and 1.
		addPeaces(isWhite ? 10 : 20, 0, 1);
		addPeaces(isWhite ? 20 : 10, 7, 6);
	}

	private void addPeaces(int color, int backRow, int pawnRow) {
		peaces.add(new Rook(color, 0, backRow));
		peaces.add(new Knight(color, 1, backRow));
		peaces.add(new Bishop(color, 2, backRow));
		peaces.add(new Queen(color, 3, backRow));
		peaces.add(new King(color, 4, backRow));
		peaces.add(new Bishop(color, 5, backRow));
		peaces.add(new Knight(color, 6, backRow));
		peaces.add(new Rook(color, 7, backRow));
		for (int x = 0; x < 8; x++) {
			// Every pawn, of either side, gets this board's flag rather than its own colour, so
			// isWhite must be set before addPeaces runs.
			peaces.add(new Pawn(color, x, pawnRow, isWhite));
		}
	}

	/**
	 * The first piece on the square, or null for an empty or off-board square.
	 */
	public Peace getPeaceAtPos(int x, int y) {
		for (Peace p : peaces) {
			if (p.getPosition().getXpos() == x && p.getPosition().getYpos() == y) {
				return p;
			}
		}
		return null;
	}

	/**
	 * This player's move; a refused one is told on the console.
	 */
	public boolean move(int x1, int y1, int x2, int y2) {
		if (applyMove(x1, y1, x2, y2)) {
			return true;
		}
		ui.console("Invalid move");
		return false;
	}

	/**
	 * The opponent's move, given with the opponent's pieces at its bottom, so y is mirrored.
	 */
	public boolean moveAsOpponent(int x1, int y1, int x2, int y2) {
		// Opponent's e2 (4,1) becomes (4,6) here.
		return applyMove(x1, 7 - y1, x2, 7 - y2);
	}

	private boolean applyMove(int x1, int y1, int x2, int y2) {
		Peace p = getPeaceAtPos(x1, y1);
		if (p == null) {
			return false;
		}
		Peace target = getPeaceAtPos(x2, y2);
		// An own piece on the target refuses the move before any piece rule is asked.
		if (target != null && target.getPeaceColor() == p.getPeaceColor()) {
			return false;
		}
		BoardPosition to = new BoardPosition(x2, y2);
		// Castling skips canMoveTo for the king; isCastling has already checked the rook and the
		// squares between.
		if (isCastling(p, x1, y1, x2, y2)) {
			// the rook goes to the square the king passes over
			getPeaceAtPos(x2 > x1 ? 7 : 0, y1).setPosition(new BoardPosition((x1 + x2) / 2, y1));
			((King) p).setCannotCastle();
		} else if (p instanceof Pawn && target != null) {
			// a pawn takes only on the squares it attacks
			if (!isAttacking(p, x2, y2)) {
				return false;
			}
		} else if (!p.canMoveTo(to) || !(p instanceof Knight) && !isPathFree(x1, y1, x2, y2)) {
			return false;
		}
		if (target != null) {
			// The target goes before the mover arrives, so getPeaceAtPos never finds two pieces on
			// one square.
			peaces.remove(target);
			ui.addEatenPeace(target);
		}
		p.setPosition(to);
		ui.addMove(squareName(x1, y1) + "-" + squareName(x2, y2));
		return true;
	}

	private boolean isCastling(Peace p, int x1, int y1, int x2, int y2) {
		if (!(p instanceof King) || !((King) p).canCastle() || y1 != y2 || Math.abs(x2 - x1) != 2) {
			return false;
		}
		// The rook on the corner the king moves toward: x 7 for a move right, 0 for left.
		int rookX = x2 > x1 ? 7 : 0;
		Peace rook = getPeaceAtPos(rookX, y1);
		// Both ends are excluded, so from (4,0) to (7,0) only squares 5 and 6 must be empty.
		return rook instanceof Rook && rook.getPeaceColor() == p.getPeaceColor() && isPathFree(x1, y1, rookX, y1);
	}

	private boolean isAttacking(Peace p, int x, int y) {
		for (BoardPosition pos : p.getAttackingPositions()) {
			if (pos.getXpos() == x && pos.getYpos() == y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if no peace stands between the two squares, which lie on one line or diagonal.
	 */
	private boolean isPathFree(int x1, int y1, int x2, int y2) {
		int dx = Integer.signum(x2 - x1);
		int dy = Integer.signum(y2 - y1);
		// Both ends are skipped: (2,0) to (4,2) checks (3,1) only. The squares must differ and be
		// aligned, or the loop never meets x2, y2.
		for (int x = x1 + dx, y = y1 + dy; x != x2 || y != y2; x += dx, y += dy) {
			if (getPeaceAtPos(x, y) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The square's name seen from White's side, e.g. e2.
	 */
	private String squareName(int x, int y) {
		// Black's board flips the rows, so (4,1) reads e2 for White and e7 for Black.
		return "" + (char) ('a' + x) + (isWhite ? y + 1 : 8 - y);
	}
}
