/* Stand-in for the chat SDK's ongoing-call service: onReceiveLocal ends the call and counts it. */
package com.hippo.calling.confcall;

import com.hippo.utils.HippoLog;

public class OngoingCallService {
    public static int endedCalls;

    public void onReceiveLocal() {
        endedCalls++;
        HippoLog.e("OngoingCallService", "call ended");
    }
}
