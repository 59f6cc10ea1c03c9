// Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework): wires a media route button,
// or the MediaRouteActionProvider of a menu item, to the devices that run the app's receiver application, so the
// button shows when such a device is around and opens the cast dialog that picks it. Without a CastContext (no
// options provider in the manifest) the button is left unwired, as the real factory leaves it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        if (!(provider instanceof MediaRouteActionProvider)) {
            throw new IllegalArgumentException("The menu item " + menuResourceId
                    + " has no MediaRouteActionProvider (app:actionProviderClass) to wire.");
        }
        MediaRouteSelector selector = castSelector(context);
        if (selector != null) {
            ((MediaRouteActionProvider) provider).setRouteSelector(selector);
        }
        return item;
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        MediaRouteSelector selector = castSelector(context);
        if (mediaRouteButton != null && selector != null) {
            mediaRouteButton.setRouteSelector(selector);
        }
    }

    private static MediaRouteSelector castSelector(Context context) {
        try {
            return CastContext.getSharedInstance(context).getMergedSelector();
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
