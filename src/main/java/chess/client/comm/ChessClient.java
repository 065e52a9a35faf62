package chess.client.comm;

import chess.client.gui.ChessClientGUIView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Reader thread for one server connection. run() decodes incoming frames and hands them to the
 * GUI, while the send methods write frames from whichever thread calls them.
 */
public class ChessClient extends Thread {

    private String clientName;
    private String ip;
    private int port;
    private Socket socket;
    private InputStream is;
    private OutputStream os;
    private volatile boolean run;
    private byte[] in;
    private ChessClientGUIView gui;

    /**
     * The socket is opened here, so construction blocks until the connect succeeds or fails. If it
     * fails, the streams stay null, which closeConnection checks for, the label is not set to
     * Connected and run() ends at once.
     */
    public ChessClient(String ip, int port, ChessClientGUIView gui) {
        this.ip = ip;
        this.port = port;
        this.gui = gui;

        try {
            socket = new Socket(ip, port);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            gui.updateConnectionState("Connected");
        } catch (UnknownHostException ex) {
        } catch (IOException ex) {
        }
    }

    @Override
    public void run() {
        // Every frame starts with one type byte. A client-list frame has CLIENT_LIST_SIZE bytes in
        // all and every other frame PACKET_SIZE, so the rest is read into a buffer one byte
        // shorter than the frame, and readNBytes waits until the whole rest has arrived.
        int readBytes = 0;
        run = is != null;
        while (run) {
            try {
                // Read the message type
                in = new byte[1];
                // A result of -1 means the server closed the stream, which ends the loop.
                readBytes = is.read(in, 0, 1);
                if (readBytes != -1) {
                    int msg_type = Protocol.readMsgType(in);
                    if (msg_type == Protocol.MSG_TYPE_CLIENT_LIST) {
                        in = new byte[Protocol.CLIENT_LIST_SIZE - 1];
                        readBytes = is.readNBytes(in, 0, Protocol.CLIENT_LIST_SIZE - 1);
                        // Each list frame replaces the whole list.
                        gui.emptyClientList();
                        String[] client_list = Protocol.readClientList(in);
                        for (String client : client_list) {
                            // This client's own name is left out. trim also strips the zero
                            // padding that follows the last '*' separator.
                            if (!client.trim().equals(this.getClientName())) {
                                gui.addToClientsList(client.trim());
                            }
                        }

                    } else {
                        in = new byte[Protocol.PACKET_SIZE - 1];
                        // The remainder is 196 bytes: from (32), to (32), extra (128), moves (4).
                        readBytes = is.readNBytes(in, 0, Protocol.PACKET_SIZE - 1);

                        if (msg_type == Protocol.MSG_TYPE_MOVE) {
                            byte[] move = Protocol.readMoves(in);
                            gui.receivedNewMove(move[0], move[1], move[2], move[3]);
                        } else if (msg_type == Protocol.MSG_TYPE_ERROR) {
                            String err = Protocol.readExtraMessage(in);
                            gui.console(err);
                        } else if (msg_type == Protocol.MSG_TYPE_COLOR) {
                            String color = Protocol.readExtraMessage(in);
                            // In a color frame the to-client field carries the opponent's name.
                            String oponent = Protocol.readClientTo(in);
                            gui.initBoard(color);
                            gui.selectOpponentAndLockList(oponent);
                            gui.console("Opponent: " + oponent);
                        } else if (msg_type == Protocol.MSG_TYPE_MSG) {
                            // In a chat frame the sender's name is read from the to-client field.
                            String from_client = Protocol.readClientTo(in);
                            String msg = Protocol.readExtraMessage(in);
                            gui.console(from_client + ": " + msg);
                            // This is the same text closeConnection sends, so it frees the
                            // opponent list on this side.
                            if (msg.equals("closeconnection")) {
                                gui.unlockList();
                            }
                        } else if (msg_type == Protocol.MSG_TYPE_RESIGN) {
                            gui.console("You win! Opponent reisgned");
                            gui.unlockList();
                        } else if (msg_type == Protocol.MSG_TYPE_DRAW_OFFER) {
                            String extra_msg = Protocol.readExtraMessage(in);
                            // An empty extra field is an incoming offer; anything else is the
                            // reply to this client's own offer, and only "yes" acts on it.
                            if (extra_msg.isEmpty()) {
                                gui.offerDrawQuestion();
                            } else {
                                if (extra_msg.equals("yes")) {
                                    gui.console("Draw offer accepted");
                                    gui.unlockList();
                                }
                            }
                        } else if (msg_type == Protocol.MSG_TYPE_MUST_CHAT) {
                            gui.console("Cannot play. Must chat!");
                            gui.enableBoard(false);
                        } else if (msg_type == Protocol.MSG_TYPE_NAME_OK) {
                            // The heartbeat starts only after the server accepts the name, because
                            // it carries clientName; it goes to the same server address.
                            HeartBeatClient hb = new HeartBeatClient(ip, Protocol.HEART_BEAT_PORT, clientName);
                            hb.start();
                            gui.lockUpdateName();
                        }
                    }
                } else {
                    run = false;
                    closeConnection();
                }
            } catch (IOException ex) {
                // run is false once closeConnection has closed the socket on purpose
                if (run) {
                    closeConnection();
                }
            }
        }
    }

    public String getClientName() {
        return this.clientName;
    }

    public void sendMsg(String msg) {
        // The move bytes 1,2,3,4 are filler; this client never reads moves from chat frames.
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_MSG, getClientName(), "", msg, 1, 2, 3, 4);
        send(data);
    }

    public void sendMyName(String name) {
        // The name must be set before any other send, since every frame carries it as sender and
        // createPacket calls getBytes on it.
        this.clientName = name;
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_NAME, getClientName(), "", getClientName(), 1, 2, 3, 4);
        send(data);
    }

    public void sendMove(String toClient, int x1, int y1, int x2, int y2) {
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_MOVE, this.getClientName(), toClient, "", x1, y1, x2, y2);
        send(data);
    }

    public void sendInvite(String toClient) {
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_INVITE, this.getClientName(), toClient, "", 0, 0, 0, 0);
        send(data);
    }

    public void resign() {
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_RESIGN, this.getClientName(), "", "", 0, 0, 0, 0);
        send(data);
    }

    public void offerDraw() {
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_DRAW_OFFER, this.getClientName(), "", "", 0, 0, 0, 0);
        send(data);
    }

    public void sendDrawReponse(String response) {
        // A draw reply reuses the draw-offer type with a non-empty extra field, which matches how
        // run() tells offers from replies.
        byte[] data = Protocol.createPacket(Protocol.MSG_TYPE_DRAW_OFFER, this.getClientName(), "", response, 0, 0, 0, 0);
        send(data);
    }

    private void send(byte[] data) {
        try {
            os.write(data);
            os.flush();
        } catch (IOException ex) {
            // run is false once closeConnection has begun, so a failed goodbye does not call it again
            if (run) {
                closeConnection();
            }
        }
    }

    /**
     * Setting run to false lets the reader loop exit. The goodbye message is sent while os is
     * still open, and only once a name is set, since it carries the name; each stream is nulled
     * after closing, so a second call skips it.
     */
    public void closeConnection() {
        gui.updateConnectionState("Disconnected");
        run = false;
        if (this.socket != null && this.os != null && clientName != null) {
            sendMsg("closeconnection");
        }
        try {
            if (is != null) {
                is.close();
                is = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two clients are equal when their names are equal.
        ChessClient c = (ChessClient) o;
        return c.getClientName().equals(this.getClientName());
    }
}
