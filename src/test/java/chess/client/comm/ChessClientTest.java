/*
 * Runs the real view and its ChessClient against a server socket that the test opens on the
 * client's fixed main port, then plays the server by hand. Frames the client sends are read whole
 * and their type is checked, and frames written back steer the client. Each test gets a fresh
 * connection from connect, and close releases view, peer and server so the next test can bind the
 * port again. Waits poll the view, because the client's reader thread changes it while the test
 * runs.
 */
package chess.client.comm;

import chess.client.gui.ChessClientGUIApp;
import chess.client.gui.ChessClientGUIView;
import chess.client.gui.ViewHarness;

import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static chess.client.gui.ViewHarness.onEdt;
import static chess.client.gui.ViewHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The view and its ChessClient against the test's own server socket on the client's port.
 */
public class ChessClientTest {

    /**
     * Listens on all addresses of the client's main port, so every view built here connects to it,
     * including a second view in the window-closing test.
     */
    private ServerSocket server;
    /**
     * The client's current connection; it is replaced when a test makes the client reconnect.
     */
    private Socket peer;
    private DataInputStream in;
    private ViewHarness h;
    /** What the client has told the view of its connection, in order. */
    private final List<String> states = Collections.synchronizedList(new ArrayList<>());

    /**
     * setReuseAddress has effect only before bind, hence the unbound constructor; it lets the port
     * be bound again right after the previous test closed it. The harness is built before accept
     * because building the view is what makes the client connect, and the five-second timeouts
     * turn a missing connection or frame into a failure instead of a hang.
     */
    @Before
    public void connect() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(Protocol.MAIN_PORT));
        server.setSoTimeout(5000);
        // The subclass notes each state before passing it on, so tests can count how often the
        // client reported a change.
        h = new ViewHarness(app -> new ChessClientGUIView(app) {
            @Override
            public void updateConnectionState(String newState) {
                states.add(newState);
                super.updateConnectionState(newState);
            }
        });
        peer = server.accept();
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
    }

    @After
    public void close() throws IOException {
        h.close();
        peer.close();
        server.close();
    }

    /** The next frame from the client, without its type byte; the type is checked. */
    private byte[] receive(int type) throws IOException {
        // readFully blocks until a whole frame has arrived, however the bytes were split, or fails
        // at the timeout. The copy drops byte 0, which is the form the Protocol read helpers take
        // in these tests.
        byte[] frame = new byte[Protocol.PACKET_SIZE];
        in.readFully(frame);
        assertEquals(type, Protocol.readMsgType(frame));
        return Arrays.copyOfRange(frame, 1, frame.length);
    }

    private void send(int type, String to, String extra) throws IOException {
        // The sender is empty and the move values are zero; tests pass the opponent's name as the
        // middle argument, which the client shows before chat text and selects in the list.
        send(Protocol.createPacket(type, "", to, extra, 0, 0, 0, 0));
    }

    private void send(byte[] frame) throws IOException {
        send(peer, frame);
    }

    /**
     * Flushed at once, so each part of a split frame has left before the test pauses.
     */
    private static void send(Socket to, byte[] frame) throws IOException {
        to.getOutputStream().write(frame);
        to.getOutputStream().flush();
    }

    private void type(String field, String text) {
        // Fields and buttons are touched only on the event thread, as Swing requires.
        onEdt(() -> {
            h.<JTextField>find(field).setText(text);
            return null;
        });
    }

    private void click(String button) {
        onEdt(() -> {
            h.<AbstractButton>find(button).doClick();
            return null;
        });
    }

    private boolean enabled(String name) {
        return onEdt(() -> h.find(name).isEnabled());
    }

    /** The reader threads of every client now running. */
    private static List<Thread> readers() {
        // ChessClient runs as a Thread, so its readers can be found among all live threads; tests
        // take this snapshot before an action and join the threads afterwards, so their last state
        // reports are in.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof ChessClient).collect(Collectors.toList());
    }

    private void waitForConsole(String line) throws Exception {
        // The added newline requires the text to end a console line.
        waitFor(() -> h.console().contains(line + "\n"));
    }

    /**
     * The list must contain the name, because the wait expects one entry fewer to be shown: for
     * alice and bob, only bob is listed. The disabled update button marks that NAME_OK was taken.
     */
    private void nameAs(String name, String... list) throws Exception {
        type("txtClientName", name);
        click("btnUpdateName");
        assertEquals(name, Protocol.readClientFrom(receive(Protocol.MSG_TYPE_NAME)));
        send(Protocol.MSG_TYPE_NAME_OK, "", "");
        send(Protocol.createPacketClientList(list));
        waitFor(() -> !enabled("btnUpdateName") && onEdt(() -> h.<JList>find("lstClients").getModel().getSize() == list.length - 1));
    }

    private void startGameAsBlackAgainstBob() throws Exception {
        nameAs("alice", "alice", "bob");
        // With the text black, alice plays Black, so her king is drawn at (4, 0) and White's at
        // the top; the disabled list marks a running game.
        send(Protocol.MSG_TYPE_COLOR, "bob", "black");
        waitFor(() -> h.pieceAt(4, 0).equals("KingBlack") && !enabled("lstClients"));
    }

    @Test
    public void nameRefusedThenAcceptedOpensTheLobby() throws Exception {
        // An error frame's text appears as a console line, and the name stays editable while
        // invitations stay off.
        type("txtClientName", "alice");
        click("btnUpdateName");
        receive(Protocol.MSG_TYPE_NAME);
        send(Protocol.MSG_TYPE_ERROR, "", "The name alice is taken");
        waitForConsole("The name alice is taken");
        assertTrue(enabled("btnUpdateName"));
        assertFalse(enabled("btnInvite"));

        // The client drops its own name from the shown list and keeps the other names in order.
        nameAs("alice", "bob", "alice", "carol");
        assertTrue(enabled("btnInvite"));
        assertEquals("[bob, carol]", onEdt(() -> h.<JList>find("lstClients").getModel().toString()));
    }

    @Test
    public void aListFrameThatArrivesInTwoPartsIsReadWhole() throws Exception {
        nameAs("alice", "alice");
        byte[] list = Protocol.createPacketClientList(new String[]{"alice", "bob", "carol"});
        // Eight bytes, then a pause, so the client's read very likely returns the partial frame
        // alone; the later chat shows only if the reader waits for the rest and stays aligned on
        // frame boundaries.
        send(Arrays.copyOfRange(list, 0, 8));
        Thread.sleep(200);
        send(Arrays.copyOfRange(list, 8, list.length));
        send(Protocol.MSG_TYPE_MSG, "bob", "after the list");
        waitForConsole("bob: after the list");
        assertEquals("[bob, carol]", onEdt(() -> h.<JList>find("lstClients").getModel().toString()));
    }

    @Test
    public void colorFrameStartsTheGameAndMovesGoBothWays() throws Exception {
        startGameAsBlackAgainstBob();
        assertEquals("bob", onEdt(() -> h.<JList>find("lstClients").getSelectedValue()));
        assertEquals("KingWhite", h.pieceAt(4, 7));

        // These are White's own coordinates: rows 1 and 3 mirror to 6 and 4 on Black's board, so
        // the white pawn shows at (4, 4).
        send(Protocol.createPacket(Protocol.MSG_TYPE_MOVE, "bob", "alice", "", 4, 1, 4, 3));
        waitFor(() -> h.pieceAt(4, 4).equals("PawnWhite"));

        h.move(4, 1, 4, 3);
        // The outgoing move names bob as receiver and keeps alice's own, unmirrored coordinates.
        byte[] move = receive(Protocol.MSG_TYPE_MOVE);
        assertEquals("bob", Protocol.readClientTo(move));
        assertArrayEquals(new byte[]{4, 1, 4, 3}, Protocol.readMoves(move));
    }

    @Test
    public void chatGoesOutAndComesIn() throws Exception {
        startGameAsBlackAgainstBob();
        type("txtMsg", "hello");
        click("btnSend");
        assertEquals("hello", Protocol.readExtraMessage(receive(Protocol.MSG_TYPE_MSG)));
        // longer than the 128-byte field: cut to it, and the move bytes stay as they were
        String longer = "0123456789".repeat(15);
        type("txtMsg", longer);
        click("btnSend");
        byte[] chat = receive(Protocol.MSG_TYPE_MSG);
        assertEquals(longer.substring(0, 128), Protocol.readExtraMessage(chat));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Protocol.readMoves(chat));

        // An incoming chat is shown as the name, a colon and the text.
        send(Protocol.MSG_TYPE_MSG, "bob", "hi");
        waitForConsole("bob: hi");
    }

    @Test
    public void mustChatBlocksMovesUntilAMessageIsSent() throws Exception {
        startGameAsBlackAgainstBob();
        send(Protocol.createPacket(Protocol.MSG_TYPE_MOVE, "bob", "alice", "", 4, 1, 4, 3));
        send(Protocol.MSG_TYPE_MUST_CHAT, "", "");
        // frames are handled in turn, so this one shows once MUST_CHAT is through
        send(Protocol.MSG_TYPE_ERROR, "", "handled");
        waitForConsole("handled");
        // The notice was written when MUST_CHAT was handled, before any move was tried.
        assertTrue(h.console().contains("Cannot play. Must chat!\n"));
        // This move is refused: the pawn stays on (4, 1), and the next frame the client sends must
        // be the chat, not a move.
        h.move(4, 1, 4, 3);
        assertEquals("PawnBlack", h.pieceAt(4, 1));

        type("txtMsg", "sorry");
        click("btnSend");
        // Waiting for the chat frame ensures the send was handled before the second try.
        receive(Protocol.MSG_TYPE_MSG);
        h.move(4, 1, 4, 3);
        assertEquals("PawnBlack", h.pieceAt(4, 3));
        receive(Protocol.MSG_TYPE_MOVE);
    }

    @Test
    public void resignAndAcceptedDrawFreeTheList() throws Exception {
        startGameAsBlackAgainstBob();
        click("btnResign");
        receive(Protocol.MSG_TYPE_RESIGN);
        // The list is enabled again by the time the RESIGN frame arrives, with no answer from the
        // server.
        assertTrue(enabled("lstClients"));

        // A second colour frame starts a new game against bob, and a draw offer answered yes ends
        // it.
        send(Protocol.MSG_TYPE_COLOR, "bob", "white");
        waitFor(() -> !enabled("lstClients"));
        send(Protocol.MSG_TYPE_DRAW_OFFER, "bob", "yes");
        waitForConsole("Draw offer accepted");
        waitFor(() -> enabled("lstClients"));
    }

    @Test
    public void changeServerIPReconnectsAndSendsTheNameAgain() throws Exception {
        nameAs("alice", "alice", "bob");
        List<Thread> readers = readers();
        // Cleared after naming, so only the reconnection's states are counted.
        states.clear();
        // localhost still reaches the test's server, which listens on all addresses; before
        // leaving, the old connection gets a chat frame whose text is closeconnection.
        changeServerIPTo("localhost");
        assertEquals("closeconnection", Protocol.readExtraMessage(receive(Protocol.MSG_TYPE_MSG)));

        acceptTheNewConnection();
        assertEquals("alice", Protocol.readClientFrom(receive(Protocol.MSG_TYPE_NAME)));
        // Joining the old readers lets a late state report arrive before the check, which expects
        // exactly one Disconnected and then one Connected.
        for (Thread oldReader : readers) {
            oldReader.join(5000);
        }
        assertEquals("[Disconnected, Connected]", states.toString());
    }

    @Test
    public void changeServerIPBeforeANameReconnectsWithoutAGoodbyeAndBeatsToTheNewAddress() throws Exception {
        // another address of this machine, where only the test listens for heartbeats
        InetAddress address = InetAddress.getByName("127.0.0.2");
        // Only the heartbeat port is bound to this address; the main server, which listens on all
        // addresses, still takes the client's new connection to it.
        try (ServerSocket heartbeats = new ServerSocket(Protocol.HEART_BEAT_PORT, 50, address)) {
            heartbeats.setSoTimeout(5000);
            changeServerIPTo(address.getHostAddress());
            // The old connection must end with no bytes at all, which shows that no goodbye frame
            // was sent while no name was set.
            acceptTheNewConnection();
            waitForConsole("Invalid name");
            nameAs("alice", "alice");
            // The heartbeat client follows the changed address: a connection arrives on this one,
            // and its first frame is a heartbeat.
            try (Socket beat = heartbeats.accept()) {
                byte[] frame = new byte[Protocol.PACKET_SIZE];
                new DataInputStream(beat.getInputStream()).readFully(frame);
                assertEquals(Protocol.MSG_TYPE_HEART_BEAT, Protocol.readMsgType(frame));
            }
        }
    }

    /** File > Change server IP, answered with the address. */
    private void changeServerIPTo(String address) throws Exception {
        // The click goes through invokeLater, not onEdt, because the menu action opens a modal
        // input dialog and a blocking call would wait until the dialog closed; answerDialog
        // presses it from the test thread.
        SwingUtilities.invokeLater(() -> h.view.getMenuBar().getMenu(0).getItem(0).doClick());
        ViewHarness.answerDialog(address);
        ViewHarness.answerDialog(null); // the notice
    }

    /** Once the client has closed the old connection, as the server sees it end. */
    private void acceptTheNewConnection() throws IOException {
        // read returns -1 only at end of stream, so the client has closed the old socket and sent
        // nothing more on it.
        assertEquals(-1, in.read());
        peer.close();
        // The server must still be open, because the client connects to it again after the change.
        peer = server.accept();
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
    }

    @Test
    public void aConnectionResetByTheServerDisconnectsOnce() throws Exception {
        nameAs("alice", "alice");
        List<Thread> readers = readers();
        states.clear();
        // A linger time of zero makes close reset the connection instead of ending it normally, so
        // the client's reader meets a reset rather than end of stream.
        peer.setSoLinger(true, 0);
        peer.close();
        for (Thread reader : readers) {
            reader.join(5000);
        }
        // Exactly one Disconnected, counted after the reader threads have ended.
        assertEquals("[Disconnected]", states.toString());
    }

    @Test
    public void withNoServerTheLabelStaysDisconnectedAndTheReaderEndsQuietly() throws Exception {
        // With the server closed, nothing listens on the main port, so the new view's client
        // cannot connect.
        server.close();
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that escapes a thread without its own handler lands in this list; finally
        // restores the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        // The snapshot is taken before the new view exists, so the loop joins only the lone view's
        // reader, compared by identity.
        List<Thread> running = readers();
        ViewHarness lone = new ViewHarness();
        try {
            for (Thread reader : readers()) {
                if (running.stream().noneMatch(r -> r == reader)) {
                    reader.join(5000);
                }
            }
            assertEquals("Disconnected", onEdt(() -> lone.<JLabel>find("lblConnectionState").getText()));
            assertEquals("[]", uncaught.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            lone.close();
        }
    }

    @Test
    public void closingTheWindowSaysGoodbyeAndFreesTheOpponentsList() throws Exception {
        ViewHarness bob = new ViewHarness();
        // Closing the window would otherwise exit the application and the test run; an exit
        // listener whose canExit returns false vetoes the exit.
        Application.ExitListener stayOpen = new Application.ExitListener() {
            public boolean canExit(EventObject e) {
                return false;
            }

            public void willExit(EventObject e) {
            }
        };
        ChessClientGUIApp.getApplication().addExitListener(stayOpen);
        // bob's view connected when it was built, and its connection waits in the backlog until
        // this accept.
        try (Socket bobPeer = server.accept()) {
            startGameAsBlackAgainstBob();
            // bob's client gets a list holding alice and a colour frame that makes him White
            // against her, which disables his list.
            send(bobPeer, Protocol.createPacketClientList(new String[]{"alice"}));
            send(bobPeer, Protocol.createPacket(Protocol.MSG_TYPE_COLOR, "", "alice", "white", 0, 0, 0, 0));
            waitFor(() -> !onEdt(() -> bob.find("lstClients").isEnabled()));

            onEdt(() -> {
                // A real closing event, as from the title bar, dispatched on the event thread.
                h.view.getFrame().dispatchEvent(new WindowEvent(h.view.getFrame(), WindowEvent.WINDOW_CLOSING));
                return null;
            });
            String goodbye = Protocol.readExtraMessage(receive(Protocol.MSG_TYPE_MSG));
            // passed on as the server relays chat
            send(bobPeer, Protocol.createPacket(Protocol.MSG_TYPE_MSG, "alice", "alice", goodbye, 0, 0, 0, 0));
            // bob's list is enabled again once alice's goodbye reaches him, which ends the game on
            // his side.
            waitFor(() -> onEdt(() -> bob.find("lstClients").isEnabled()));
        } finally {
            ChessClientGUIApp.getApplication().removeExitListener(stayOpen);
            bob.close();
        }
    }
}
