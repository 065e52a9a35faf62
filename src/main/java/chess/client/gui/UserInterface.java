/*
 * Draws the chess board as an 8 by 8 grid of clickable square panels and turns two clicks into a
 * move. Each square keeps its board coordinates, and after every accepted move the pictures are
 * rebuilt by asking the Board model for the piece at each square. A local white_move flag
 * alternates the turns. It flips when this client's own move is accepted by Board.move and then
 * handed to gui.sendNewMove, and when an opponent move arriving through move is accepted by
 * Board.moveAsOpponent.
 */
package chess.client.gui;

import chess.client.logic.Board;
import chess.client.logic.BoardPosition;
import chess.client.logic.peace.Peace;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UserInterface extends JPanel {

    private static final Color LIGHT = new Color(228, 167, 76);
    private static final Color DARK = new Color(129, 53, 15);
    private static final Color SELECT = new Color(229, 229, 229);
    private Board b;
    /**
     * Squares in the order they were added to the grid, top row first and left to right;
     * initColors relies on this order.
     */
    private List<MyPanel> sqx;
    private Peace currentPeace;
    /**
     * True while it is white's turn; it is set to true on construction and on reset.
     */
    private boolean white_move;
    private ChessClientGUIView gui;
    private boolean isWhite;
    /**
     * When false, a click only turns the clicked square red.
     */
    private boolean canMove;

    public UserInterface(ChessClientGUIView gui, boolean isWhite) {
        this.gui = gui;
        setLayout(new GridLayout(8, 8));
        this.isWhite = isWhite;
        b = new Board(isWhite, this);
        canMove = true;
        sqx = new ArrayList<>();
        currentPeace = null;
        white_move = true;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // The grid fills from the top, so screen row i maps to y = 7 - i and column j to x
                // = j: the top-left square is (0,7) and the bottom-right is (7,0).
                MyPanel p = new MyPanel(j, 7 - i);
                if ((i + j) % 2 == 0) {
                    p.setBackground(LIGHT);
                } else {
                    p.setBackground(DARK);
                }
                sqx.add(p);
                add(sqx.get(sqx.size() - 1));
            }
        }
        updateBoardPeaces();
    }

    /**
     * Scans all 64 squares for each position, paints the matching square green and prints its
     * coordinates.
     */
    private void printList(List<BoardPosition> l) {
        for (BoardPosition pos : l) {
            for (int i = 0; i < sqx.size(); i++) {
                MyPanel p = sqx.get(i);
                if (p.getXx() == pos.getXpos() && p.getYy() == pos.getYpos()) {
                    sqx.get(i).setBGColor(Color.GREEN);
                }
            }
            System.out.println(pos.getXpos() + "," + pos.getYpos());

        }
    }

    private void updateBoardPeaces() {
        for (int i = 0; i < sqx.size(); i++) {
            // setImage adds a label rather than replacing one, so the old picture is cleared first
            // to keep labels from piling up.
            sqx.get(i).setImage(null);
            int xPos = sqx.get(i).getXx();
            int yPos = sqx.get(i).getYy();
            Peace peace = b.getPeaceAtPos(xPos, yPos);
            if (peace == null) {
                sqx.get(i).setImage(null);
            } else {
                String res = "/resources/";
                // 10 is the white piece color
                if (peace.getPeaceColor() == 10) {
                    int peaceType = peace.getPeaceType();
                    // Types 0 to 5 pick the pawn, knight, bishop, rook, queen and king images from
                    // the classpath; any other type leaves the square empty.
                    switch (peaceType) {
                        case 0:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "PawnWhite.png")));
                            break;
                        case 1:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "KnightWhite.png")));
                            break;
                        case 2:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "BishopWhite.png")));
                            break;
                        case 3:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "RookWhite.png")));
                            break;
                        case 4:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "QueenWhite.png")));
                            break;
                        case 5:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "KingWhite.png")));
                            break;
                    }
                } else {
                    int peaceType = peace.getPeaceType();
                    switch (peaceType) {
                        case 0:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "PawnBlack.png")));
                            break;
                        case 1:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "KnightBlack.png")));
                            break;
                        case 2:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "BishopBlack.png")));
                            break;
                        case 3:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "RookBlack.png")));
                            break;
                        case 4:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "QueenBlack.png")));
                            break;
                        case 5:
                            sqx.get(i).setImage(new ImageIcon(getClass().getResource(res + "KingBlack.png")));
                            break;
                    }
                }
            }
        }
        repaint();
    }

    /**
     * Applies a move from the opponent; the turn flips and the board redraws only when Board
     * accepts it, so a rejected move changes nothing here.
     */
    public void move(int x1, int y1, int x2, int y2) {
        if (b.moveAsOpponent(x1, y1, x2, y2)) {
            white_move = !white_move;
            updateBoardPeaces();
        }

    }

    /**
     * Starts a new game with white to move and nothing selected; square colours are left as they
     * are until initColors runs.
     */
    public void resetBoard() {
        currentPeace = null;
        white_move = true;
        b = new Board(isWhite, this);
        updateBoardPeaces();
    }

    public void console(String msg) {
        gui.console(msg);
    }

    public void addMove(String move) {
        gui.addMove(move);
    }

    public void addEatenPeace(Peace p) {
        gui.addEatenPeace(p);
    }

    /**
     * Restores the checkerboard and clears any select, red or green marks; c walks sqx in the
     * constructor's order, so each square gets its original colour back.
     */
    public void initColors() {
        int c = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {

                if ((i + j) % 2 == 0) {
                    sqx.get(c).setBackground(LIGHT);
                } else {
                    sqx.get(c).setBackground(DARK);
                }
                c++;
            }
        }
    }

    /**
     * Coordinates of the first clicked square, -1 when none; _row holds the square's x and _col
     * its y, in the order passed to b.move.
     */
    private int _row = -1;
    private int _col = -1;

    public void enableMoves(boolean enable) {
        canMove = enable;
    }

    /**
     * One board square, which stores its x and y and handles clicks; only the mouse listener is
     * registered.
     */
    private class MyPanel extends JPanel implements MouseMotionListener, MouseListener {

        private int xx;
        private int yy;

        public MyPanel(int xx, int yy) {
            this.xx = xx;
            this.yy = yy;
            addMouseListener(this);
        }

        /**
         * A null image removes every child; otherwise a label is added, and revalidate lays the
         * panel out again.
         */
        public void setImage(ImageIcon img) {
            if (img == null) {
                this.removeAll();
            } else {
                add(new JLabel(img));
            }
            revalidate();
        }

        public void setBGColor(Color color) {
            this.setBackground(color);
        }

        public int getXx() {
            return xx;
        }

        public int getYy() {
            return yy;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!canMove) {
                setBackground(Color.RED);
                return;
            }

            // Clearing every mark first leaves only the clicked square highlighted.
            initColors();

            setBackground(SELECT);

            Peace p = b.getPeaceAtPos(getXx(), getYy());
            int tmp_c = getYy();
            int tmp_r = getXx();

            // First click: the square is remembered, but a piece is selected only if one stands
            // there, so after a click on an empty square the next click is again a first click.
            if (currentPeace == null) {
                _col = tmp_c;
                _row = tmp_r;
                if (p != null) {
                    currentPeace = p;
                }
            } else {
                // Second click: a move is tried only when the piece's colour matches both the side
                // to move and this client's colour. For example, a white client clicking (4,1) and
                // then (4,3) on white's turn calls b.move(4, 1, 4, 3); on success it flips the
                // turn, redraws and sends the move.
                if (white_move) {
                    if (currentPeace.getPeaceColor() == 10) {
                        // A white piece on white's turn is ignored without a message when this
                        // client plays black.
                        if (isWhite) {
                            if (b.move(_row, _col, tmp_r, tmp_c)) {
                                white_move = !white_move;
                                updateBoardPeaces();
                                gui.sendNewMove(_row, _col, tmp_r, tmp_c);
                            }
                        }

                    } else {
                        gui.console("White to move");
                    }
                } else {
                    // On black's turn a white client's clicks do nothing.
                    if (!isWhite) {
                        // 20 is the black piece color
                        if (currentPeace.getPeaceColor() == 20) {
                            if (b.move(_row, _col, tmp_r, tmp_c)) {
                                white_move = !white_move;
                                updateBoardPeaces();
                                gui.sendNewMove(_row, _col, tmp_r, tmp_c);
                            }
                        } else {
                            gui.console("Black to move");
                        }
                    }
                }
                // The selection is cleared whether or not the move succeeded, so after a rejected
                // move two new clicks are needed.
                _row = -1;
                _col = -1;
                currentPeace = null;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }
}
