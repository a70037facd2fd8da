/*
 * Listens for Jitsi Meet conference events while this activity runs and hands call endings to
 * OngoingCallService. onCreate registers a local receiver for conference-terminated and
 * participant-left broadcasts. The receiver wraps each intent in a BroadcastEvent, sends both
 * types to onReceiveLocal on a new OngoingCallService, and logs any other type. onStop and
 * onDestroy unregister that same receiver; onRestart registers it again.
 */
package com.briteren

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hippo.calling.confcall.OngoingCallService
import com.hippo.utils.HippoLog

import org.jitsi.meet.sdk.BroadcastEvent
import org.jitsi.meet.sdk.BroadcastReceiver

class SendBroadcastActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerCallEndReceiver()
    }


    fun registerCallEndReceiver() {
        val intentFilter = IntentFilter()
        // Only these two actions reach the receiver, so the else branch runs only for another type
        // the event reports.
        intentFilter.addAction(BroadcastEvent.Type.CONFERENCE_TERMINATED.action)
        intentFilter.addAction(BroadcastEvent.Type.PARTICIPANT_LEFT.action)

        LocalBroadcastManager.getInstance(this).registerReceiver(mCallTerminated, intentFilter);

    }

    /**
     * As a field initializer, it exists before onCreate calls registerCallEndReceiver, and one
     * instance serves both registering and unregistering.
     */
    private val mCallTerminated = object : BroadcastReceiver(this) {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is dropped without logging.
            if (intent != null) {
                val event = BroadcastEvent(intent)

                HippoLog.e("event.type", "~~~~~~~~~~>> ${event.type}")
                when (event.type) {
                    BroadcastEvent.Type.CONFERENCE_TERMINATED -> {
                        OngoingCallService().onReceiveLocal()
                    }
                    BroadcastEvent.Type.PARTICIPANT_LEFT -> {
                        OngoingCallService().onReceiveLocal()
                    }
                    else -> {
                        HippoLog.e("event.type", "else ~~~~~~~~~~>> ${event.type}")

                    }
                }
            }
        }
    }


    override fun onRestart() {
        super.onRestart()
        registerCallEndReceiver()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallTerminated);



    }


    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallTerminated);

    }



}
