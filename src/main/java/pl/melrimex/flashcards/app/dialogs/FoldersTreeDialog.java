/*
 * Lets the user pick a new parent folder for a deck or a directory. The Context constructor builds
 * the whole folder list once, with the root first. The other two constructors call it, then record
 * the item to move and the activity to refresh. FoldersTreeItemClickListener reads those fields
 * when a row is tapped.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Directory;
import pl.melrimex.utils.DipConverter;

public class FoldersTreeDialog extends AlertDialog
{
    Directory directory;
    Deck deck;
    Activity activity;
    int indent;

    public FoldersTreeDialog(Activity activity, Deck deck) {
        this(activity);
        this.deck = deck;
        this.directory = null;
        this.activity = activity;
    }

    public FoldersTreeDialog(Activity activity, Directory directory) {
        this(activity);
        this.directory = directory;
        this.deck = null;
        this.activity = activity;
    }

    public FoldersTreeDialog(Context context) {
        super(context);
        setTitle(R.string.move);
        indent = DipConverter.dipToPx(context, 12.0F);

        View view = getLayoutInflater().inflate(R.layout.dialog_folder_tree, null);
        setView(view);
        setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.cancel), new FoldersTreeCancelListener(this));

        List<Directory> dirs = new ArrayList<Directory>();
        // Index 0 is null, the root row, so picking it sets the parent to null.
        dirs.add(null);
        addChildren(dirs, null);

        ListView listView = (ListView) view;
        listView.setAdapter(new FoldersTreeAdapter(this, context, R.layout.list_item_folder_tree, dirs));
        listView.setOnItemClickListener(new FoldersTreeItemClickListener(this));
    }

    /**
     * Walks the folders in pre-order: each folder is followed by its whole subtree, so children
     * sit right below their parent.
     */
    private void addChildren(List<Directory> dirs, Directory dir) {
        for (Directory d : MyContext.getInstance().getDatabase().getSubdirectories(dir)) {
            dirs.add(d);
            addChildren(dirs, d);
        }
    }

    /**
     * Counts the folder and its ancestors, so a folder with a null parent has depth 1 and null
     * itself has depth 0.
     */
    static int depthOf(Directory dir) {
        int depth  = 0;
        while (dir != null) {
            dir = dir.parent;
            depth++;
        }
        return depth;
    }
}
