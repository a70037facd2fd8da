/* Stand-in for the chat SDK's logger (com.hippo.utils.HippoLog): writes to android.util.Log. */
package com.hippo.utils;

import android.util.Log;

public class HippoLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
