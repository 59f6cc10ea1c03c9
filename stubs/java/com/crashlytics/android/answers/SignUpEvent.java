// Stand-in for Crashlytics Answers' SignUpEvent (com.crashlytics.sdk.android:answers): a sign-up, and whether it worked.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return putAttribute("success", Boolean.toString(success));
    }

    @Override
    public String getName() {
        return "signUp";
    }
}
