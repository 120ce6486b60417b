/*
 * Base for dialogs that show a two-column label/value table. A subclass calls createView to
 * inflate the table, then calls addRow or addTextRow once per entry, then puts the returned view
 * into its own dialog.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import pl.melrimex.flashcards.app.R;

public class PropertiesDialog
{
    /**
     * Only createView sets this, so a row added before that call has no table to go into.
     */
    private TableLayout table;
    protected Context context;

    protected PropertiesDialog(Context context) {
        this.context = context;
    }

    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_properties, null);
        // Calling createView again starts a fresh table, and later rows go into the new one.
        this.table = (TableLayout) view;

        return view;
    }

    protected void addRow(int labelId, String value) {
        addTextRow(this.context.getString(labelId), value);
    }

    protected void addTextRow(String label, String value) {
        TableRow row = new TableRow(this.context);
        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The label cell is added first and the value cell second, which gives the two columns.
        TextView view = new TextView(this.context);
        view.setText(label);
        row.addView(view);

        view = new TextView(this.context);
        view.setText(value);
        row.addView(view);

        table.addView(row);
    }
}
