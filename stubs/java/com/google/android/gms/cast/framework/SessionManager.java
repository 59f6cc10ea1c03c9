// Stand-in for the Cast framework's SessionManager (play-services-cast-framework): holds the current Cast session
// and tells the listeners of its type about it. A session starts when the user picks the stand-in receiver in the
// cast dialog (the media route is selected): it is "starting" at once and connected on the next turn of the main
// looper. It ends when the route is left (the dialog's stop, or another route picked).
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    /** The session was given up before it connected (the Cast status code CANCELED). */
    private static final int ERROR_CANCELED = 2002;
    private static final int SUCCESS = 0;

    private static final class ListenerRecord {
        final SessionManagerListener<?> listener;
        final Class<?> sessionClass;

        ListenerRecord(SessionManagerListener<?> listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ListenerRecord> listeners = new ArrayList<>();
    private final Runnable stateChanged;
    private CastSession session;
    private Runnable pendingConnect;

    SessionManager(Runnable stateChanged) {
        this.stateChanged = stateChanged;
    }

    /** The connected Cast session, or null. */
    public CastSession getCurrentCastSession() {
        return session != null && session.isConnected() ? session : null;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            throw new IllegalArgumentException("SessionManagerListener can't be null");
        }
        if (sessionClass == null) {
            throw new IllegalArgumentException("sessionClass can't be null");
        }
        listeners.add(new ListenerRecord(listener, sessionClass));
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ListenerRecord record = listeners.get(i);
            if (record.listener == listener && record.sessionClass == sessionClass) {
                listeners.remove(i);
            }
        }
    }

    boolean isConnecting() {
        return session != null && !session.isConnected();
    }

    /** The route of the receiver was selected: leave any other session and start one with it. */
    void startSession(String routeId) {
        if (session != null) {
            if (session.getRouteId().equals(routeId)) {
                return;
            }
            endSession();
        }
        final CastSession starting = new CastSession(UUID.randomUUID().toString(), routeId);
        session = starting;
        notifyListeners(starting, listener -> listener.onSessionStarting(starting));
        stateChanged.run();
        pendingConnect = () -> {
            pendingConnect = null;
            starting.connect();
            notifyListeners(starting, listener -> listener.onSessionStarted(starting, starting.getSessionId()));
            stateChanged.run();
        };
        mainHandler.post(pendingConnect);
    }

    /** The route of the session was left: end the session (or give it up if it has not connected yet). */
    void endSession() {
        final CastSession ending = session;
        if (ending == null) {
            return;
        }
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
            session = null;
            ending.end();
            notifyListeners(ending, listener -> listener.onSessionStartFailed(ending, ERROR_CANCELED));
        } else {
            notifyListeners(ending, listener -> listener.onSessionEnding(ending));
            session = null;
            ending.end();
            notifyListeners(ending, listener -> listener.onSessionEnded(ending, SUCCESS));
        }
        stateChanged.run();
    }

    String currentRouteId() {
        return session == null ? null : session.getRouteId();
    }

    private interface Notification {
        void send(SessionManagerListener<CastSession> listener);
    }

    @SuppressWarnings("unchecked")
    private void notifyListeners(CastSession session, Notification notification) {
        for (ListenerRecord record : new ArrayList<>(listeners)) {
            if (record.sessionClass.isInstance(session)) {
                notification.send((SessionManagerListener<CastSession>) record.listener);
            }
        }
    }
}
