/*
 * Wires the objects held by an AppModule into per-type injectors and exposes them through the
 * AppComponent inject overloads. The Builder must receive a module before build(); the private
 * constructor then runs initialize. initialize wraps each module factory with DoubleCheck.provider, stores
 * the result in a field, and passes those fields into every injector's create call. Because many
 * injectors receive the same field object, for example loginSessionProvider, they all draw that
 * type from one shared source. After construction, each inject call simply forwards its argument
 * to the injector field built for its type.
 */
package com.quanero.android.common.injection;

import com.quanero.android.SplashActivity;
import com.quanero.android.SplashActivityMembersInjector;
import com.quanero.android.allprograms.models.AllProgramsPageViewModel;
import com.quanero.android.allprograms.models.AllProgramsPageViewModel_MembersInjector;
import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.BaseActivity_MembersInjector;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.CommonMembersInjector;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.statistics.targeting.TargetingManager;
import com.quanero.android.common.statistics.targeting.TargetingManagerMembersInjector;
import com.quanero.android.common.ui.AbTestProvider;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.RemoteConfigLoader;
import com.quanero.android.contentpage.ContentAdapter;
import com.quanero.android.contentpage.ContentPageMembersInjector;
import com.quanero.android.contentpage.ContentPageViewModel;
import com.quanero.android.contentpage.ContentPageViewModel_MembersInjector;
import com.quanero.android.data.repository.ContentRepository;
import com.quanero.android.data.repository.FilterListFactory;
import com.quanero.android.data.repository.MarkRepository;
import com.quanero.android.data.repository.ProgramListFactory;
import com.quanero.android.data.resource.AppExecutors;
import com.quanero.android.data.resource.SingletonFactory;
import com.quanero.android.services.ContentService;
import com.quanero.android.services.StarredMarksService;
import com.quanero.android.deeplink.DeepLinkViewModel;
import com.quanero.android.deeplink.DeepLinkViewModel_MembersInjector;
import com.quanero.android.leanback.AgeConfirmFragment;
import com.quanero.android.leanback.LeanbackActivityMembersInjector;
import com.quanero.android.leanback.LeanbackSignInActivityMembersInjector;
import com.quanero.android.leanback.LoginFragment;
import com.quanero.android.leanback.TVActivity;
import com.quanero.android.leanback.TVActivityMembersInjector;
import com.quanero.android.leanback.series.PlayerAnalyticsInjector;
import com.quanero.android.leanback.series.SeriesFragment;
import com.quanero.android.leanback.startpage.ConfigMembersInjector;
import com.quanero.android.leanback.startpage.ContentPageFragment;
import com.quanero.android.leanback.startpage.SettingsFragment;
import com.quanero.android.leanback.startpage.SettingsMembersInjector;
import com.quanero.android.leanback.startpage.TVMainFragment;
import com.quanero.android.leanback.startpage.TrackingMembersInjector;
import com.quanero.android.main.StartupChecker;
import com.quanero.android.main.StartupCheckerInjector;
import com.quanero.android.search.SearchViewModel;
import com.quanero.android.search.SearchViewModelMembersInjector;
import com.quanero.android.seriespage.SeriesViewModel;
import com.quanero.android.seriespage.SeriesViewModelMembersInjector;
import com.quanero.android.videoplayer.exoplayer.ContentPlayerViewModel;
import com.quanero.android.videoplayer.exoplayer.ContentPlayerViewModelMembersInjector;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragmentMembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
    /**
     * Module-backed objects are each created once in initialize, and the same object is handed to
     * every injector that takes that type.
     */
    private Provider<RestService> restServiceProvider;
    private Provider<AbTestProvider> abTestProvider;
    /**
     * There is one injector per inject overload, but field names do not always match the target
     * type. Follow the pairing in initialize and in the overrides instead; for example,
     * leanbackMembersInjector serves LoginFragment.
     */
    private MembersInjector<StartupChecker> mainMembersInjector;
    private Provider<UserService> restApiProvider;
    private Provider<LoginSession> loginSessionProvider;
    private Provider<RemoteConfigLoader> remoteConfigLoaderProvider;
    private Provider<AnalyticsTracker> gaTrackerProvider;
    private MembersInjector<SplashActivity> splashMembersInjector;
    private Provider<DateFormatter> dateFormatterProvider;
    private MembersInjector<ExoPlayerFragment> exoPlayerMembersInjector;
    private Provider<ContentService> contentServiceProvider;
    private MembersInjector<BaseActivity> baseActivityMembersInjector;
    private MembersInjector<BaseFragment> baseFragmentMembersInjector;
    private MembersInjector<TargetingManager> statisticsMembersInjector;
    private MembersInjector<AllProgramsPageViewModel> allProgramsPageViewModelMembersInjector;
    private MembersInjector<SearchViewModel> searchViewModelMembersInjector;
    private MembersInjector<ContentPageViewModel> contentPageViewModelMembersInjector;
    private MembersInjector<ContentPlayerViewModel> contentPlayerViewModelMembersInjector;
    private MembersInjector<ContentAdapter> contentAdapterMembersInjector;
    private Provider<StarredMarksService> starredMarksServiceProvider;
    private MembersInjector<SeriesViewModel> seriesViewModelMembersInjector;
    private MembersInjector<ContentPageFragment> contentPageFragmentMembersInjector;
    private MembersInjector<LoginFragment> leanbackMembersInjector;
    private MembersInjector<SettingsFragment> leanbackSettingsMembersInjector;
    private MembersInjector<TVMainFragment> leanbackQueueMembersInjector;
    private MembersInjector<AgeConfirmFragment> ageConfirmMembersInjector;
    private MembersInjector<SeriesFragment> seriesFragmentMembersInjector;
    private MembersInjector<DeepLinkViewModel> deepLinkViewModelMembersInjector;
    private MembersInjector<TVActivity> leanbackActivityMembersInjector;
    /**
     * The repository entries are built from the shared memory cache, a module service and the
     * login session, rather than read straight from the module.
     */
    private Provider<MarkRepository> markRepositoryProvider;
    private Provider<ContentRepository> contentRepositoryProvider;
    private Provider<AppExecutors> memoryCacheProvider;

    /**
     * Only Builder.build() calls this, after checking that appModule is set; the assert on the
     * builder itself runs only with assertions enabled.
     */
    private AppComponentImpl(AppComponentImpl.Builder builder) {
        assert builder != null;

        // Every field is filled here, during construction, so no inject method can ever meet an
        // unassigned injector.
        this.initialize(builder);
    }

    /**
     * Starts the required chain builder().setAppModule(module).build(); each call returns a fresh
     * builder, and each build produces a new component with its own providers.
     */
    public static AppComponentImpl.Builder builder() {
        return new AppComponentImpl.Builder();
    }

    private void initialize(AppComponentImpl.Builder builder) {
        // Order matters because each create call receives the current value of the fields passed
        // to it. A field must therefore be assigned before any line that uses it; moving the
        // StartupCheckerInjector line above these two would hand it nulls.
        this.restServiceProvider = DoubleCheck.provider(ProvideRestServiceFactory.create(builder.appModule));
        this.abTestProvider = DoubleCheck.provider(ProvideAbTestProviderFactory.create(builder.appModule));
        this.mainMembersInjector = StartupCheckerInjector.create(this.restServiceProvider, this.abTestProvider);
        this.restApiProvider = DoubleCheck.provider(ProvideRestApiFactory.create(builder.appModule));
        this.loginSessionProvider = DoubleCheck.provider(ProvideLoginSessionFactory.create(builder.appModule));
        this.remoteConfigLoaderProvider = DoubleCheck.provider(ProvideRemoteConfigLoaderFactory.create(builder.appModule));
        this.gaTrackerProvider = DoubleCheck.provider(ProvideGaTrackerFactory.create(builder.appModule));
        // The splash injector is the only one here that receives remoteConfigLoaderProvider.
        this.splashMembersInjector = SplashActivityMembersInjector.create(this.restApiProvider, this.loginSessionProvider, this.remoteConfigLoaderProvider, this.restServiceProvider, this.gaTrackerProvider);
        this.dateFormatterProvider = DoubleCheck.provider(ProvideDateFormatterFactory.create(builder.appModule));
        // ExoPlayerFragment receives the same six entries, in the same order, that
        // CommonMembersInjector receives for BaseFragment.
        this.exoPlayerMembersInjector = ExoPlayerFragmentMembersInjector.create(this.restServiceProvider, this.gaTrackerProvider, this.loginSessionProvider, this.restApiProvider, this.dateFormatterProvider, this.abTestProvider);
        // The cache entry does not come from the module, and both repository entries built below
        // receive this same object.
        this.memoryCacheProvider = DoubleCheck.provider(SingletonFactory.factory());
        this.contentServiceProvider = DoubleCheck.provider(ProvideContentServiceFactory.create(builder.appModule));
        // This line needs memoryCacheProvider, contentServiceProvider and loginSessionProvider
        // already assigned. Every later injector that takes contentRepositoryProvider in turn
        // relies on it being set here first.
        this.contentRepositoryProvider = DoubleCheck.provider(FilterListFactory.newFactory(this.memoryCacheProvider, this.contentServiceProvider, this.loginSessionProvider));
        // BaseActivity receives the content repository in addition to the six entries BaseFragment
        // gets.
        this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(this.restServiceProvider, this.contentRepositoryProvider, this.restApiProvider, this.loginSessionProvider, this.gaTrackerProvider, this.dateFormatterProvider, this.abTestProvider);
        // The six argument types are all distinct, so swapping two arguments here fails to compile
        // rather than wiring the wrong value into a fragment field.
        this.baseFragmentMembersInjector = CommonMembersInjector.create(this.restServiceProvider, this.gaTrackerProvider, this.loginSessionProvider, this.restApiProvider, this.dateFormatterProvider, this.abTestProvider);
        this.statisticsMembersInjector = TargetingManagerMembersInjector.create(this.loginSessionProvider);
        this.allProgramsPageViewModelMembersInjector = AllProgramsPageViewModel_MembersInjector.create(this.contentRepositoryProvider);
        this.searchViewModelMembersInjector = SearchViewModelMembersInjector.create(this.contentRepositoryProvider);
        this.contentPageViewModelMembersInjector = ContentPageViewModel_MembersInjector.create(this.contentRepositoryProvider, this.loginSessionProvider);
        this.contentPlayerViewModelMembersInjector = ContentPlayerViewModelMembersInjector.create(this.contentRepositoryProvider, this.loginSessionProvider);
        this.contentAdapterMembersInjector = ContentPageMembersInjector.create(this.loginSessionProvider);
        // It is created this late because nothing before the mark repository uses it, but it must
        // stay ahead of the next line.
        this.starredMarksServiceProvider = DoubleCheck.provider(ProvideStarredMarksServiceFactory.create(builder.appModule));
        this.markRepositoryProvider = DoubleCheck.provider(ProgramListFactory.newFactory(this.memoryCacheProvider, this.starredMarksServiceProvider, this.loginSessionProvider));
        // The series view model is the only injector given markRepositoryProvider, so that entry
        // must be assigned before this line.
        this.seriesViewModelMembersInjector = SeriesViewModelMembersInjector.create(this.contentRepositoryProvider, this.loginSessionProvider, this.markRepositoryProvider);
        this.contentPageFragmentMembersInjector = ConfigMembersInjector.create(this.loginSessionProvider);
        // The remaining injectors take only the login session, tracker, user service or content
        // repository entries, all of which are assigned above.
        this.leanbackMembersInjector = LeanbackSignInActivityMembersInjector.create(this.loginSessionProvider, this.restApiProvider, this.gaTrackerProvider);
        this.leanbackSettingsMembersInjector = SettingsMembersInjector.create(this.loginSessionProvider);
        this.leanbackQueueMembersInjector = TrackingMembersInjector.create(this.loginSessionProvider, this.gaTrackerProvider);
        this.ageConfirmMembersInjector = LeanbackActivityMembersInjector.create(this.loginSessionProvider, this.gaTrackerProvider);
        this.seriesFragmentMembersInjector = PlayerAnalyticsInjector.create(this.loginSessionProvider, this.gaTrackerProvider);
        this.deepLinkViewModelMembersInjector = DeepLinkViewModel_MembersInjector.create(this.contentRepositoryProvider, this.loginSessionProvider, this.gaTrackerProvider);
        this.leanbackActivityMembersInjector = TVActivityMembersInjector.create(this.loginSessionProvider, this.gaTrackerProvider);
    }

    /**
     * Each override forwards to the injector built in initialize; what a null argument does
     * depends on that injector.
     */
    @Override
    public void inject(StartupChecker s) {
        this.mainMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(SplashActivity s) {
        this.splashMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(ExoPlayerFragment s) {
        this.exoPlayerMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(BaseActivity s) {
        this.baseActivityMembersInjector.injectMembers(s);
    }

    /**
     * CommonMembersInjector throws NullPointerException for a null fragment and otherwise fills
     * only the six BaseFragment fields.
     */
    @Override
    public void inject(BaseFragment s) {
        this.baseFragmentMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(TargetingManager s) {
        this.statisticsMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(AllProgramsPageViewModel viewModel) {
        this.allProgramsPageViewModelMembersInjector.injectMembers(viewModel);
    }

    @Override
    public void inject(SearchViewModel s) {
        this.searchViewModelMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(ContentPageViewModel s) {
        this.contentPageViewModelMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(ContentPlayerViewModel s) {
        this.contentPlayerViewModelMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(ContentAdapter s) {
        this.contentAdapterMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(SeriesViewModel s) {
        this.seriesViewModelMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(ContentPageFragment s) {
        this.contentPageFragmentMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(LoginFragment s) {
        this.leanbackMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(SettingsFragment s) {
        this.leanbackSettingsMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(TVMainFragment s) {
        this.leanbackQueueMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(AgeConfirmFragment s) {
        this.ageConfirmMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(SeriesFragment s) {
        this.seriesFragmentMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(DeepLinkViewModel s) {
        this.deepLinkViewModelMembersInjector.injectMembers(s);
    }

    @Override
    public void inject(TVActivity s) {
        this.leanbackActivityMembersInjector.injectMembers(s);
    }

    /**
     * Collects the one required module; with its constructor private, builders can come only from
     * AppComponentImpl.builder().
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Throws IllegalStateException naming AppModule when setAppModule was never called.
         * Otherwise the builder is read only during construction, so later changes to it do not
         * reach the component already built.
         */
        public AppComponent build() {
            if (this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            } else {
                return new AppComponentImpl(this);
            }
        }

        /**
         * Returns the same builder for chaining; calling it again replaces the stored module
         * before the next build.
         */
        public AppComponentImpl.Builder setAppModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
