/* Stand-in for the Jitsi Meet SDK's BroadcastIntentHelper: builds the hang-up intent. */
package org.jitsi.meet.sdk;

import android.content.Intent;

public class BroadcastIntentHelper {
    public static Intent buildHangUpIntent() {
        return new Intent("org.jitsi.meet.HANG_UP");
    }
}
