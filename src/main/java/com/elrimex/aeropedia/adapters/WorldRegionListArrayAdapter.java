/*
 * Renders WorldRegion objects as list rows that show only each region's name. getView reuses the
 * recycled row when the list supplies one, otherwise inflates the row layout, then fills in the
 * name label.
 */
package com.elrimex.aeropedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.classes.WorldRegion;

import java.util.ArrayList;

public class WorldRegionListArrayAdapter extends ArrayAdapter<WorldRegion> {
    public WorldRegionListArrayAdapter(Context context, ArrayList<WorldRegion> regions) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorldRegion worldRegion = getItem(position);
        // Inflating only when convertView is null lets rows scrolled off screen be reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_world_region_list, parent, false);
        }

        TextView labelName = convertView.findViewById(R.id.labelName);
        labelName.setText(worldRegion.getName()); // Use the name from the WorldRegion object

        return convertView;
    }
}
