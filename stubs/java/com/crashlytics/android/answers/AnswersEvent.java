// Stand-in for Crashlytics Answers' event base class (com.crashlytics.sdk.android:answers): an event's attributes.
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T putAttribute(String key, Object value) {
        if (key != null && value != null) {
            attributes.put(key, value);
        }
        return (T) this;
    }

    /** The attributes put on this event. */
    public Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    /** The event's type as Answers files it (a predefined type, or the custom event's name). */
    public abstract String getName();
}
