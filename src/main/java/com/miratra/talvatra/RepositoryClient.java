package com.miratra.talvatra;

import java.util.concurrent.atomic.AtomicBoolean;

import talvatra.Configuration;

/**
 * The program's link to the repositories: online while its state is true. Offline, refreshes only
 * load what was fetched before.
 */
public final class RepositoryClient implements Configuration {
    private final AtomicBoolean state = new AtomicBoolean(true);

    public AtomicBoolean getState() {
        return state;
    }

    @Override
    public boolean isOffline() {
        return !state.get();
    }
}
