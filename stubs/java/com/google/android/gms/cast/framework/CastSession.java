// Stand-in for the Cast framework's CastSession (play-services-cast-framework): a connection to the stand-in
// receiver device. It has a RemoteMediaClient from the moment it is connected until it ends.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final String sessionId;
    private final String routeId;
    private RemoteMediaClient remoteMediaClient;
    private boolean ended;

    CastSession(String sessionId, String routeId) {
        this.sessionId = sessionId;
        this.routeId = routeId;
    }

    String getSessionId() {
        return sessionId;
    }

    String getRouteId() {
        return routeId;
    }

    boolean isConnected() {
        return remoteMediaClient != null && !ended;
    }

    /** The receiver application is up: media can now be loaded on it. */
    void connect() {
        remoteMediaClient = new RemoteMediaClient();
    }

    /** Stops what the receiver plays and leaves it. */
    void end() {
        ended = true;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
            remoteMediaClient = null;
        }
    }

    /** Null while the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
