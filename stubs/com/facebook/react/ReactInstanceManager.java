// Stand-in for React Native (an engine): loads and runs no JS, so the bundle, packages and settings
// it is built with go unused. It follows the host's lifecycle and, as a host does when JS leaves back
// alone, hands each back press to the handler given at onHostResume.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {

    private LifecycleState state;
    private DefaultHardwareBackBtnHandler backHandler;
    private boolean handlingBack;

    private ReactInstanceManager(Builder builder) {
        state = builder.initialState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backHandler = handler;
        state = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        state = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
        state = LifecycleState.BEFORE_CREATE;
    }

    public LifecycleState getLifecycleState() {
        return state;
    }

    /** A handler that passes the press straight back here ends the round instead of looping. */
    public void onBackPressed() {
        if (backHandler == null || handlingBack) {
            return;
        }
        handlingBack = true;
        try {
            backHandler.invokeDefaultOnBackPressed();
        } finally {
            handlingBack = false;
        }
    }

    public static final class Builder {

        private LifecycleState initialState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setBundleAssetName(String assetName) {
            return this;
        }

        public Builder setJSMainModulePath(String path) {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            initialState = state;
            return this;
        }

        /**
         * Unlike React Native, which throws without an application and a bundle or module path,
         * this stub builds with none.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
