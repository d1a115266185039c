// Stand-in for React Native (an engine): its main package of core modules; it brings none here.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
