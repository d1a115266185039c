/*
 * Shows a map with one custom pin at coordinates read from string resources, labelled with the
 * address, and moves the camera onto it once the map is ready.
 */
package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brisavik.sodexocard.R;

/**
 * The company's address and its place on the map.
 */
public class BrisavikLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brisavik_location);

        // The map fragment is created in code and placed in the layout's container. The pin and
        // camera are set only in the getMapAsync callback, once the map can be drawn.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.brisavik_location_map, mapFragment)
                .commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Latitude and longitude are stored as strings and parsed to doubles, so the
                // resources must hold plain decimal numbers.
                LatLng company = new LatLng(Double.parseDouble(getString(R.string.contact_info_lat)),
                        Double.parseDouble(getString(R.string.contact_info_lng)));
                // showInfoWindow opens the label at once, so the address shows without a tap.
                googleMap.addMarker(new MarkerOptions()
                        .position(company)
                        .snippet(getString(R.string.contact_info_address))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.red_star_pin)))
                        .showInfoWindow();
                // animateCamera glides to the pin instead of jumping there.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(company)
                        .zoom(15.5f)
                        .build()));
            }
        });
    }
}
