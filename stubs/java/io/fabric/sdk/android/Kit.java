// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric): one SDK that Fabric.with starts. A kit may group
// other kits, which are started with it.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

public abstract class Kit {

    /** Called once by Fabric.with, on the calling thread, with the application context. */
    protected void onInitialize(Context context) {
    }

    /** The kits this kit groups; none by default. */
    protected Collection<? extends Kit> getKits() {
        return Collections.emptyList();
    }
}
