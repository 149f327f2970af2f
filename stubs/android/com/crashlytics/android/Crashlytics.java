// Stand-in for the Fabric/Crashlytics crash reporter, which is not available here.
// It does nothing: it exists only so that Fabric.with(context, new Crashlytics()) compiles.
package com.crashlytics.android;

public class Crashlytics {
}
