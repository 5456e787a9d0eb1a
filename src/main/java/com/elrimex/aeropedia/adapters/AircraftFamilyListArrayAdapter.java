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
import com.elrimex.aeropedia.classes.AircraftFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for aircraft families grouped by manufacturer, showing a manufacturer header above the
 * first family of each group.
 */
public class AircraftFamilyListArrayAdapter extends ArrayAdapter<AircraftFamily> {

    private List<String> aircraftFamilyManufacturerNameList;

    // Determine the position where aircraft of each manufacturer begins
    private ArrayList<Integer> aircraftManufacturerStartingPositionArray;

    /**
     * The flat family list must hold the families in the same order as the per-manufacturer lists,
     * and the name list must be index-aligned with the per-manufacturer lists.
     */
    public AircraftFamilyListArrayAdapter(@NonNull Context context,
                                          ArrayList<ArrayList<AircraftFamily>> aircraftFamilyByManufacturerList,
                                          ArrayList<AircraftFamily> aircraftFamilies,
                                          List<String> aircraftFamilyManufacturerNameList) {

        super(context, 0, aircraftFamilies);

        this.aircraftFamilyManufacturerNameList = aircraftFamilyManufacturerNameList;
        // One entry per manufacturer, so indexOf on this list gives the manufacturer's index into
        // the name list.
        aircraftManufacturerStartingPositionArray = new ArrayList<>();
        int startPosition = 0;
        for (ArrayList<AircraftFamily> manufacturerFamilies:aircraftFamilyByManufacturerList) {
            // An empty manufacturer gets -1, which no position matches, so it never shows a header
            // and does not advance the start position.
            if (manufacturerFamilies.size() == 0) {
                aircraftManufacturerStartingPositionArray.add(-1);
            }
            else {
                // Example: group sizes 3, 0, 2 give starts 0, -1, 3.
                aircraftManufacturerStartingPositionArray.add(startPosition);
                startPosition = startPosition + manufacturerFamilies.size();
            }
        }

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final AircraftFamily aircraftFamily = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_aircraft_family_list, parent,false);
        }

        // Check to see if this position is the start of an aircraft manufacturer
        if ( aircraftManufacturerStartingPositionArray.contains(position) ) {

            convertView.findViewById(R.id.headerManufacturer).setVisibility(View.VISIBLE);

            TextView labelManufacturer = convertView.findViewById(R.id.labelManufacturer);

            // indexOf returns the first manufacturer with this start, and empty groups never share
            // a start because they are stored as -1.
            String manufacturerName = aircraftFamilyManufacturerNameList.get(aircraftManufacturerStartingPositionArray.indexOf(position));
            labelManufacturer.setText(manufacturerName);

        }
        else {

            // Header text hidden if the position is not at the start of a new aircraft manufacturer group
            convertView.findViewById(R.id.headerManufacturer).setVisibility(View.GONE);

        }

        // Set label name
        TextView labelName = convertView.findViewById(R.id.labelName);
        labelName.setText(aircraftFamily.getName());

        return convertView;
    }
}
