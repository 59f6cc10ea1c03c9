// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers): the kit that keeps the events logged in
// this run. Like the real kit it is there once Fabric started Crashlytics; before that getInstance is null.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private final List<AnswersEvent<?>> events = new ArrayList<>();

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    private synchronized void log(AnswersEvent<?> event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        events.add(event);
    }

    /** The events logged so far, oldest first (what the stand-in keeps). */
    public synchronized List<AnswersEvent<?>> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
