/*
 * Robolectric tests of the app's start, run against the local BackendServer, which is brought to
 * its reset state before each test. The first test drives StartupChecker and records which
 * listener method fired in an AtomicReference, then checks what the start checks stored on the
 * application. It then observes the start page that the repository loads as LiveData until a final
 * status arrives. The second test clears two static fields of BaseApplication by reflection and
 * runs onCreate again, so the API environment is resolved afresh.
 */
package com.quanero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.preference.PreferenceManager;

import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.Block;
import com.quanero.android.common.models.ApiEnvironment;
import com.quanero.android.data.resource.Resource;
import com.quanero.android.deeplink.DeepLinkViewModel;
import com.quanero.android.main.StartupChecker;
import com.quanero.android.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import se.quanero.android.R;

/**
 * The app's start, through the component QuaneRoApplication builds: StartupChecker loads the app
 * config, the content-URL map, the channels and the static pages with the component's ApiClient,
 * then the component's ContentRepository loads the start page, all from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreBackendTest {

    private QuaneRoApplication app;

    @Before
    public void startBackend() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        // ensureStarted runs in every test and is followed by reset, so no test sees server state
        // that another test left behind.
        BackendServer.ensureStarted(app.getString(R.string.backend_url)).reset();
    }

    @Test
    public void startLoadsConfigThenTheStartPage() {
        // A listener method may run off the test thread, and the AtomicReference makes its write
        // visible to the waiting loop. Any later callback replaces the earlier value, and only
        // "upToDate" passes the assertion below.
        AtomicReference<String> outcome = new AtomicReference<>();
        StartupChecker checker = new StartupChecker(app, new StartupChecker.StartupListener() {
            @Override public void onUpdateCheck(boolean isForceUpdate, AppConfig appConfig) { outcome.set("update"); }
            @Override public void onLegacyVersionUpgrade() { outcome.set("ready"); }
            @Override public void onAppUpToDate() { outcome.set("upToDate"); }
            @Override public void onLoadFailed() { outcome.set("failed"); }
        });
        checker.checkStartup();
        // Blocks until one of the four listener methods has recorded an outcome.
        Wait.until(() -> outcome.get() != null);

        assertEquals("upToDate", outcome.get());
        assertNotNull(app.getContentConfig());
        // The content-URL map must point at the same server as backend_url. For example, a
        // start-page URL built from another host fails here.
        assertTrue(app.getContentApiUrls().get("startPage").startsWith(app.getString(R.string.backend_url)));
        assertFalse(BaseApplication.getAvailableItems().isEmpty());

        DeepLinkViewModel viewModel = new DeepLinkViewModel(app);
        LiveData<Resource<List<Block>>> page = viewModel.getRepository().loadContentList(app.getContentApiUrls().get("startPage"), false);
        AtomicReference<Resource<List<Block>>> last = new AtomicReference<>();
        Observer<Resource<List<Block>>> observer = last::set;
        page.observeForever(observer);
        // LOADING emissions are skipped, so the wait ends only on SUCCESS or another final status.
        Wait.until(() -> last.get() != null && last.get().getStatus() != Resource.ResourceStatus.LOADING);
        // The observer is removed because a forever observer would otherwise stay attached to the
        // LiveData after the test ends.
        page.removeObserver(observer);

        assertEquals(Resource.ResourceStatus.SUCCESS, last.get().getStatus());
        List<Block> blocks = last.get().getData();
        assertFalse(blocks.isEmpty());
        boolean anyPrograms = false;
        for (Block block : blocks) {
            // The flags are OR-ed together, so one block with a non-empty program list is enough.
            // A null wrapper or a null list counts as empty.
            anyPrograms |= block.getProgramWrapper() != null && block.getProgramWrapper().getProgramList() != null
                    && !block.getProgramWrapper().getProgramList().isEmpty();
        }
        assertTrue(anyPrograms);
    }

    @Test
    public void aReleaseBuildTalksToProductionWhateverEnvironmentWasSaved() throws Exception {
        // A device that saved the staging environment starts a new process: nothing is resolved yet.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ApiEnvironment", ApiEnvironment.STAGING.ordinal()).commit();
        // Nulling both static fields makes onCreate resolve them again instead of reusing the
        // values set when the application first started.
        for (String name : new String[] {"apiEnvironment", "buildType"}) {
            Field field = BaseApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // onCreate is called directly on the running application instance, not through a new
        // process.
        app.onCreate();

        // PRODUCTION is expected even though STAGING's ordinal was stored under "ApiEnvironment".
        assertEquals(ApiEnvironment.PRODUCTION, app.getApiEnvironment());
    }
}
