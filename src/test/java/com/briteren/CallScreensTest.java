/*
 * Robolectric tests pin down how the call screens behave: how a call is launched, when leaving
 * picture-in-picture hangs up, when call-end broadcasts reach OngoingCallService, and what the
 * click listener logs. OngoingCallService.endedCalls is a static counter, so each test reads it
 * first and asserts only the increase. LocalBroadcastManager hands broadcasts to the main looper
 * instead of delivering them at once. So every send is followed by idling that looper before
 * anything is counted.
 */
package com.briteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hippo.calling.confcall.OngoingCallService;

import org.jitsi.meet.sdk.BroadcastEvent;
import org.jitsi.meet.sdk.BroadcastIntentHelper;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * The Robolectric application, used as the non-activity context and for the local broadcast
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented by the hang-up receiver in the picture-in-picture test; JUnit builds a new test
     * instance per method, so it starts at 0 there.
     */
    private int hangUps;

    @Test
    public void launchStartsTheCallScreenWithTheRoom() {
        // Launching from the Application, which is not an activity, is expected to produce an
        // intent with FLAG_ACTIVITY_NEW_TASK set, since Android needs that flag to start an
        // activity from such a context.
        HippoJitsiMeetActivity.launch(app, "room");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HippoJitsiMeetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("org.jitsi.meet.CONFERENCE", started.getAction());
        // The room travels inside a JitsiMeetConferenceOptions stored as a serializable extra
        // under that key, not as a plain string extra.
        assertEquals("room", ((JitsiMeetConferenceOptions)
            started.getSerializableExtra("JitsiMeetConferenceOptions")).getRoom());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Launching from a real activity context is expected to leave FLAG_ACTIVITY_NEW_TASK
        // unset, so the masked flags equal 0.
        Activity caller = Robolectric.buildActivity(SendBroadcastActivity.class).setup().get();
        HippoJitsiMeetActivity.launch(caller, "room");
        assertEquals(0, shadowOf(caller).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void dismissingPictureInPictureHangsUpOnce() {
        // Counts every broadcast carrying the hang-up action, so the test can see whether the
        // screen asked the conference to end.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hangUps++;
            }
        }, new IntentFilter(BroadcastIntentHelper.buildHangUpIntent().getAction()));
        // Baseline of the static counter; only the difference from this value is asserted.
        int ended = OngoingCallService.endedCalls;
        var controller = Robolectric.buildActivity(HippoJitsiMeetActivity.class).setup();
        var activity = controller.get();
        var config = activity.getResources().getConfiguration();

        assertTrue(activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build()));
        // Entering and then leaving picture-in-picture while the activity is still started is the
        // user expanding the call again, so no hang-up is expected.
        activity.onPictureInPictureModeChanged(true, config);
        activity.onPictureInPictureModeChanged(false, config);
        // Delivers any queued local broadcasts before the count is checked, so a hang-up sent
        // asynchronously would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hangUps);

        // After pause and stop, leaving picture-in-picture means the window was dismissed. Two
        // such calls must give exactly one hang-up and one ended call, not one per call.
        controller.pause().stop();
        activity.onPictureInPictureModeChanged(false, config);
        activity.onPictureInPictureModeChanged(false, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hangUps);
        assertEquals(ended + 1, OngoingCallService.endedCalls);
    }

    @Test
    public void callEndBroadcastsReachTheServiceOnlyWhileRunning() {
        // setup() creates, starts and resumes the activity, so its call-end handling is live for
        // the first sends.
        var controller = Robolectric.buildActivity(SendBroadcastActivity.class).setup();
        int ended = OngoingCallService.endedCalls;
        sendLocal(BroadcastEvent.Type.CONFERENCE_TERMINATED);
        sendLocal(BroadcastEvent.Type.PARTICIPANT_LEFT);
        // Both CONFERENCE_TERMINATED and PARTICIPANT_LEFT count as an ended call: baseline plus 2.
        assertEquals(ended + 2, OngoingCallService.endedCalls);

        controller.pause().stop();
        sendLocal(BroadcastEvent.Type.CONFERENCE_TERMINATED);
        // While the activity is stopped, a terminate broadcast is expected to reach nothing, so
        // the count stays at baseline plus 2.
        assertEquals(ended + 2, OngoingCallService.endedCalls);

        // Bringing the activity back to resumed makes broadcasts count again: the next terminate
        // gives baseline plus 3.
        controller.restart().start().resume();
        sendLocal(BroadcastEvent.Type.CONFERENCE_TERMINATED);
        assertEquals(ended + 3, OngoingCallService.endedCalls);
    }

    @Test
    public void clickListenerLogsClicksAndProgress() {
        MyClickListener listener = new MyClickListener();
        View view = new View(app);
        view.setOnClickListener(listener);
        SeekBar seekBar = new SeekBar(app);
        seekBar.setOnSeekBarChangeListener(listener);

        view.performClick();
        // setProgress(7) fires onProgressChanged on the listener, which is registered as the seek
        // bar's change listener.
        seekBar.setProgress(7);
        assertEquals("onView clicked " + view, ShadowLog.getLogsForTag("View").get(0).msg);
        // Checks the second entry logged under the onProgressChanged tag, which must carry the
        // progress value 7.
        assertEquals("onProgressChanged clicked 7",
            ShadowLog.getLogsForTag("onProgressChanged").get(1).msg);
    }

    /**
     * Sends through LocalBroadcastManager, then idles the main looper, because sendBroadcast only
     * queues delivery there.
     */
    private void sendLocal(BroadcastEvent.Type type) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(type.getAction()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
