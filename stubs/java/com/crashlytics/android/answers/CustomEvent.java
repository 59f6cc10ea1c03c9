// Stand-in for Crashlytics Answers' CustomEvent (com.crashlytics.sdk.android:answers): a named event of the app's.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return putAttribute(key, value);
    }

    @Override
    public String getName() {
        return eventName;
    }
}
