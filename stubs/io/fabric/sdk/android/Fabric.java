// Stand-in for the crash-reporting service's entry point: starts nothing, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /** Accepts the kits and ignores them. */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
