/*
 * Integration tests run ConnectionManager against a real Faye server, a node process started once
 * for the class on a free local port. ConnectionManager reports what it sees as FayeMessage events
 * on the shared Otto bus. Each test instance queues these events, and next(type) waits for one
 * kind. ConnectionManager.INSTANCE is a singleton, so its client and queued messages carry over
 * between tests. That is why the methods run in name order and each test ends with distroyObj.
 * Recorder is a second, independent Faye client, or the manager's outer listener, and records what
 * it hears as strings.
 */
package com.briteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.briteren.model.FayeMessage;
import com.hippo.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import faye.FayeCallClientListener;
import faye.FayeClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test finds ConnectionManager without a client
public class ConnectionManagerTest {
    /**
     * Shared by every test in the class; started in startServer and destroyed in stopServer.
     */
    private static Process server;
    private static String url;
    /**
     * The bus may call onFayeMessage on a non-test thread, so a blocking queue lets the test wait
     * with a timeout.
     */
    private final BlockingQueue<FayeMessage> events = new LinkedBlockingQueue<>();
    /**
     * The same object in every test, so state left by one test is seen by the next.
     */
    private final ConnectionManager manager = ConnectionManager.INSTANCE;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        // Runs node with the server script and the chosen port; stderr is merged into stdout so
        // one reader sees either.
        server = new ProcessBuilder("node", "faye-server/server.js", String.valueOf(port))
            .redirectErrorStream(true).start();
        // Blocks until the server writes its first line, which serves as the sign that it is ready
        // before any client connects.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = "ws://127.0.0.1:" + port + "/faye";
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void listen() {
        // Registers this instance's @Subscribe method so manager events land in the events queue.
        BusProvider.getInstance().register(this);
    }

    @After
    public void disconnect() {
        // Leaves the singleton disconnected so the next test starts from that state; test a
        // expects this call to produce a DISCONNECTED event.
        manager.distroyObj();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onFayeMessage(FayeMessage message) {
        events.add(message);
    }

    @Test
    public void a_connectsWithTheConfiguredClientAndReportsEvents() throws Exception {
        // initConnection() without an argument is expected to connect the client held in
        // BriteRenConfig.
        BriteRenConfig.getInstance().setmClient(new FayeClient(url));
        Recorder outer = new Recorder();
        manager.setListener(outer);
        manager.initConnection();
        // CONNECTED must come both on the bus and, through the listener set just before, to the
        // outer Recorder.
        next("CONNECTED");
        assertEquals("connected", outer.next());
        // next waits up to 10 seconds, longer than the 5-second connection-lost timeout set in the
        // client, so a ping round trip fits in the wait.
        next("PING");

        manager.distroyObj();
        next("DISCONNECTED");

        // Points the manager at a port that was just free, so nothing listens there; connecting is
        // expected to report ERROR.
        manager.initConnection(new FayeClient("ws://127.0.0.1:" + freePort() + "/faye"));
        manager.initConnection();
        next("ERROR");
    }

    @Test
    public void b_deliversWhatOthersPublishOnSubscribedChannels() throws Exception {
        manager.initConnection(new FayeClient(url));
        manager.initConnection();
        next("CONNECTED");
        Recorder other = connectedRecorder();
        // Subscribing to 42 and 43 and then hearing its own message back on /43 shows the server
        // has handled both subscriptions before the other client publishes.
        manager.subscribeChannel(42);
        manager.subscribeChannel(43);
        manager.sendMessage(43, text("sync"));
        assertEquals("/43", next("MESSAGE_RECEIVED").getChannel());

        other.client.publish("/42", text("hello"));
        // The FayeMessage data class compares by value: type MESSAGE_RECEIVED, channel /42 and the
        // JSON text {"text":"hello"}.
        assertEquals(new FayeMessage("MESSAGE_RECEIVED", "/42", text("hello").toString()), next("MESSAGE_RECEIVED"));

        manager.unSubscribeChannel(42);
        // A second round trip on /43 shows the unsubscribe from 42 has been handled.
        manager.sendMessage(43, text("sync"));
        next("MESSAGE_RECEIVED");
        other.client.publish("/42", text("late"));
        other.client.publish("/43", text("end"));
        // "late" was published before "end" by the same client, so if /42 were still subscribed
        // "late" would arrive first; getting "end" shows it was dropped.
        assertEquals(text("end").toString(), next("MESSAGE_RECEIVED").getMessage());
    }

    @Test
    public void c_sendsTheLatestQueuedMessagePerChannelOnceConnected() throws Exception {
        Recorder other = connectedRecorder();
        other.client.subscribeChannel("/1");
        other.client.subscribeChannel("/2");
        other.client.publish("/2", text("ready"));
        // Hearing its own "ready" on /2 shows the other client's subscriptions are active before
        // the manager sends.
        assertEquals("/2 " + text("ready"), other.next());

        manager.initConnection(new FayeClient(url));
        // Sent before initConnection() connects. The expected results show that only the latest
        // message per channel is kept: "second" replaces "first" on channel 1, and "other" waits
        // on channel 2.
        manager.sendMessage(1, text("first"));
        manager.sendMessage(1, text("second"));
        manager.sendMessage(2, text("other"));
        manager.initConnection();
        // If "first" had been kept, the other client would hear "/1 {"text":"first"}" here
        // instead.
        assertEquals("/1 " + text("second"), other.next());
        assertEquals("/2 " + text("other"), other.next());

        manager.distroyObj();
        next("DISCONNECTED");
        manager.initConnection();
        next("CONNECTED");
        // Once reconnected, a send goes out at once rather than being queued.
        manager.sendMessage(2, text("after"));
        assertEquals("/2 " + text("after"), other.next());
    }

    /**
     * Discards events of any other type, such as PING, until one matches; it fails with "no
     * <type>" if none arrives within 10 seconds. Skipped events are lost, so the order of waits
     * matters.
     */
    private FayeMessage next(String type) throws InterruptedException {
        while (true) {
            FayeMessage message = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type, message);
            if (message.getType().equals(type)) return message;
        }
    }

    private Recorder connectedRecorder() throws InterruptedException {
        Recorder recorder = new Recorder();
        // The listener is set before connecting so the connect event is recorded.
        recorder.client.setCallListener(recorder);
        recorder.client.connectServer();
        assertEquals("connected", recorder.next());
        return recorder;
    }

    /**
     * Builds {"text": text}; its toString form is what the assertions compare against.
     */
    private static JSONObject text(String text) throws Exception {
        return new JSONObject().put("text", text);
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed before returning so the
        // port can be bound by the server or left unused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Records what a second Faye client, or ConnectionManager's outer listener, hears. */
    private static class Recorder implements FayeCallClientListener {
        /**
         * Uses the static url, so a Recorder can only be created after startServer has run.
         */
        final FayeClient client = new FayeClient(url);
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

        /**
         * Returns null after 10 seconds instead of failing, so the assertEquals that follows fails
         * on null.
         */
        String next() throws InterruptedException {
            return heard.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void onConnectedServer(FayeClient fc) {
            heard.add("connected");
        }

        @Override
        public void onReceivedMessage(FayeClient fc, String msg, String channel) {
            // Recorded as channel, a space, then the message, e.g. "/2 {"text":"ready"}", the form
            // the assertions in test c expect.
            heard.add(channel + " " + msg);
        }

        /**
         * Disconnects, pongs and errors are ignored, so next() sees only connects and messages.
         */
        @Override
        public void onDisconnectedServer(FayeClient fc) {
        }

        @Override
        public void onPongReceived() {
        }

        @Override
        public void onWebSocketError() {
        }

        @Override
        public void onErrorReceived(FayeClient fc, String msg, String channel) {
        }
    }
}
