/* Stand-in for the Jitsi Meet SDK's call screen, a renderer not rebuilt: an empty activity. */
package org.jitsi.meet.sdk;

import androidx.appcompat.app.AppCompatActivity;

public class JitsiMeetActivity extends AppCompatActivity {
}
