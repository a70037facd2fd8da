/* Stand-in for the Jitsi Meet SDK's BroadcastEvent: the event type of a conference broadcast. */
package org.jitsi.meet.sdk;

import android.content.Intent;

public class BroadcastEvent {
    private Type type;

    public BroadcastEvent(Intent intent) {
        for (Type candidate : Type.values()) {
            if (candidate.getAction().equals(intent.getAction())) {
                type = candidate;
            }
        }
    }

    public Type getType() {
        return type;
    }

    /**
     * This stub has only two event types, unlike the Jitsi Meet SDK enum, which also has others
     * such as CONFERENCE_JOINED.
     */
    public enum Type {
        CONFERENCE_TERMINATED("org.jitsi.meet.CONFERENCE_TERMINATED"),
        PARTICIPANT_LEFT("org.jitsi.meet.PARTICIPANT_LEFT");

        private final String action;

        Type(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }
}
