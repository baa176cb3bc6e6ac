/*
 * Sends frames over one socket connection and reports its remote address; the enums name endpoint
 * roles and connection states.
 */
package app.ui;

import java.net.InetSocketAddress;

public interface WebSocketConnection {
    public enum Role {
        CLIENT, SERVER
    }

    public enum ReadyState {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
    }

    public void sendFrame(Frame frame);
    public InetSocketAddress getRemoteSocketAddress();
}
