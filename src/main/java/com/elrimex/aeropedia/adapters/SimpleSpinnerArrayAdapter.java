/*
 * Shows plain strings in a spinner using one row layout for both the closed spinner and its open
 * drop-down list. getDropDownView hands off to getView, which inflates a row only when no recycled
 * view is supplied and then writes the string into its label.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrimex.aeropedia.R;

import java.util.ArrayList;

public class SimpleSpinnerArrayAdapter extends ArrayAdapter<String> {
    public SimpleSpinnerArrayAdapter(Context context, ArrayList<String> options) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on the base class.
        super(context, 0, options);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating keeps drop-down rows identical to the selected-item view.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String option = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_spinner, parent, false);
        }

        TextView labelOptionText = convertView.findViewById(R.id.labelOption);
        // If the row layout has no such label, the row is returned without text instead of
        // failing.
        if (labelOptionText != null) {
            labelOptionText.setText(option);
        }

        return convertView;
    }
}
