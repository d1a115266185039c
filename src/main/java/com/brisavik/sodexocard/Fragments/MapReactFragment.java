/*
 * The React instance manager is built once per fragment instance and reused, while a fresh root
 * view is created each time the view is built. After mounting, the fragment asks for fine location
 * permission if it is missing. Once the permission is granted, showAlert checks whether GPS is on
 * and, if it is off, offers the system location settings. wasShown limits that dialog to one
 * showing per fragment instance, even though onResume and the permission result both call
 * showAlert.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.brisavik.sodexocard.R;

/**
 * Hosts the React Native "BrisavikRN" module with maps support, passes it the saved language, and
 * forwards the host lifecycle and back presses to the React instance.
 */
public class MapReactFragment extends BaseFragment implements
        DefaultHardwareBackBtnHandler {

    private View v;

    /**
     * Request code that onActivityResult matches for the overlay-permission screen.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private FrameLayout reactView;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int LOCATION_PERMISSION_REQ_CODE = 0;

    public static MapReactFragment newInstance() {
        return new MapReactFragment();
    }

    /**
     * Set when the GPS dialog is first shown; afterwards showAlert returns at once.
     */
    private Boolean wasShown = false;

    public MapReactFragment() {

    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.maps_react_activity, container, false);

        // Same preferences file as the rest of the app; the language defaults to "ro" when none is
        // saved.
        SharedPreferences sharedPref = getActivity().getSharedPreferences( "shared_preferences", Context.MODE_PRIVATE);

        reactView = (FrameLayout)v.findViewById(R.id.react_view);

        // A view made again (back from the back stack) unmounts the earlier root view and keeps
        // the one React instance.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        // Each new view gets its own root view, attached to the single manager below.
        mReactRootView = new ReactRootView(getActivity());

        if (mReactInstanceManager == null) {
            // Developer support is off, so the JS comes from the packaged asset
            // index.android.bundle rather than a dev server.
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getActivity().getApplication())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new MapsPackage())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();
        }

        Bundle launchOptions = new Bundle();
        launchOptions.putString("lang", sharedPref.getString("pref_language", "ro"));
        // "BrisavikRN" must match the component name registered on the JS side, and "lang" reaches
        // it as an initial prop.
        mReactRootView.startReactApplication(mReactInstanceManager, "BrisavikRN", launchOptions);
        reactView.addView(mReactRootView);

        // When the permission is missing, showAlert waits for the permission result; if the user
        // denies it, this path never checks GPS, though onResume still calls showAlert.
        if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQ_CODE);
        }else {
            showAlert();
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings.canDrawOverlays exists only from API 23 (M), hence the version check.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                // Permission not given
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // The manager is told about pause and resume so the JS side follows the host's
            // lifecycle.
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
        // Runs on every resume, for example on returning from the location settings screen;
        // wasShown keeps the dialog from appearing again.
        showAlert();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            // The host is destroyed before the root view is unmounted.
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }

    /**
     * React calls this when JS leaves back alone: the press goes on to the activity.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // Sends the press on to the activity.
        getActivity().onBackPressed();
    }

    /**
     * Gives React the back press first; React calls invokeDefaultOnBackPressed when the JS side
     * leaves it alone, and without a manager the press goes straight to the activity.
     */
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == LOCATION_PERMISSION_REQ_CODE){
            // Only the first entry is checked; this request asks for fine location alone. An
            // interrupted request delivers empty arrays.
            if(grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showAlert();
            }
        }
    }

    /**
     * Returns true when the dialog was shown now or earlier, and false when GPS is on and the
     * dialog has never been shown.
     */
    public boolean showAlert() {
        if(wasShown){
            return true;
        }
        final LocationManager manager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );
        manager.getProviders(true);

        // Only the GPS provider counts; network-based location being on does not stop the dialog.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            wasShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getString(R.string.location_service_title)).setMessage(getContext().getString(R.string.location_service))
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                    // Opens the system location settings; when the user comes
                                    // back, onResume calls showAlert, which returns early.
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .setNegativeButton(getContext().getString(R.string.location_form_quit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        return wasShown;
    }
}
