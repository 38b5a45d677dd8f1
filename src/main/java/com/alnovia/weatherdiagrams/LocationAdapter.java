/*
 * Shows each place map of the list as a two-line row: the "name" key on the first line, then
 * "regionName" and "stateName" joined by ", " on the second, where a missing key prints as "null".
 */
package com.alnovia.weatherdiagrams;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row a place, in the list's order: its name, then its region and country.
 */
public class LocationAdapter extends ArrayAdapter<HashMap<String, String>> {

    public LocationAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        // text1 is the field ArrayAdapter fills with each map's toString, so getView has to
        // overwrite it after super has built the row.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        HashMap<String, String> place = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(place.get("name"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(place.get("regionName") + ", " + place.get("stateName"));
        return view;
    }
}
