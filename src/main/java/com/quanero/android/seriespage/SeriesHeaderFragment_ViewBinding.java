/*
 * Binds ten header views of a SeriesHeaderFragment layout into fragment fields and nulls them on
 * unbind. These are the title, channel logo, favourite toggle animation, description, theme and
 * sponsor logos, and the season list with its container, label and spacer. Every lookup is
 * required, so a layout that lacks any of these ids fails in the constructor.
 */
package com.quanero.android.seriespage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.quanero.android.common.custom_views.ChannelLogoView;

import se.quanero.android.R;

public final class SeriesHeaderFragment_ViewBinding implements Unbinder {
    private SeriesHeaderFragment target;

    public SeriesHeaderFragment_ViewBinding(SeriesHeaderFragment target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.series_title, "field 'titleView'", TextView.class);
        target.channelLogoView = Utils.findRequiredViewAsType(source, R.id.series_channel_logo, "field 'channelLogoView'", ChannelLogoView.class);
        // The favourite toggle is bound as a LottieAnimationView, so series_favorite_toggle must
        // point to that class.
        target.favouriteToggle = Utils.findRequiredViewAsType(source, R.id.series_favorite_toggle, "field 'favouriteToggle'", LottieAnimationView.class);
        target.seasonDescription = Utils.findRequiredViewAsType(source, R.id.format_description, "field 'seasonDescription'", TextView.class);
        target.themeLogo = Utils.findRequiredViewAsType(source, R.id.format_theme_logo, "field 'themeLogo'", ImageView.class);
        // sponsorLogo and seasonContainer are typed only as ViewGroup, so any container class
        // works for those ids.
        target.sponsorLogo = Utils.findRequiredViewAsType(source, R.id.format_sponsorlogo_container, "field 'sponsorLogo'", ViewGroup.class);
        target.seasonContainer = Utils.findRequiredViewAsType(source, R.id.seasons_container, "field 'seasonContainer'", ViewGroup.class);
        target.seasonRecyclerView = Utils.findRequiredViewAsType(source, R.id.series_seasons_recyclerview, "field 'seasonRecyclerView'", RecyclerView.class);
        target.seasonsTitle = Utils.findRequiredViewAsType(source, R.id.series_season_label, "field 'seasonsTitle'", TextView.class);
        // seasonSpacer is looked up as a plain View with no type check.
        target.seasonSpacer = Utils.findRequiredView(source, R.id.series_season_spacer, "field 'seasonSpacer'");
    }

    @Override
    public void unbind() {
        SeriesHeaderFragment target = this.target;
        // Nulling target before the fields makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.channelLogoView = null;
        target.favouriteToggle = null;
        target.seasonDescription = null;
        target.themeLogo = null;
        target.sponsorLogo = null;
        target.seasonContainer = null;
        target.seasonRecyclerView = null;
        target.seasonsTitle = null;
        target.seasonSpacer = null;
    }
}
