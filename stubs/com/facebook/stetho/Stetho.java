// Stand-in for Facebook Stetho (com.facebook.stetho:stetho), a debug bridge to Chrome DevTools.
// Debug aid only: initialisation does nothing here.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
