/*
 * Stand-in for the chess server, which is not part of this project: a plain server on this
 * machine that lets two clients name themselves, find each other, play, chat, resign and agree a
 * draw. It builds and reads every frame with the client's own Protocol. Start it after the build:
 *
 *     java -cp target/classes stubs/ChessServer.java
 */

import chess.client.comm.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChessServer {

    private static final String[] TYPES = {"ERROR", "MOVE", "MSG", "PAIR", "CLIENT_LIST", "NAME", "COLOR",
        "INVITE", "RESIGN", "DRAW_OFFER", "MUST_CHAT", "HEART_BEAT", "NAME_OK"};

    /** Named connections by name; all state is guarded by the ChessServer class. */
    private static final Map<String, Player> players = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        new Thread(ChessServer::acceptHeartBeats).start();
        try (ServerSocket server = new ServerSocket(Protocol.MAIN_PORT)) {
            System.out.println("Chess server stand-in on port " + Protocol.MAIN_PORT);
            while (true) {
                new Player(server.accept()).start();
            }
        }
    }

    private static void acceptHeartBeats() {
        try (ServerSocket server = new ServerSocket(Protocol.HEART_BEAT_PORT)) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> {
                    try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                        byte[] frame = new byte[Protocol.PACKET_SIZE];
                        while (true) {
                            in.readFully(frame);
                            System.out.println("heartbeat from " + Protocol.readClientFrom(body(frame)));
                        }
                    } catch (IOException ex) {
                    }
                }).start();
            }
        } catch (IOException ex) {
            System.out.println("No heartbeats: " + ex.getMessage());
        }
    }

    /** The frame without its type byte, as Protocol's readers take it. */
    private static byte[] body(byte[] frame) {
        return Arrays.copyOfRange(frame, 1, frame.length);
    }

    private static byte[] frame(int type, String from, String to, String extra) {
        return Protocol.createPacket(type, from, to, extra, 0, 0, 0, 0);
    }

    private static void sendClientList() {
        byte[] list = Protocol.createPacketClientList(players.keySet().toArray(new String[0]));
        for (Player p : players.values()) {
            p.send(list);
        }
    }

    private static class Player extends Thread {

        private final Socket socket;
        private OutputStream out;
        private String name = "";
        private Player opponent;
        /** True once this player has chatted since the game began or since its own last move. */
        private boolean chatted;

        Player(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                out = socket.getOutputStream();
                byte[] frame = new byte[Protocol.PACKET_SIZE];
                while (true) {
                    in.readFully(frame);
                    synchronized (ChessServer.class) {
                        handle(Protocol.readMsgType(frame), body(frame));
                    }
                }
            } catch (IOException ex) {
            }
            synchronized (ChessServer.class) {
                leave();
            }
        }

        /** Frees the name, ends the game and tells the others. */
        private void leave() {
            System.out.println((name.isEmpty() ? "a client" : name) + " left");
            players.remove(name, this);
            endGame();
            sendClientList();
            name = "";
        }

        private void handle(int type, byte[] data) {
            String to = Protocol.readClientTo(data);
            String extra = Protocol.readExtraMessage(data);
            System.out.println(Protocol.readClientFrom(data) + ": " + (type >= 0 && type < TYPES.length ? TYPES[type] : type)
                    + (to.isEmpty() ? "" : " to " + to) + (extra.isEmpty() ? "" : " '" + extra + "'"));
            if (type == Protocol.MSG_TYPE_NAME) {
                rename(Protocol.readClientFrom(data));
            } else if (type == Protocol.MSG_TYPE_INVITE) {
                invite(players.get(to), to);
            } else if (type == Protocol.MSG_TYPE_MSG && extra.equals("closeconnection")) {
                // the client's goodbye: the opponent is told, and the player leaves at once
                if (opponent != null) {
                    relay(type, extra, Protocol.readMoves(data));
                }
                leave();
            } else if (type == Protocol.MSG_TYPE_MOVE || type == Protocol.MSG_TYPE_MSG
                    || type == Protocol.MSG_TYPE_RESIGN || type == Protocol.MSG_TYPE_DRAW_OFFER) {
                if (opponent == null) {
                    send(frame(Protocol.MSG_TYPE_ERROR, "", "", "You are not in a game"));
                } else {
                    relay(type, extra, Protocol.readMoves(data));
                }
            }
        }

        private void rename(String newName) {
            Player holder = players.get(newName);
            if (holder != null && holder != this) {
                send(frame(Protocol.MSG_TYPE_ERROR, "", "", "The name " + newName + " is taken"));
                return;
            }
            players.remove(name, this);
            name = newName;
            players.put(name, this);
            send(frame(Protocol.MSG_TYPE_NAME_OK, "", name, ""));
            sendClientList();
        }

        private void invite(Player invitee, String to) {
            String why = invitee == null ? "There is no player named " + to
                    : invitee == this ? "You cannot invite yourself"
                    : invitee.opponent != null ? to + " is playing"
                    : opponent != null ? "You are playing" : null;
            if (why != null) {
                send(frame(Protocol.MSG_TYPE_ERROR, "", "", why));
                return;
            }
            opponent = invitee;
            invitee.opponent = this;
            chatted = false;
            invitee.chatted = false;
            send(frame(Protocol.MSG_TYPE_COLOR, "", invitee.name, "white"));
            invitee.send(frame(Protocol.MSG_TYPE_COLOR, "", name, "black"));
        }

        /** Passes a game frame on to the opponent; the sender's name goes in both name fields. */
        private void relay(int type, String extra, byte[] moves) {
            opponent.send(Protocol.createPacket(type, name, name, extra, moves));
            if (type == Protocol.MSG_TYPE_MOVE) {
                if (!chatted) {
                    send(frame(Protocol.MSG_TYPE_MUST_CHAT, "", "", ""));
                }
                chatted = false;
            } else if (type == Protocol.MSG_TYPE_MSG) {
                chatted = true;
            }
            if (type == Protocol.MSG_TYPE_RESIGN || type == Protocol.MSG_TYPE_DRAW_OFFER && extra.equals("yes")) {
                endGame();
            }
        }

        private void endGame() {
            if (opponent != null) {
                opponent.opponent = null;
                opponent = null;
            }
        }

        private void send(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException ex) {
            }
        }
    }
}
