/*
 * Applies the folder picked in the move dialog. It re-parents the deck or directory, saves it,
 * refreshes MyDecksActivity when that activity opened the dialog, and then closes the dialog.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import pl.melrimex.flashcards.app.activity.MyDecksActivity;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Directory;

class FoldersTreeItemClickListener implements AdapterView.OnItemClickListener
{
    final FoldersTreeDialog dialog;

    FoldersTreeItemClickListener(FoldersTreeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is null for the root row at position 0.
        Directory dir = (Directory) parent.getAdapter().getItem(position);
        if (dialog.deck != null) {
            dialog.deck.directory = dir;
            MyContext.getInstance().getDatabase().saveDeck(dialog.deck);
        } else if (dialog.directory != null) {
            // make sure it's not this directory or child node
            for (Directory  d = dir; d != null; d = d.parent) {
                // Returning here saves nothing and leaves the dialog open. Moving to the root
                // skips the loop, because dir is null.
                if (d == dialog.directory) return;
            }

            dialog.directory.parent = dir;
            MyContext.getInstance().getDatabase().saveDirectory(dialog.directory);
        }

        // The activity is null when only the Context constructor ran, so no reload happens in that
        // case.
        if (dialog.activity != null && dialog.activity instanceof MyDecksActivity) {
            ((MyDecksActivity)dialog.activity).reload();
        }

        dialog.dismiss();
    }
}
