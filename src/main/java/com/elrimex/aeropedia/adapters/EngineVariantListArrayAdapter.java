/*
 * Shows a list of EngineVariant items as list rows, one row per item, each built from the
 * item_engine_variant_list layout and showing the item's name. The base ArrayAdapter holds the
 * list and answers count and item lookups; getView only inflates or reuses a row.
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
import com.elrimex.aeropedia.classes.EngineVariant;

import java.util.ArrayList;

public class EngineVariantListArrayAdapter extends ArrayAdapter<EngineVariant> {

    public EngineVariantListArrayAdapter(@NonNull Context context, ArrayList<EngineVariant> engineVariantArray) {

        // The layout id 0 is never used, since getView inflates item_engine_variant_list itself
        // rather than letting the base adapter build a default row.
        super(context, 0, engineVariantArray);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final EngineVariant engineVariant = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_engine_variant_list, parent,false);
        }

        // Set label name
        TextView labelName = convertView.findViewById(R.id.labelName);
        // The name is written on every call, so a recycled row never keeps the previous variant's
        // text.
        labelName.setText(engineVariant.getName());

        return convertView;
    }
}
