/*
 * Binds each directory in the move dialog's flattened folder list to a row and indents it by its
 * depth, so the list reads as a tree.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Directory;

class FoldersTreeAdapter extends QuickAdapter<Directory>
{
    final FoldersTreeDialog dialog;

    FoldersTreeAdapter(FoldersTreeDialog dialog, Context context, int resId, List<Directory> dirs) {
        super(context, resId, dirs);
        this.dialog = dialog;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Directory item) {
        // A null entry stands for the root, shown as "/" with no indent.
        if (item == null) {
            helper.setText(R.id.folder_menu, "/");
            helper.getView(R.id.folder).setPadding(0, 0, 0, 0);
        } else {
            helper.setText(R.id.folder_menu, item.name);
            // Padding is depth times the dialog's indent, so a depth-2 folder gets twice the 12dp
            // step in pixels.
            helper.getView(R.id.folder).setPadding(FoldersTreeDialog.depthOf(item) * dialog.indent, 0, 0, 0);
        }
    }
}
