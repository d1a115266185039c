/*
 * Lists stores sorted by distance from the point held in MapFragment.lat and MapFragment.lng. Each
 * row shows the store's county, name, address, distance in kilometres and whether it accepts the
 * card, tickets or both. The constructor sorts the given list in place with DistanceComparator,
 * and update swaps in another list while keeping the previous one so goBack can restore it. Each
 * row's navigation button opens navigation to the store, or a map query when no app handles that.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Models.Location;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchLocationsListAdapter extends ArrayAdapter<Location> {


    /**
     * The list actually shown; getCount reads this field, not the list the ArrayAdapter base class
     * received.
     */
    ArrayList<Location> locations;
    /**
     * Previous list saved by update, one level deep only, since a second update overwrites it.
     */
    ArrayList<Location> backup;
    Context context;
    Location current_store;

    public SearchLocationsListAdapter(Context context, ArrayList<Location> locations) {
        super(context, -1, locations);
        this.locations = locations;
        this.context = context;
        // Sorts the caller's list in place, nearest first; lists given to update later are shown
        // in the order they arrive.
        Collections.sort(this.locations, new DistanceComparator());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_location_list_item, null);
        current_store = locations.get(position);
        // The row's own store, so the navigation button is not affected by later rows
        final Location store = current_store;
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; lat and lng are strings,
        // so a value Double.parseDouble cannot read throws NumberFormatException here.
        android.location.Location.distanceBetween(MapFragment.lat, MapFragment.lng, Double.parseDouble(current_store.lat), Double.parseDouble(current_store.lng), results);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView address = (TextView) view.findViewById(R.id.address);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView type = (TextView) view.findViewById(R.id.type);
        ImageView navigation_button = (ImageView) view.findViewById(R.id.navigation_button);
        TextView county = (TextView) view.findViewById(R.id.county);

        navigation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+store.lat+","+store.lng));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+store.lat+","+store.lng));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        county.setText(current_store.county);
        name.setText(current_store.name);
        address.setText(current_store.street_type + " " + current_store.street + " nr." + current_store.street_nr);
        // Converts metres to kilometres with two decimals in the default locale, e.g. 1234.5 m
        // gives "1.23", or "1,23" where the comma is the decimal separator.
        distance.setText(String.format("%.2f", (double) results[0] / 1000.0) + " " + context.getResources().getString(R.string.search_location_distance));

        String card = current_store.card;
        String ticket = current_store.ticket;
        type.setVisibility(View.VISIBLE);
        // Both "da" shows card and tickets, card "da" with ticket "nu" shows card only, and ticket
        // "da" otherwise shows tickets only. Any other mix, e.g. card "da" with an empty ticket,
        // hides the label but keeps its space.
        if (card.equals("da") && ticket.equals("da")) {
            type.setText(context.getResources().getString(R.string.search_location_card) + " " + context.getResources().getString(R.string.search_location_and) + " " + context.getResources().getString(R.string.search_location_tickets));
        } else if (card.equals("da") && ticket.equals("nu")) {
            type.setText(context.getResources().getString(R.string.search_location_card));
        } else if (ticket.equals("da")) {
            type.setText(context.getResources().getString(R.string.search_location_tickets));
        } else {
            type.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    public void update(ArrayList<Location> locations) {
        backup = this.locations;
        this.locations = locations;
        notifyDataSetChanged();
    }

    public void goBack() {
        // An empty or missing backup leaves the current list in place, but the view is refreshed
        // either way.
        if (backup != null && backup.size() != 0) {
            locations = backup;
        }
        notifyDataSetChanged();
    }

    private double distance(double lat1, double lng1, double lat2, double lng2) {
        double theta = lng1 - lng2;

        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

        dist = Math.acos(dist);

        dist = rad2deg(dist);

        dist = dist * 60 * 1.1515;

        return dist;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    class DistanceComparator implements Comparator<Location> {

        @Override
        public int compare(Location o1, Location o2) {
            // Distances are recomputed from the string coordinates on every comparison and ordered
            // ascending, so the nearest store comes first and equal distances return 0.
            float[] dist_one = new float[1];
            float[] dist_two = new float[1];

            android.location.Location.distanceBetween(MapFragment.lat, MapFragment.lng,
                    Double.parseDouble(o1.lat), Double.parseDouble(o1.lng), dist_one);
            android.location.Location.distanceBetween(MapFragment.lat, MapFragment.lng,
                    Double.parseDouble(o2.lat), Double.parseDouble(o2.lng), dist_two);

            if (dist_one[0] > dist_two[0]) {
                return 1;
            } else if (dist_one[0] == dist_two[0]) {
                return 0;
            }
            return -1;
        }
    }
}
