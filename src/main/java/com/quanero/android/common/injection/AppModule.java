/*
 * Holds the app-wide service objects passed in at construction and exposes them through
 * package-private getters, which the Provide*Factory classes in this package read. Two values are
 * derived rather than passed in: the content service and the starred-marks service come from
 * restService.getContentService() and getStarredMarksService(). Nothing reassigns the fields after the
 * constructor, so each getter keeps returning the same object for the module's lifetime.
 */
package com.quanero.android.common.injection;

import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.RemoteConfigLoader;
import com.quanero.android.services.ContentService;
import com.quanero.android.services.StarredMarksService;

public class AppModule {
    private RestService restService;
    private UserService restApi;
    private AnalyticsTracker gaTracker;
    private DateFormatter dateFormatter;
    private LoginSession loginSession;
    private ContentService contentService;
    private StarredMarksService starredMarksService;
    private RemoteConfigLoader remoteConfigLoader;
    private AbTestProvider abTestProvider;

    public AppModule(RestService restService,  UserService restApi, AnalyticsTracker gaTracker, DateFormatter  dateFormatter, LoginSession loginSession, RemoteConfigLoader remoteConfigLoader, AbTestProvider abTestProvider) {
        this.restService = restService;
        this.restApi = restApi;
        this.gaTracker = gaTracker;
        this.dateFormatter = dateFormatter;
        this.loginSession = loginSession;
        this.remoteConfigLoader = remoteConfigLoader;
        // restService must be non-null because it is dereferenced here; the other arguments are
        // stored as given, null included.
        this.contentService = restService.getContentService();
        this.starredMarksService = restService.getStarredMarksService();
        this.abTestProvider  = abTestProvider;
    }


    /**
     * The getters are package-private, so only classes in this package, such as the factories, can
     * read the module.
     */
    RestService getRestService() {

        return restService;
    }

    UserService getRestApi() {

        return restApi;
    }

    AnalyticsTracker getGaTracker() {

        return gaTracker;
    }

    DateFormatter getDateFormatter() {

        return dateFormatter;
    }

    LoginSession getLoginSession() {

        return loginSession;
    }

    ContentService getContentService() {

        return contentService;
    }

    StarredMarksService getStarredMarksService() {

        return starredMarksService;
    }

    RemoteConfigLoader getRemoteConfigLoader() {
        return remoteConfigLoader;
    }

    AbTestProvider getAbTestProvider() {
        return abTestProvider;
    }

}
