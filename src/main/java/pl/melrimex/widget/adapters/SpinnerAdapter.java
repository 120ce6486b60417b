/*
 * An ArrayAdapter of strings that uses the platform's simple spinner layout for the closed item
 * and the dropdown layout for the open list.
 */
package pl.melrimex.widget.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
    
}
