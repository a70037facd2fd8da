package com.briteren;

import faye.FayeClient;

/**
 * The app's config singleton; holds the Faye client that ConnectionManager connects with.
 */
public class BriteRenConfig {
    private static final BriteRenConfig INSTANCE = new BriteRenConfig();
    private FayeClient mClient;

    public static BriteRenConfig getInstance() {
        return INSTANCE;
    }

    public FayeClient getmClient() {
        return mClient;
    }

    public void setmClient(FayeClient client) {
        mClient = client;
    }
}
