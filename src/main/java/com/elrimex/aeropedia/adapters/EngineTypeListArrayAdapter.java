/*
 * Shows a list of EngineType items as list rows, one row per item, each built from the
 * item_engine_type_list layout and showing the item's name. The base ArrayAdapter holds the list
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
import com.elrimex.aeropedia.classes.EngineType;

import java.util.ArrayList;

public class EngineTypeListArrayAdapter extends ArrayAdapter<EngineType> {

    public EngineTypeListArrayAdapter(@NonNull Context context, ArrayList<EngineType> engineTypeArray) {

        // The layout id 0 is unused here, because getView inflates item_engine_type_list itself
        // instead of relying on the base adapter's default row.
        super(context, 0, engineTypeArray);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final EngineType engineType = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_engine_type_list, parent,false);
        }

        // Set label name
        TextView labelName = convertView.findViewById(R.id.labelName);
        // Setting the name on every call keeps a recycled row from showing the engine type it held
        // before.
        labelName.setText(engineType.getName());

        return convertView;
    }
}
