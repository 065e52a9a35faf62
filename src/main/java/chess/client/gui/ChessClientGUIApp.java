/*
 * Launches the client as a single-frame Swing Application Framework program whose startup shows
 * one ChessClientGUIView built with this application.
 */
package chess.client.gui;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class ChessClientGUIApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new ChessClientGUIView(this));
    }

    /**
     * Left empty, so the root window gets no extra setup.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    public static ChessClientGUIApp getApplication() {
        return Application.getInstance(ChessClientGUIApp.class);
    }

    public static void main(String[] args) {
        launch(ChessClientGUIApp.class, args);
    }
}
