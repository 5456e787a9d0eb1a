/*
 * Shows a list of Part items as list rows, one row per part, each built from the
 * item_part_number_list layout and showing the part number. The base ArrayAdapter holds the list
 * and answers count and item lookups; getView only inflates or reuses a row.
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
import com.elrimex.aeropedia.classes.Part;

import java.util.ArrayList;

public class PartNumberListArrayAdapter extends ArrayAdapter<Part> {

    public PartNumberListArrayAdapter(@NonNull Context context, ArrayList<Part> partNumberArray) {

        // The layout id 0 is never used, because getView inflates item_part_number_list itself.
        super(context, 0, partNumberArray);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final Part part = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_part_number_list, parent, false);
        }

        // Set label name
        TextView labelPartNumber = convertView.findViewById(R.id.labelPartNumber);
        // Only the part number is shown; the label is reset on each call, so a recycled row never
        // keeps another part's number.
        labelPartNumber.setText(part.getPartNumber());

        return convertView;

    }
}
