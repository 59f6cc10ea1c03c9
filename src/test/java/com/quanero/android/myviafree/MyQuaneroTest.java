package com.quanero.android.myviafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.login.LoginTestSupport;
import com.quanero.android.main.StartupChecker;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import se.quanero.android.R;

/** Job 6: My page: the settings list, a static page, Messenger support, log out. */
@RunWith(RobolectricTestRunner.class)
public class MyQuaneroTest {
    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
        // The app's start loads the static pages the list shows.
        AtomicBoolean started = new AtomicBoolean();
        new StartupChecker(RuntimeEnvironment.getApplication(), new StartupChecker.StartupListener() {
            @Override public void onUpdateCheck(boolean isForceUpdate, AppConfig appConfig) { started.set(true); }
            @Override public void onReady() { started.set(true); }
            @Override public void onAppUpToDate() { started.set(true); }
            @Override public void onLoadFailed() { started.set(true); }
        }).checkStartup();
        Wait.until(started::get);
    }

    @Test
    public void settingsOfTheLoggedInUserOpenPagesAndMessengerThenLogOut() {
        LoginTestSupport.logIn(LoginTestSupport.EMAIL, LoginTestSupport.PASSWORD);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyQuaneroFragment(), MyQuaneroFragment.TAG).commitNow();
        RecyclerView list = activity.findViewById(R.id.myviafree_recyclerview);
        assertTrue(row(list, "Anna") != null);
        assertTrue(row(list, activity.getString(R.string.myviafree_change_password)) != null);

        row(list, "Användarvillkor").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        Activity pageScreen = Robolectric.buildActivity(StaticPageActivity.class, page).setup().get();
        assertEquals("Användarvillkor", ((android.support.v7.app.AppCompatActivity) pageScreen).getSupportActionBar().getTitle());

        row(list, activity.getString(R.string.myviafree_customer_service_on_messenger)).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("com.facebook.orca"));

        row(list, activity.getString(R.string.myviafree_logout)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AccountManager.get(activity).getAccountsByType(activity.getString(R.string.account_type)).length);
        assertFalse(row(list, activity.getString(R.string.myviafree_logout)) != null);
        assertTrue(row(list, activity.getString(R.string.myviafree_login_button_text)) != null);
    }

    /** The row of the list that shows this text (scrolled into view), or null. */
    private static View row(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && contains(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
