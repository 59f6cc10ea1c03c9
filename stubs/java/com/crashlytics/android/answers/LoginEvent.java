// Stand-in for Crashlytics Answers' LoginEvent (com.crashlytics.sdk.android:answers): a log-in, and whether it worked.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean success) {
        return putAttribute("success", Boolean.toString(success));
    }

    @Override
    public String getName() {
        return "login";
    }
}
