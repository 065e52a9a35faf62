/*
 * Starts a heartbeat client against a server on a free port and checks that the first thing it
 * sends is one whole heartbeat frame carrying the given name.
 */
package chess.client.comm;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HeartBeatClientTest {

    @Test
    public void sendsHeartBeatFramesWithItsName() throws Exception {
        // Port 0 lets the system pick a free port, so the fixed heartbeat port is not needed.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(5000);
            new HeartBeatClient("localhost", server.getLocalPort(), "alice").start();
            try (Socket s = server.accept()) {
                byte[] frame = new byte[Protocol.PACKET_SIZE];
                new DataInputStream(s.getInputStream()).readFully(frame);
                assertEquals(Protocol.MSG_TYPE_HEART_BEAT, Protocol.readMsgType(frame));
                // The read helper takes the frame without its type byte.
                assertEquals("alice", Protocol.readClientFrom(Arrays.copyOfRange(frame, 1, frame.length)));
            }
        }
    }
}
