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
import com.elrimex.aeropedia.classes.Operator;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorListArrayAdapter extends ArrayAdapter<Operator> {

    /**
     * Maps the first position of each run of names with the same initial to the header symbol
     * shown there.
     */
    private HashMap<Integer, Character> positionToSymbolMap = new HashMap<>();

    public OperatorListArrayAdapter(@NonNull Context context, ArrayList<Operator> operatorArray) {

        // The list must already be sorted by name for the headers to group correctly.
        super(context, 0, operatorArray);

        // The value 0 matches no uppercase initial, so position 0 always gets a header.
        char previousSymbol = 0;

        for (int i = 0; i < operatorArray.size(); i++) {

            // Throws if a name is empty, because charAt(0) has no character to return.
            char symbol = operatorArray.get(i).getName().toUpperCase().charAt(0);

            // If the first character of the operator name is a number, bundle all of these as #
            if (Character.isDigit(symbol)) {

                symbol = '#';

            }

            // Example: "Alpha", "Avia", "Beta" gives A at 0 and B at 2.
            if (symbol != previousSymbol) {

                positionToSymbolMap.put(i, symbol);
                previousSymbol = symbol;

            }
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get data item for this position
        final Operator operator = getItem(position);

        // Check if an existing view is being reused; otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_operator_list, parent,false);
        }

        // Check to see if this position has a symbol to display
        if ( positionToSymbolMap.get(position) != null ) {

            convertView.findViewById(R.id.headerLetter).setVisibility(View.VISIBLE);

            TextView labelLetter = convertView.findViewById(R.id.labelLetter);

            Character symbol = positionToSymbolMap.get(position);

            labelLetter.setText(Character.toString(symbol));

        }
        else {

            // Header text hidden if the position does not have a symbol
            convertView.findViewById(R.id.headerLetter).setVisibility(View.GONE);

        }

        // Set label name
        TextView labelName = convertView.findViewById(R.id.labelName);
        // This capitalises only the first letter of the displayed name and leaves the rest
        // unchanged.
        labelName.setText(operator.getName().substring(0, 1).toUpperCase() + operator.getName().substring(1));

        return convertView;
    }
}
