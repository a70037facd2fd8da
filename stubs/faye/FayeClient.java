/*
 * Stand-in for the app's Faye client library (faye.FayeClient): speaks Bayeux to a Faye server over
 * a WebSocket (org.java-websocket). Every event it reports comes from what the server sent.
 */
package faye;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FayeClient {
    private final URI serverUri;
    private final Set<String> subscriptions = new CopyOnWriteArraySet<>();
    private FayeCallClientListener listener;
    private WebSocketClient socket;
    private String clientId;
    private volatile boolean connected;

    public FayeClient(String url) {
        serverUri = URI.create(url);
    }

    public void setCallListener(FayeCallClientListener listener) {
        this.listener = listener;
    }

    public boolean isFayeConnected() {
        return connected;
    }

    public void connectServer() {
        socket = new WebSocketClient(serverUri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send("[{\"channel\":\"/meta/handshake\",\"version\":\"1.0\","
                    + "\"supportedConnectionTypes\":[\"websocket\"]}]");
            }

            @Override
            public void onMessage(String text) {
                try {
                    JSONArray replies = new JSONArray(text);
                    for (int i = 0; i < replies.length(); i++) {
                        handle(replies.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    listener.onErrorReceived(FayeClient.this, e.getMessage(), null);
                }
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata frame) {
                listener.onPongReceived();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                connected = false;
                listener.onDisconnectedServer(FayeClient.this);
            }

            @Override
            public void onError(Exception e) {
                listener.onWebSocketError();
            }
        };
        // The connection-lost timer pings the server this often while the socket is open.
        socket.setConnectionLostTimeout(5);
        socket.connect();
    }

    private void handle(JSONObject reply) throws JSONException {
        String channel = reply.optString("channel");
        if (!reply.optBoolean("successful", true)) {
            listener.onErrorReceived(this, reply.optString("error"), reply.optString("subscription", channel));
        } else if (channel.equals("/meta/handshake")) {
            clientId = reply.getString("clientId");
            connected = true;
            send("/meta/connect", "connectionType", "websocket");
            for (String subscription : subscriptions) {
                send("/meta/subscribe", "subscription", subscription);
            }
            listener.onConnectedServer(this);
        } else if (channel.equals("/meta/connect")) {
            if (connected) send("/meta/connect", "connectionType", "websocket");
        } else if (reply.has("data")) {
            listener.onReceivedMessage(this, reply.get("data").toString(), channel);
        }
    }

    public void subscribeChannel(String channel) {
        subscriptions.add(channel);
        if (connected) send("/meta/subscribe", "subscription", channel);
    }

    public void unsubscribeChannel(String channel) {
        subscriptions.remove(channel);
        if (connected) send("/meta/unsubscribe", "subscription", channel);
    }

    public void publish(String channel, JSONObject data) {
        send(channel, "data", data);
    }

    public void disconnectServer() {
        connected = false;
        send("/meta/disconnect", null, null);
        socket.close();
    }

    private void send(String channel, String key, Object value) {
        try {
            JSONObject message = new JSONObject().put("channel", channel).put("clientId", clientId);
            socket.send(new JSONArray().put(key == null ? message : message.put(key, value)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
