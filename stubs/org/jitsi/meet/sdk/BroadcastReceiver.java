/* Stand-in for the Jitsi Meet SDK's BroadcastReceiver: a plain one, registered by its user. */
package org.jitsi.meet.sdk;

import android.content.Context;

public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {
    public BroadcastReceiver(Context context) {
    }
}
