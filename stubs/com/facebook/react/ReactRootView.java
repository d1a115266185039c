// Stand-in for React Native (an engine): a plain FrameLayout that keeps the app it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager manager;
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle appProperties) {
        this.manager = manager;
        this.moduleName = moduleName;
        this.appProperties = appProperties;
    }

    public void unmountReactApplication() {
        manager = null;
        moduleName = null;
        appProperties = null;
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
