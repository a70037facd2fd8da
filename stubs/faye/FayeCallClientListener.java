/* Stand-in for the app's Faye client library (faye.FayeCallClientListener): the client's events. */
package faye;

public interface FayeCallClientListener {
    void onConnectedServer(FayeClient fc);

    void onDisconnectedServer(FayeClient fc);

    void onReceivedMessage(FayeClient fc, String msg, String channel);

    void onPongReceived();

    void onWebSocketError();

    void onErrorReceived(FayeClient fc, String msg, String channel);
}
