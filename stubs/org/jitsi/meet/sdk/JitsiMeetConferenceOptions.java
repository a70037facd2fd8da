/* Stand-in for the Jitsi Meet SDK's conference options: only the room, carried in an Intent extra. */
package org.jitsi.meet.sdk;

import java.io.Serializable;

public class JitsiMeetConferenceOptions implements Serializable {
    private String room;

    public String getRoom() {
        return room;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
