// Stand-in for the Fabric/Crashlytics crash reporter, which is not available here.
// It does nothing: with() only accepts the call MainApp makes.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Crashlytics crashlytics) {
    }
}
