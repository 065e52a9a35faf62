package chess.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/**
 * Builds the real main view, as the application's startup does, and reads and clicks what it
 * shows. Squares are addressed as the board panel lays them out: x 0..7 left to right, y 0..7
 * bottom to top.
 */
public class ViewHarness {

    public final ChessClientGUIView view;

    public ViewHarness() {
        this(ChessClientGUIView::new);
    }

    /** With a view of the test's own making, such as one that notes what the client tells it. */
    public ViewHarness(Function<ChessClientGUIApp, ChessClientGUIView> make) {
        // The view is built and shown on the event thread, as Swing requires.
        view = onEdt(() -> {
            ChessClientGUIApp app = ChessClientGUIApp.getApplication();
            ChessClientGUIView v = make.apply(app);
            app.show(v);
            return v;
        });
    }

    public static <T> T onEdt(Callable<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            // Run directly on the event thread, since invokeAndWait from it throws.
            if (SwingUtilities.isEventDispatchThread()) {
                return task.call();
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    // Checked exceptions come out wrapped in RuntimeException, so waitFor treats
                    // them as not ready yet.
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T find(String name) {
        return (T) onEdt(() -> find(view.getComponent(), name));
    }

    /**
     * Depth first; the first component with the name wins, and null means none.
     */
    private static Component find(Component c, String name) {
        if (name.equals(c.getName())) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The board's squares, once the board is laid out in the window. */
    private JPanel square(int x, int y) {
        // The square grid is the first child of boardPanel.
        Container board = (Container) ((Container) find("boardPanel")).getComponent(0);
        // Before layout, squares have no size. The exception makes waitFor try again.
        if (board.getWidth() == 0) {
            throw new IllegalStateException("the board is not laid out");
        }
        // Grid row 0 is the top, so y is flipped: (4,0) is component 7 * 8 + 4 = 60.
        return (JPanel) board.getComponent((7 - y) * 8 + x);
    }

    public void click(int x, int y) {
        onEdt(() -> {
            JPanel p = square(x, y);
            // A single click at the square's corner, delivered on the event thread at once.
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
    }

    /** Clicks the piece, then its target. */
    public void move(int x1, int y1, int x2, int y2) {
        click(x1, y1);
        click(x2, y2);
    }

    /** The image shown on the square, e.g. "PawnWhite", or "" for an empty square. */
    public String pieceAt(int x, int y) {
        return onEdt(() -> {
            JPanel p = square(x, y);
            if (p.getComponentCount() == 0) {
                return "";
            }
            String url = ((ImageIcon) ((JLabel) p.getComponent(0)).getIcon()).getDescription();
            // ".../KingBlack.png" gives "KingBlack".
            return url.substring(url.lastIndexOf('/') + 1, url.length() - ".png".length());
        });
    }

    public String console() {
        return onEdt(() -> ((JTextArea) find("txtConsole")).getText());
    }

    public Object movesCell(int row, int col) {
        return onEdt(() -> ((JTable) find("tblMoves")).getValueAt(row, col));
    }

    /** How many captured pieces the side column's slot shows. */
    public int eatenInSlot(int slot) {
        return onEdt(() -> ((Container) ((Container) find("pnl")).getComponent(slot)).getComponentCount());
    }

    /** Waits for a frame's effect; the client's thread may be changing the view meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 tries 50 ms apart, about 5 s in all.
        for (int i = 0; i < 100; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException stillChanging) {
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /**
     * Presses the first button of the option dialog that shows, once one does; with a text, types
     * it into the dialog's input field first.
     */
    public static void answerDialog(String text) throws Exception {
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Swing's option pane names its buttons this way; the first one found in the tree
                // is pressed.
                Component button = w instanceof JDialog && w.isShowing() ? find(w, "OptionPane.button") : null;
                if (button != null) {
                    if (text != null) {
                        ((JTextField) find(w, "OptionPane.textField")).setText(text);
                    }
                    ((AbstractButton) button).doClick();
                    return true;
                }
            }
            return false;
        }));
    }

    public void close() {
        onEdt(() -> {
            view.getFrame().dispose();
            return null;
        });
    }
}
