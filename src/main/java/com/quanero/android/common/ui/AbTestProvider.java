/*
 * Builds a comma-joined label of the active A/B tests from Firebase Remote Config, with separate
 * empty-result fallbacks for display and for reports.
 */
package com.quanero.android.common.ui;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbTestProvider {

    public String getAbTests() {

        String test = collectAbTests();

        if (TextUtils.isEmpty(test)) {
            return "default";
        }

        return test;
    }

    public String getAbTestsForReport() {

        String test = collectAbTests();

        if (TextUtils.isEmpty(test)) {
            return "N/A";
        }

        return test;
    }

    /**
     * android_multiple_ab_tests holds a comma-separated list of further config keys, and each
     * key's non-empty value is kept. The kept values are sorted, so the label does not depend on
     * list order: keys "a,b" with values "x2" and "" give "x2".
     */
    private String collectAbTests() {

        List<String> testNames = new ArrayList<>();
        String tests = FirebaseRemoteConfig.getInstance().getString("android_multiple_ab_tests");

        for (String testCase : tests.split(",")) {
            String testName = FirebaseRemoteConfig.getInstance().getString(testCase);
            if (!TextUtils.isEmpty(testName)) {
                testNames.add(testName);
            }
        }

        Collections.sort(testNames);

        return TextUtils.join(",", testNames);
    }

}
