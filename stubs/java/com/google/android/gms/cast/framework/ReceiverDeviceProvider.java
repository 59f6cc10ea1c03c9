// Part of the Cast framework stand-in (play-services-cast-framework): the stand-in receiver device. Where the real
// framework finds Cast devices on the network, this media route provider publishes one device, always present,
// that runs the app's receiver application (the Cast category of its application id) and plays remotely.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;

final class ReceiverDeviceProvider extends MediaRouteProvider {
    private static final String ROUTE_ID = "cast-receiver";

    ReceiverDeviceProvider(Context context, String castCategory) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addCategory(castCategory);
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, "Cast receiver")
                .setDescription("Stand-in receiver device")
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return ROUTE_ID.equals(routeId) ? new RouteController() { } : null;
    }
}
