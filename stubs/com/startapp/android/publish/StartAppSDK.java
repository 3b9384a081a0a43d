// Stand-in for the StartApp ad service's StartAppSDK: an ad service is not rebuilt here, so init
// is the only member, and it does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
