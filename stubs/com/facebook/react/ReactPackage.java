// Stand-in for React Native (an engine): a package of native modules added to an instance manager.
package com.facebook.react;

/**
 * React Native's interface declares createNativeModules and createViewManagers; this one declares
 * none.
 */
public interface ReactPackage {
}
