/*
 * Declares one inject overload per target type. AppComponentImpl implements each overload by
 * handing the argument to the injector it built for that type, and that injector fills the
 * target's fields. Adding an injectable type means adding an overload here plus a matching field,
 * an initialize step and an override in AppComponentImpl.
 */
package com.quanero.android.common.injection;

import com.quanero.android.SplashActivity;
import com.quanero.android.allprograms.models.AllProgramsPageViewModel;
import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.statistics.targeting.TargetingManager;
import com.quanero.android.contentpage.ContentAdapter;
import com.quanero.android.contentpage.ContentPageViewModel;
import com.quanero.android.deeplink.DeepLinkViewModel;
import com.quanero.android.leanback.AgeConfirmFragment;
import com.quanero.android.leanback.LoginFragment;
import com.quanero.android.leanback.TVActivity;
import com.quanero.android.leanback.series.SeriesFragment;
import com.quanero.android.leanback.startpage.ContentPageFragment;
import com.quanero.android.leanback.startpage.SettingsFragment;
import com.quanero.android.leanback.startpage.TVMainFragment;
import com.quanero.android.main.StartupChecker;
import com.quanero.android.search.SearchViewModel;
import com.quanero.android.seriespage.SeriesViewModel;
import com.quanero.android.videoplayer.exoplayer.ContentPlayerViewModel;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerFragment;

public interface AppComponent {
    void inject(StartupChecker s);
    void inject(SplashActivity s);
    void inject(ExoPlayerFragment s);
    void inject(BaseActivity s);
    /**
     * Java picks an overload by the argument's compile-time type, so a subclass passed through a
     * BaseFragment-typed reference gets only the BaseFragment fields filled.
     */
    void inject(BaseFragment s);
    void inject(TargetingManager s);
    void inject(AllProgramsPageViewModel viewModel);
    void inject(SearchViewModel s);
    void inject(ContentPageViewModel s);
    void inject(ContentPlayerViewModel s);
    void inject(ContentAdapter s);
    void inject(SeriesViewModel s);
    void inject(ContentPageFragment s);
    void inject(LoginFragment s);
    void inject(SettingsFragment s);
    void inject(TVMainFragment s);
    void inject(AgeConfirmFragment s);
    void inject(SeriesFragment s);
    void inject(DeepLinkViewModel s);
    void inject(TVActivity s);
}
