/*
 * Routes Jitsi Meet calls into this subclass so that picture-in-picture requests are never
 * reported as failed and closing the PiP window ends the call. launch builds the conference
 * intent. enterPictureInPictureMode falls back to backgrounding the task.
 * onPictureInPictureModeChanged inspects the lifecycle state on leaving PiP and calls
 * notifyHangUp, which a per-instance flag limits to one run.
 */
package com.briteren;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hippo.calling.confcall.OngoingCallService;
import com.hippo.utils.HippoLog;

import org.jitsi.meet.sdk.BroadcastIntentHelper;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;

/**
 * Subclass of {@link JitsiMeetActivity} that:
 *
 * <ol>
 *   <li>falls back to {@link #moveTaskToBack(boolean)} when the system
 *       picture-in-picture request fails or is declined;</li>
 *   <li>sends a hang-up and notifies {@code OngoingCallService} when the
 *       activity is dismissed while leaving picture-in-picture.</li>
 * </ol>
 */
public class HippoJitsiMeetActivity extends JitsiMeetActivity {

    /**
     * Set by the first notifyHangUp call and never reset, so later PiP exits in the same instance
     * send no second hang-up.
     */
    private boolean hangupNotified = false;
    // Launch intent action and the extra key holding the conference options.
    private static final String ACTION_JITSI_MEET_CONFERENCE =
        "org.jitsi.meet.CONFERENCE";
    private static final String JITSI_MEET_CONFERENCE_OPTIONS =
        "JitsiMeetConferenceOptions";

    // Starts this subclass (rather than the stock JitsiMeetActivity) with
    // the given conference options.
    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, HippoJitsiMeetActivity.class);
        intent.setAction(ACTION_JITSI_MEET_CONFERENCE);
        intent.putExtra(JITSI_MEET_CONFERENCE_OPTIONS, options);
        // A non-Activity context, such as a service or the application, has no task to join, so
        // Android requires FLAG_ACTIVITY_NEW_TASK there; from an Activity the call stays in the
        // caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only the room is set; every other option keeps the builder's default.
     */
    public static void launch(Context context, String room) {
        launch(context, new JitsiMeetConferenceOptions.Builder()
            .setRoom(room)
            .build());
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        // Try the platform path first; if it throws or returns false,
        // move the task to the background instead.
        try {
            boolean entered = super.enterPictureInPictureMode(params);
            if (entered) return true;
        } catch (Exception ignored) {}
        moveTaskToBack(true);
        // Reports success in both branches, and any exception from the platform call is swallowed
        // rather than passed on.
        return true;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Only react to leaving PiP, and not to configuration changes.
        if (isInPictureInPictureMode || isChangingConfigurations()) {
            return;
        }

        // The PiP window was dismissed if the activity is no longer started.
        boolean dismissed = !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (dismissed) {
            notifyHangUp();
        }
    }

    /**
     * Sends the hang-up broadcast and notifies {@code OngoingCallService},
     * at most once per activity instance.
     */
    private void notifyHangUp() {
        if (hangupNotified) return;
        // The flag is set before either step runs, so even if both steps throw, the hang-up is not
        // attempted again.
        hangupNotified = true;
        // Each step has its own try, so a failed broadcast still lets OngoingCallService be
        // notified; failures are only logged.
        try {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(BroadcastIntentHelper.buildHangUpIntent());
        } catch (Exception e) {
            HippoLog.e("HippoJitsiMeetActivity", "buildHangUpIntent failed: " + e.getMessage());
        }
        try {
            new OngoingCallService().onReceiveLocal();
        } catch (Exception e) {
            HippoLog.e("HippoJitsiMeetActivity", "onReceiveLocal failed: " + e.getMessage());
        }
    }
}
