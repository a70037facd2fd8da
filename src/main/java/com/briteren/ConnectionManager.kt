/*
 * Keeps one shared Faye client for the app, turns its callbacks into events on the bus, and holds
 * outgoing messages until the link is up. The client comes from this object's own field or,
 * failing that, from BriteRenConfig, and initConnection then connects it and attaches the callback
 * object. When a connection is reported, queued messages are published first and CONNECTED is
 * posted after. A client must exist before initConnection or sendMessage runs, since both
 * force-unwrap it.
 */
package com.briteren

import android.text.TextUtils
import android.util.Log
import com.hippo.constant.FuguAppConstant.FayeBusEvent
import com.hippo.eventbus.BusProvider
import com.briteren.model.FayeMessage
import faye.FayeCallClientListener
import faye.FayeClient
import faye.MetaMessage
import java.util.LinkedHashMap
import org.json.JSONObject

object ConnectionManager {

    private var mClient: FayeClient? = null
    private var meta: MetaMessage = MetaMessage()
    /**
     * Set from callbacks: true after a connect, a message or a pong, and false after a disconnect
     * or either error.
     */
    internal var fayeConnecting: Boolean = false
    // Messages queued while disconnected, keyed by channel path
    private var pendingMessages: LinkedHashMap<String, JSONObject> = linkedMapOf()

    /**
     * Optional outside observer; each callback forwards to it after updating state.
     */
    internal var listener: FayeCallClientListener? = null

    /**
     * If not yet connected, this only starts connecting, and CONNECTED arrives later through
     * onConnectedServer. If already connected, it flushes the queue and posts CONNECTED at once.
     */
    fun initConnection() {
        mClient = getConnection()

        if (mClient != null && !mClient!!.isFayeConnected) {
            mClient?.connectServer()
            setListener()
            return
        } else if (mClient!!.isFayeConnected) {
            fayeConnecting = true
            sendPendingMessages()
            BusProvider.getInstance().post(FayeMessage(FayeBusEvent.CONNECTED.toString(), "", ""))
        }
        setListener()
    }

    /**
     * Swaps in the given client and attaches callbacks without starting a connection.
     */
    fun initConnection(client: FayeClient) {
        mClient = client
        setListener()
    }

    /**
     * BriteRenConfig is consulted only while the field is null, so an existing client always wins.
     */
    private fun getConnection(): FayeClient {
        if (mClient == null) {
            if (BriteRenConfig.getInstance().getmClient() != null) {
                mClient = BriteRenConfig.getInstance().getmClient()
                setListener()
            }
        }

        // A client must already be set here or in BriteRenConfig; otherwise this throws.
        return mClient!!
    }

    private fun setListener() {
        mClient?.setCallListener(object : FayeCallClientListener {
            override fun onConnectedServer(fc: FayeClient?) {
                fayeConnecting = true
                // Flushing before the bus post means listeners reacting to CONNECTED see the queue
                // already sent.
                sendPendingMessages()
                if (listener != null) {
                    listener?.onConnectedServer(fc)
                }

                BusProvider.getInstance().post(FayeMessage(FayeBusEvent.CONNECTED.toString(), "", ""))
            }

            override fun onDisconnectedServer(fc: FayeClient?) {
                fayeConnecting = false
                BusProvider.getInstance().post(FayeMessage(FayeBusEvent.DISCONNECTED.toString(), "", ""))
                if (listener != null) {
                    listener?.onDisconnectedServer(fc)
                }
                print(6)
            }

            override fun onReceivedMessage(fc: FayeClient?, msg: String?, channel: String?) {

                fayeConnecting = true

                BusProvider.getInstance().post(FayeMessage(FayeBusEvent.MESSAGE_RECEIVED.toString(), channel, msg))


                print(7)
                if (listener != null) {
                    listener?.onReceivedMessage(fc, msg, channel)
                }

                Log.d("123456", "after 7 msg ~~~> $msg")
            }


            override fun onPongReceived() {

                fayeConnecting = true
                BusProvider.getInstance().post(FayeMessage(FayeBusEvent.PING.toString(), "", ""))

                if (listener != null) {
                    listener?.onPongReceived()
                }
                print(8)
            }

            override fun onWebSocketError() {
                fayeConnecting = false
                BusProvider.getInstance().post(FayeMessage(FayeBusEvent.ERROR.toString(), "", ""))
                if (listener != null) {
                    listener?.onWebSocketError()
                }
                print(9)
            }

            override fun onErrorReceived(fc: FayeClient?, msg: String?, channel: String?) {
                fayeConnecting = false

                // An error with an empty message posts nothing to the bus but still reaches the
                // listener.
                if (!TextUtils.isEmpty(msg)) {
                    BusProvider.getInstance().post(FayeMessage(FayeBusEvent.ERROR.toString(), channel, msg))
                }

                if (listener != null) {
                    listener?.onErrorReceived(fc, msg, channel)
                }
                print(10)
            }
        })
    }

    fun subscribeChannel(channelId: Long) {
        // Channel paths are "/" plus the id, so 42 becomes "/42", matching the keys used by the
        // send queue.
        mClient?.subscribeChannel("/$channelId")
    }

    fun unSubscribeChannel(channelId: Long) {
        mClient?.unsubscribeChannel("/$channelId")
    }

    fun sendMessage(channelId: Long, jsonObject: JSONObject) {
        if (mClient!!.isFayeConnected) {
            mClient?.publish("/$channelId", jsonObject)
        } else {
            // Keyed by channel, so a second unsent message to "/42" replaces the first and only
            // the latest is published later.
            pendingMessages.put("/$channelId", jsonObject)
        }
    }

    internal fun sendPendingMessages() {
        if (pendingMessages.size > 0) {
            for ((key, value) in pendingMessages) {
                mClient?.publish(key, value)
            }
            // Cleared after the loop whatever publish did with each entry.
            pendingMessages.clear()
        }
    }

    /**
     * Disconnects only a live client; the field is kept for later reuse by initConnection.
     */
    fun distroyObj() {
        if (mClient != null) {
            if (mClient?.isFayeConnected!!) {
                mClient?.disconnectServer()
            }
        }
    }

    /**
     * Sets the outside observer; unlike the private overload, it does not touch the client.
     */
    fun setListener(listener: FayeCallClientListener) {
        this.listener = listener
    }

    /**
     * Logs a fixed step number under the tag "step" to trace which callback ran.
     */
    internal fun print(no: Int) {
        Log.i("step", "Step = $no")
    }
}
