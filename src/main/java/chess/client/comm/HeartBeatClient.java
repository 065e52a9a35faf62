/*
 * Opens one socket to the given host and port and, on its own thread, writes and flushes a
 * heartbeat frame carrying the client name every five seconds. A failed connect or write, or an
 * interrupt during the sleep, ends the thread, and the socket is then closed.
 */
package chess.client.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Tells the server at a fixed interval that this client is alive, until the connection fails.
 */
public class HeartBeatClient extends Thread {

    private static final long INTERVAL_MS = 5000;
    private String host;
    private int port;
    private String clientName;

    public HeartBeatClient(String host, int port, String clientName) {
        this.host = host;
        this.port = port;
        this.clientName = clientName;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(host, port)) {
            OutputStream os = socket.getOutputStream();
            while (true) {
                // Only the type and the sender name are filled in; the other text fields are empty
                // and all four move values are zero.
                os.write(Protocol.createPacket(Protocol.MSG_TYPE_HEART_BEAT, clientName, "", "", 0, 0, 0, 0));
                os.flush();
                Thread.sleep(INTERVAL_MS);
            }
        } catch (IOException | InterruptedException ex) {
        }
    }
}
