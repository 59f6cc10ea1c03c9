/*
 * Checks AutoplayController's next-episode rules without a player. Each probe builds a controller
 * from small JSON programs, calls checkCountdown or notifyEnded with a callback that writes what
 * it is told into a shared list, and then compares the joined list. The analytics tracker is a
 * proxy that writes into the same list, so its calls appear in order alongside the callbacks.
 */
package com.quanero.android.videoplayer.exoplayer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.PushNext;
import com.quanero.android.common.data.rest.dto.SuggestionsBlock;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The rules the next-episode offer rests on: the window before the end, the 10 s countdown in it, and what follows the end. */
@RunWith(RobolectricTestRunner.class)
public class AutoplayRulesTest {

    /**
     * Shared by the callbacks and the tracker proxy; near and ended clear it before each probe, so
     * each result holds one call's events only.
     */
    private final List<String> calls = new ArrayList<>();

    private AutoplayController controller(String type, int secondsBeforeEnd, boolean withNext) {
        // The same push-next JSON serves as the program's embedded recommendation and, when
        // withNext is set, as the controller's next video; the byDefault case passes -1 seconds.
        String next = "{\"id\":\"2\",\"playLink\":\"next\",\"secondsBeforeEnd\":" + secondsBeforeEnd + ",\"enabled\":true}";
        ProgramObject program = new Gson().fromJson("{\"type\":\"" + type + "\",\"_embedded\":{\"playerRecommendations\":"
                + "{\"pushNext\":" + next + "}}}", ProgramObject.class);
        AutoplayController controller = new AutoplayController();
        controller.setProgram(program);
        controller.setStatistics((AnalyticsTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AnalyticsTracker.class}, (proxy, method, args) -> {
                    // Each tracker call is recorded as its method name and first argument, for
                    // example "trackReferral 2".
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                }));
        if (withNext) {
            controller.setNextVideo(new Gson().fromJson(next, PushNext.class));
        }
        controller.setRelatedFormats(new Gson().fromJson("{\"title\":\"Mer\"}", SuggestionsBlock.class));
        return controller;
    }

    /**
     * Returns what one checkCountdown call reported at secondsLeft, or "" when it reported
     * nothing.
     */
    private String near(AutoplayController controller, int secondsLeft) {
        calls.clear();
        controller.checkCountdown(secondsLeft, false, new AutoplayController.MidrollCallback() {
            @Override public void onRelatedSuggestions(SuggestionsBlock related) { calls.add("related"); }
            @Override public void onNoNext() { calls.add("none"); }
            @Override public void onNextCountdown(int countdown, PushNext next) { calls.add("next " + countdown); }
        });
        return String.join(",", calls);
    }

    private String ended(AutoplayController controller, boolean afterPostroll) {
        calls.clear();
        controller.notifyEnded(afterPostroll, new AutoplayController.EndedCallback() {
            @Override public void onNoNext() { calls.add("none"); }
            @Override public void onRelatedSuggestions(SuggestionsBlock related) { calls.add("related"); }
            @Override public void onNextCountdown(int countdown, PushNext nextVideo) { calls.add("next " + countdown); }
            @Override public void onNextVideo(PushNext nextVideo) { calls.add("play " + nextVideo.getId()); }
        });
        return String.join(",", calls);
    }

    @Test
    public void windowBeforeTheEndAndWhatFollowsTheEnd() {
        // From the expectations: by default the window opens at 30 s left and the countdown is
        // secondsLeft minus 20 (30 gives 10, 21 gives 1); with 5 s it opens at 10 s; with 45 s, 40
        // s left gives 10 − (45 − 40) = 5; with 0 nothing is offered.
        AutoplayController byDefault = controller("episode", -1, true);
        assertEquals("none", near(byDefault, 31));
        assertEquals("next 10", near(byDefault, 30));
        assertEquals("next 1", near(byDefault, 21));
        AutoplayController short5 = controller("episode", 5, true);
        assertEquals("none", near(short5, 11));
        assertEquals("next 10", near(short5, 10));
        assertEquals("next 5", near(controller("episode", 45, true), 40));
        assertEquals("", near(controller("episode", 0, true), 5));

        // Without a next video, entering the window reports related once and 24 s reports nothing;
        // being outside it at 40 s reports none, and coming back at 20 s reports related again.
        AutoplayController noNext = controller("episode", 30, false);
        assertEquals("related", near(noNext, 25));
        assertEquals("", near(noNext, 24));
        assertEquals("none", near(noNext, 40));
        assertEquals("related", near(noNext, 20));

        // At the end, an episode still counts down. A clip after its post-roll plays the next
        // video at once and tracks the referral, a clip ended before its post-roll counts down,
        // and a clip without a next video shows related.
        assertEquals("next 10", ended(controller("episode", 30, true), true));
        assertEquals("play 2,trackReferral 2", ended(controller("clip", 30, true), true));
        assertEquals("next 10", ended(controller("clip", 30, true), false));
        assertEquals("related", ended(controller("clip", 30, false), true));
        AutoplayController dismissed = controller("episode", 30, true);
        // setEnded turns the offer off: the end then reports none, and the window reports nothing.
        dismissed.setEnded();
        assertEquals("none", ended(dismissed, false));
        assertEquals("", near(dismissed, 20));
    }
}
