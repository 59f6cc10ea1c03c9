package com.quanero.android.formatpage;

import android.view.ViewGroup;

/**
 * Interface for loading sponsor ad logic.
 */

public interface SponsorAdLoader {

    /**
     * Callback for sponsor ad loading.
     */
    interface SponsorAdCallback {
        /**
         * Called when sponsor ad is loaded and ready.
         *
         * @param adContainer sponsor ad container
         */
        void onAdContainerReady(ViewGroup adContainer);
    }
}
