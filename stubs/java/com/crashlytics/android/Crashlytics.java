// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): the kit that groups the core (keys, logs,
// exceptions) and Answers (events). Its static calls go to the core that Fabric started, and fail as the real
// ones do when Fabric has not been started with Crashlytics.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core;
    public final Answers answers;

    private Crashlytics(CrashlyticsCore core, Answers answers) {
        this.core = core;
        this.answers = answers;
    }

    @Override
    protected Collection<? extends Kit> getKits() {
        // Only Answers and the core are grouped here, while the real Crashlytics kit also groups
        // its Beta kit.
        return Arrays.asList(answers, core);
    }

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static CrashlyticsCore checkInitialized() {
        Crashlytics instance = getInstance();
        if (instance == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) "
                    + "prior to calling Crashlytics.getInstance()");
        }
        return instance.core;
    }

    public static void setString(String key, String value) {
        checkInitialized().setString(key, value);
    }

    public static void setInt(String key, int value) {
        checkInitialized().setInt(key, value);
    }

    public static void log(String message) {
        checkInitialized().log(message);
    }

    public static void logException(Throwable throwable) {
        checkInitialized().logException(throwable);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            if (core == null) {
                throw new NullPointerException("CrashlyticsCore Kit must not be null.");
            }
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build(), new Answers());
        }
    }
}
