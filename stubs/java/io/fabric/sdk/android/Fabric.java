// Stand-in for Fabric (io.fabric.sdk.android:fabric): starts the kits it is given (and the kits they group) once
// per application and hands them out by class. (A new Application object, as a test host makes for each test,
// counts as a new process: Fabric starts again for it.)
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static volatile Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits;

    private Fabric(Context context, Map<Class<? extends Kit>, Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** The first call for an application starts the kits; later calls return the running Fabric. */
    public static Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (Fabric.class) {
            if (singleton == null || singleton.context != appContext) {
                Map<Class<? extends Kit>, Kit> all = new LinkedHashMap<>();
                for (Kit kit : kits) {
                    add(all, kit);
                }
                for (Kit kit : all.values()) {
                    kit.onInitialize(appContext);
                }
                singleton = new Fabric(appContext, all);
            }
            return singleton;
        }
    }

    /** The started kit of that class, or null when Fabric is not started or has no such kit. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        return fabric == null ? null : type.cast(fabric.kits.get(type));
    }

    private static void add(Map<Class<? extends Kit>, Kit> all, Kit kit) {
        if (!all.containsKey(kit.getClass())) {
            all.put(kit.getClass(), kit);
        }
        for (Kit child : kit.getKits()) {
            add(all, child);
        }
    }
}
