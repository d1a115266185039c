// Stand-in for react-native-maps (part of the React Native engine): its package; it brings no map here.
package com.airbnb.android.react.maps;

import com.facebook.react.ReactPackage;

public class MapsPackage implements ReactPackage {
}
