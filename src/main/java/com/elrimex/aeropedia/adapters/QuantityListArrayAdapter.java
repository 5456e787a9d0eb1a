/*
 * Shows a list of Quantity items as list rows, each built from the item_quantity_list layout and
 * showing a name next to its count. The base ArrayAdapter holds the list and answers count and
 * item lookups; getView inflates or reuses a row and fills both labels.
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
import com.elrimex.aeropedia.classes.Quantity;

import java.util.ArrayList;

public class QuantityListArrayAdapter extends ArrayAdapter<Quantity> {

    ArrayList<Quantity> quantityArray;

    public QuantityListArrayAdapter(@NonNull Context context, ArrayList<Quantity> quantityArray) {

        // The layout id 0 is never used, since getView inflates item_quantity_list itself rather
        // than letting the base adapter build a default row.
        super(context, 0, quantityArray);

        this.quantityArray = quantityArray;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final Quantity quantity = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quantity_list, parent, false);
        }

        TextView labelName = convertView.findViewById(R.id.labelName);
        TextView labelQuantity = convertView.findViewById(R.id.labelQuantity);

        labelName.setText(quantity.getName());
        // Integer.toString is needed because TextView.setText(int) would treat a plain int as a
        // string resource id rather than as text to show.
        labelQuantity.setText(Integer.toString(quantity.getQuantity()));

        return convertView;
    }
}
