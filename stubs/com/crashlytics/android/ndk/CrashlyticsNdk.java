// Stand-in for the Crashlytics NDK kit (com.crashlytics.android.ndk): a Fabric kit that does nothing here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
