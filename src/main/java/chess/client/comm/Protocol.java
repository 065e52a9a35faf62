/*
 * Builds and parses the fixed-size byte frames exchanged with the chess server. Every frame starts
 * with one type byte. An ordinary frame then holds a 32-byte sender name, a 32-byte receiver name,
 * a 128-byte text field and four move bytes, while a client-list frame holds 1024 bytes of names
 * separated by "*". The create methods return whole frames, type byte included. The read methods
 * other than readMsgType expect the frame with its type byte already removed, so their offsets
 * start at zero.
 */
package chess.client.comm;

public class Protocol {

    public static final int MAIN_PORT = 45000;
    public static final int HEART_BEAT_PORT = 45001;
    public static final int MSG_TYPE_ERROR = 0;
    public static final int MSG_TYPE_MOVE = 1;
    public static final int MSG_TYPE_MSG = 2;
    public static final int MSG_TYPE_PAIR = 3;
    public static final int MSG_TYPE_CLIENT_LIST = 4;
    public static final int MSG_TYPE_NAME = 5;
    public static final int MSG_TYPE_COLOR = 6;
    public static final int MSG_TYPE_INVITE = 7;
    public static final int MSG_TYPE_RESIGN = 8;
    public static final int MSG_TYPE_DRAW_OFFER = 9;
    public static final int MSG_TYPE_MUST_CHAT = 10;
    public static final int MSG_TYPE_HEART_BEAT = 11;
    public static final int MSG_TYPE_NAME_OK = 12;
    private static final int MSG_TYPE_BYTES = 1;
    private static final int FROM_CLIENT_BYTES = 32;
    private static final int TO_CLIENT_BYTES = 32;
    private static final int EXTRA_MSG_BYTES = 128;
    private static final int MOVES_BYTES = 4;
    /**
     * 1 + 32 + 32 + 128 + 4 = 197 bytes; in a whole frame the sender starts at 1, the receiver at
     * 33, the text at 65 and the moves at 193.
     */
    public static final int PACKET_SIZE = MSG_TYPE_BYTES + FROM_CLIENT_BYTES + TO_CLIENT_BYTES + EXTRA_MSG_BYTES + MOVES_BYTES;
    /**
     * 1025 bytes: the type byte plus 1024 bytes of list text.
     */
    public static final int CLIENT_LIST_SIZE = MSG_TYPE_BYTES + 1024;

    /**
     * Strings are encoded with the platform default charset, and each coordinate is narrowed to
     * one byte; a move from (4,1) to (4,3) puts the bytes 4, 1, 4, 3 at offsets 193 to 196.
     */
    public static byte[] createPacket(int msg_type_int, String from_client_s, String to_client_s, String extra_msg_s, int x1, int y1, int x2, int y2) {
        byte[] data = new byte[PACKET_SIZE];

        byte[] msg_type_b = new byte[MSG_TYPE_BYTES];
        msg_type_b[0] = (byte) msg_type_int;
        // Each string is cut to its field (32, 32, 128 bytes), and the unused part of a field stays
        // zero.
        byte[] from_client_b = from_client_s.getBytes();
        byte[] to_client_b = to_client_s.getBytes();
        byte[] extra_msg_b = extra_msg_s.getBytes();
        byte[] moves_b = new byte[MOVES_BYTES];
        moves_b[0] = (byte) x1;
        moves_b[1] = (byte) y1;
        moves_b[2] = (byte) x2;
        moves_b[3] = (byte) y2;
        System.arraycopy(msg_type_b, 0, data, 0, msg_type_b.length);
        System.arraycopy(from_client_b, 0, data, MSG_TYPE_BYTES, Math.min(from_client_b.length, FROM_CLIENT_BYTES));
        System.arraycopy(to_client_b, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES, Math.min(to_client_b.length, TO_CLIENT_BYTES));
        System.arraycopy(extra_msg_b, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES + TO_CLIENT_BYTES, Math.min(extra_msg_b.length, EXTRA_MSG_BYTES));
        System.arraycopy(moves_b, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES + TO_CLIENT_BYTES + EXTRA_MSG_BYTES, moves_b.length);

        return data;
    }

    /**
     * Same layout as the overload above, except that the move bytes come from the given array and
     * are copied from offset 193.
     */
    public static byte[] createPacket(int msg_type_int, String from_client_s, String to_client_s, String extra_msg_s, byte[] moves) {
        byte[] data = new byte[PACKET_SIZE];

        byte[] msg_type_b = new byte[MSG_TYPE_BYTES];
        msg_type_b[0] = (byte) msg_type_int;
        byte[] from_client_b = from_client_s.getBytes();
        byte[] to_client_b = to_client_s.getBytes();
        byte[] extra_msg_b = extra_msg_s.getBytes();

        System.arraycopy(msg_type_b, 0, data, 0, msg_type_b.length);
        System.arraycopy(from_client_b, 0, data, MSG_TYPE_BYTES, from_client_b.length);
        System.arraycopy(to_client_b, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES, to_client_b.length);
        System.arraycopy(extra_msg_b, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES + TO_CLIENT_BYTES, extra_msg_b.length);
        System.arraycopy(moves, 0, data, MSG_TYPE_BYTES + FROM_CLIENT_BYTES + TO_CLIENT_BYTES + EXTRA_MSG_BYTES, moves.length);

        return data;
    }

    /**
     * Each name is followed by "*", so {"a","b"} becomes "a*b*" from offset 1, and the rest of the
     * 1024 bytes stays zero.
     */
    public static byte[] createPacketClientList(String[] clientList) {
        byte[] data = new byte[CLIENT_LIST_SIZE];

        StringBuilder sb = new StringBuilder();
        for (String c : clientList) {
            sb.append(c);
            sb.append("*");
        }
        byte[] list_b = sb.toString().getBytes();
        byte[] msg_type_b = new byte[MSG_TYPE_BYTES];
        msg_type_b[0] = MSG_TYPE_CLIENT_LIST;
        System.arraycopy(msg_type_b, 0, data, 0, msg_type_b.length);
        System.arraycopy(list_b, 0, data, msg_type_b.length, list_b.length);
        return data;
    }

    /**
     * Expects the 1024 bytes that follow the type byte. With limit -1 trailing empty strings are
     * kept, so the zero padding after the last "*" comes back as a final element: "a*b*" plus
     * padding gives "a", "b" and a run of zero characters, which the caller trims.
     */
    public static String[] readClientList(byte[] data) {
        byte[] list_b = new byte[CLIENT_LIST_SIZE - 1];
        System.arraycopy(data, 0, list_b, 0, list_b.length);
        String list_s = new String(list_b);
        String[] list = list_s.split("\\*", -1);
        return list;
    }

    /**
     * The byte is widened with its sign, which leaves the type codes 0 to 12 unchanged.
     */
    public static int readMsgType(byte[] data) {
        return data[0];
    }

    public static String readClientFrom(byte[] data) {
        if (!check(data)) {
            return null;
        }
        byte[] client_b = new byte[FROM_CLIENT_BYTES];
        System.arraycopy(data, 0, client_b, 0, FROM_CLIENT_BYTES);
        // trim removes the zero padding, because it strips every leading and trailing character up
        // to the space, and it also strips spaces around the name itself.
        return new String(client_b).trim();
    }

    public static String readClientTo(byte[] data) {
        if (!check(data)) {
            return null;
        }
        byte[] client_b = new byte[TO_CLIENT_BYTES];
        System.arraycopy(data, FROM_CLIENT_BYTES, client_b, 0, TO_CLIENT_BYTES);
        return new String(client_b).trim();
    }

    public static String readExtraMessage(byte[] data) {
        if (!check(data)) {
            return null;
        }
        byte[] msg_b = new byte[EXTRA_MSG_BYTES];
        System.arraycopy(data, FROM_CLIENT_BYTES + TO_CLIENT_BYTES, msg_b, 0, EXTRA_MSG_BYTES);
        return new String(msg_b).trim();
    }

    public static byte[] readMoves(byte[] data) {
        if (!check(data)) {
            return null;
        }
        byte[] moves_b = new byte[MOVES_BYTES];
        System.arraycopy(data, FROM_CLIENT_BYTES + TO_CLIENT_BYTES + EXTRA_MSG_BYTES, moves_b, 0, MOVES_BYTES);
        return moves_b;
    }

    /**
     * The read methods need exactly 196 bytes, the frame minus its type byte; any other length
     * prints a notice and makes them return null.
     */
    private static boolean check(byte[] data) {
        if (data.length != PACKET_SIZE - MSG_TYPE_BYTES) {
            System.out.println("Invalid packet size");
            return false;
        }
        return true;
    }
}
