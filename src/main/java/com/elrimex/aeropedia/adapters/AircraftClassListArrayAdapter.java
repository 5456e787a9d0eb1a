/*
 * Shows a list of AircraftClass items as list rows, one row per item, each built from the
 * item_aircraft_class layout and showing the item's name. The base ArrayAdapter holds the list and
 * answers count and item lookups; getView only inflates or reuses a row and fills its label.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.AircraftClass;

import java.util.ArrayList;

public class AircraftClassListArrayAdapter extends ArrayAdapter<AircraftClass> {

    public AircraftClassListArrayAdapter(@NonNull Context context, ArrayList<AircraftClass> aircraftClassArray) {

        // A resource id of 0 is passed because getView inflates its own layout, so the base
        // adapter's default single-TextView row is never built.
        super(context, 0, aircraftClassArray);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final AircraftClass aircraftClass = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_aircraft_class, parent,false);
        }

        // Set label name
        TextView labelName = convertView.findViewById(R.id.labelName);
        // The label is set on every call, whether the row is new or recycled, so a reused row
        // never keeps another item's name.
        labelName.setText(aircraftClass.getName());

        return convertView;
    }
}
