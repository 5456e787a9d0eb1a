/*
 * Feeds CountryIdNamePair entries to a spinner, showing each entry's name in the
 * item_simple_spinner layout. The closed spinner and its open drop-down both go through getView,
 * so the selected value and the list rows look the same.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.CountryIdNamePair;

import java.util.ArrayList;

public class CountrySpinnerArrayAdapter extends ArrayAdapter<CountryIdNamePair> {

    public CountrySpinnerArrayAdapter(Context context, ArrayList<CountryIdNamePair> countries) {

        super(context, 0, countries);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Sending drop-down rows through getView gives them the same layout and text as the
        // selected item, instead of the base adapter's own drop-down row.
        return getView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get data item for this position
        final CountryIdNamePair option = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_spinner, parent, false);
        }

        TextView labelOption = convertView.findViewById(R.id.labelOption);

        // If the inflated layout has no labelOption view, the row is returned without text rather
        // than failing.
        if (labelOption != null) {
            // Set spinner value
            labelOption.setText(option.getName());
        }

        return convertView;

    }
}
