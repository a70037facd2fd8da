/* Stand-in for the chat SDK's event bus holder (com.hippo.eventbus.BusProvider): one Otto bus. */
package com.hippo.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    // Faye events are posted from the socket's thread, so any thread may post.
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }
}
