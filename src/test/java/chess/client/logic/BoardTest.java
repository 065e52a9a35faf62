/*
 * Drives the real view through ViewHarness as a player would. Own moves are clicks on squares, and
 * the opponent's moves are handed to receivedNewMove in the opponent's own coordinates. Each test
 * opens a fresh view, which plays White until playAs switches the board. The tests check the
 * pieces shown, the moves table, console lines and the captured-piece slots.
 */
package chess.client.logic;

import chess.client.gui.ViewHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The board's rules as a player meets them: own moves by clicking squares, the opponent's as the
 * connection hands them to the view.
 */
public class BoardTest {

    private ViewHarness h;

    @Before
    public void openView() {
        h = new ViewHarness();
    }

    @After
    public void closeView() {
        h.close();
    }

    /**
     * initBoard runs on the event thread, as every change to the view must.
     */
    private void playAs(String color) {
        ViewHarness.onEdt(() -> {
            h.view.initBoard(color);
            return null;
        });
    }

    /** The opponent's move, in the opponent's own coordinates. */
    private void opponent(int x1, int y1, int x2, int y2) {
        ViewHarness.onEdt(() -> {
            h.view.receivedNewMove(x1, y1, x2, y2);
            return null;
        });
    }

    private int count(String text, String part) {
        // The limit -1 keeps trailing empty parts, so a match at the very end counts: "x Invalid
        // move" splits into "x " and "", which is two parts and one match, where the default limit
        // would give one part.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void openingOnWhitesBoard() {
        assertEquals("QueenWhite", h.pieceAt(3, 0));
        assertEquals("KingWhite", h.pieceAt(4, 0));
        assertEquals("KingBlack", h.pieceAt(4, 7));
        assertEquals("PawnBlack", h.pieceAt(0, 6));

        h.move(4, 1, 4, 3);
        assertEquals("PawnWhite", h.pieceAt(4, 3));
        assertEquals("", h.pieceAt(4, 1));
        // Moves are named from White's side: (4, 1) to (4, 3) is e2-e4, in row 0 and column 0.
        assertEquals("e2-e4", h.movesCell(0, 0));

        // Black's knight in its own coordinates: y 0 and 2 mirror to 7 and 5, so it lands on (5,
        // 5) and is named g8-f6 in Black's column.
        opponent(6, 0, 5, 2);
        assertEquals("KnightBlack", h.pieceAt(5, 5));
        assertEquals("g8-f6", h.movesCell(0, 1));

        h.move(6, 0, 5, 2);
        assertEquals("KnightWhite", h.pieceAt(5, 2));
        assertEquals("g1-f3", h.movesCell(1, 0));
    }

    @Test
    public void openingOnBlacksBoard() {
        playAs("black");
        assertEquals("KingBlack", h.pieceAt(4, 0));
        assertEquals("QueenBlack", h.pieceAt(3, 0));
        assertEquals("KingWhite", h.pieceAt(4, 7));

        h.move(4, 1, 4, 3);
        assertEquals("PawnBlack", h.pieceAt(4, 1));
        // The move is refused because White moves first, and the console names whose turn it is
        // once.
        assertEquals(1, count(h.console(), "White to move"));

        opponent(4, 1, 4, 3);
        assertEquals("PawnWhite", h.pieceAt(4, 4));
        assertEquals("e2-e4", h.movesCell(0, 0));

        h.move(4, 1, 4, 3);
        assertEquals("PawnBlack", h.pieceAt(4, 3));
        // On Black's board rows are named 8 - y, so (4, 1) to (4, 3) becomes e7-e5.
        assertEquals("e7-e5", h.movesCell(0, 1));
    }

    @Test
    public void refusedMovesLeaveTheBoardAsItWas() {
        h.move(4, 1, 4, 3);
        opponent(4, 1, 4, 3);
        // not the knight's way, onto an own piece, over a piece, a pawn straight onto a piece,
        // a pawn sideways onto an empty square
        h.move(1, 0, 1, 2);
        h.move(0, 0, 0, 1);
        h.move(2, 0, 4, 2);
        h.move(4, 3, 4, 4);
        h.move(3, 1, 4, 2);

        // Each refusal prints one line and adds no row to the moves table.
        assertEquals(5, count(h.console(), "Invalid move"));
        assertEquals("KnightWhite", h.pieceAt(1, 0));
        assertEquals("RookWhite", h.pieceAt(0, 0));
        assertEquals("BishopWhite", h.pieceAt(2, 0));
        assertEquals("PawnWhite", h.pieceAt(4, 3));
        assertEquals("PawnWhite", h.pieceAt(3, 1));
        assertEquals("", h.pieceAt(4, 2));
        assertEquals("", h.movesCell(1, 0));
    }

    @Test
    public void opponentsPawnTakesOnWhitesBoard() {
        h.move(4, 1, 4, 3);
        opponent(3, 1, 3, 3);
        h.move(0, 1, 0, 2);
        // Mirrored, (3, 3) to (4, 4) becomes (3, 4) to (4, 3): the black pawn on d5 takes White's
        // e4 pawn, and the capture shows in slot 9.
        opponent(3, 3, 4, 4);

        assertEquals("PawnBlack", h.pieceAt(4, 3));
        assertEquals("", h.pieceAt(3, 4));
        assertEquals("d5-e4", h.movesCell(1, 1));
        assertEquals(1, h.eatenInSlot(9));
    }

    @Test
    public void ownPawnTakesOnBlacksBoard() {
        playAs("black");
        opponent(4, 1, 4, 3);
        h.move(3, 1, 3, 3);
        opponent(0, 1, 0, 2);
        h.move(3, 3, 4, 4);

        assertEquals("PawnBlack", h.pieceAt(4, 4));
        assertEquals("d5-e4", h.movesCell(1, 1));
        // Black's own capture on its own board shows in slot 0.
        assertEquals(1, h.eatenInSlot(0));
    }

    @Test
    public void aNewGameStartsWithAnEmptyCapturedColumn() {
        h.move(4, 1, 4, 3);
        opponent(3, 1, 3, 3);
        h.move(4, 3, 3, 4);
        assertEquals(1, h.eatenInSlot(0));

        // initBoard for a new game empties all ten slots.
        playAs("black");
        for (int slot = 0; slot < 10; slot++) {
            assertEquals(0, h.eatenInSlot(slot));
        }
    }

    @Test
    public void kingCastlesOnlyOverEmptySquares() {
        // Refused while the bishop and knight still stand between king and rook.
        h.move(4, 0, 6, 0);
        assertEquals("KingWhite", h.pieceAt(4, 0));

        h.move(4, 1, 4, 2);
        opponent(0, 1, 0, 2);
        h.move(5, 0, 4, 1);
        opponent(0, 2, 0, 3);
        h.move(6, 0, 5, 2);
        opponent(0, 3, 0, 4);
        // The rook lands halfway, at (4 + 6) / 2 = 5, so f1 holds it and h1 is empty; the castle
        // is the fourth own move, in row 3.
        h.move(4, 0, 6, 0);

        assertEquals("KingWhite", h.pieceAt(6, 0));
        assertEquals("RookWhite", h.pieceAt(5, 0));
        assertEquals("", h.pieceAt(7, 0));
        assertEquals("e1-g1", h.movesCell(3, 0));
    }
}
