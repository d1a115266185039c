// Stand-in for React Native (an engine): the host's back handling, called when JS leaves back alone.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
