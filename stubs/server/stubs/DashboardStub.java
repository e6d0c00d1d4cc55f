package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the live dashboard, a server that commands the device and is not rebuilt here.
 * A plain WebSocket server on this machine: it accepts the SDK's connection, says it is ready,
 * prints and keeps each message it receives, and sends the messages it is given (send(), or one
 * line of standard input each when run by hand: java stubs.DashboardStub PORT).
 */
public class DashboardStub extends WebSocketServer {
    public static final String READY = "{\"type\":\"ready\"}";
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public final CountDownLatch started = new CountDownLatch(1);

    public DashboardStub(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("dashboard stand-in listening on ws://127.0.0.1:" + getPort() + "/");
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("connected: " + conn.getRemoteSocketAddress());
        conn.send(READY);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("received: " + (message.length() > 200 ? message.substring(0, 200) + "..." : message));
        received.add(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("closed: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception error) {
        System.out.println("error: " + error);
    }

    /** Sends a message to every connected SDK. */
    public void send(String message) {
        broadcast(message);
    }

    public static void main(String[] args) throws Exception {
        DashboardStub stub = new DashboardStub(Integer.parseInt(args[0]));
        stub.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            stub.send(line);
        }
        stub.stop();
    }
}
