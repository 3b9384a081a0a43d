// Stand-in for the StartApp ad service's SplashConfig: an ad service is not rebuilt here, so these
// are only the members the app calls; the setters keep nothing and return this for chaining.
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme {
        GLOOMY
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }
}
