/*
 * A named folder row whose parent column links to another Directory, forming a tree. delete runs
 * two SQL updates that set the directory link of decks and the parent link of child folders to
 * null wherever they point at this row, then removes the row. Those items move to no folder
 * instead of being deleted. equals compares the name and the parent's syncId.
 */
package pl.melrimex.flashcards.app.database.models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import pl.melrimex.flashcards.app.core.gson.GsonDirectoryFieldTypeAdapter;

@Table(name = "Directory")
public class Directory extends ModelWithSync {

    @Column(name = "name")
    @Expose
    public String name;

    @JsonAdapter(GsonDirectoryFieldTypeAdapter.class)
    @Expose
    @Column(name = "parent")
    public Directory parent;

    @Override
    public void copyFrom(Object t) {
        Directory directory = (Directory) t;
        this.name = directory.name;
        this.parent = directory.parent;
    }

    /**
     * The updates change only direct references and do not recurse, so deeper folders keep their
     * own parents. They run before super.delete() so no row is left pointing at a removed
     * directory.
     */
    @Override
    public void delete() {
        new Update(Deck.class)
                .set("directory = null")
                .where("directory=?", getId())
                .execute();
        new Update(Directory.class)
                .set("parent = null")
                .where("parent=?", getId())
                .execute();
        super.delete();
    }

    /**
     * Both parents null, or both set with equal syncId, passes. One null and one set fails. The
     * first two terms rule out the mixed case, so the last term never dereferences a null parent.
     * A null argument throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        Directory directory = (Directory) o;
        return TextUtils.equals(directory.name, name) &&
                (directory.parent == null || parent != null) && (directory.parent != null || parent == null)
                && (directory.parent == null && parent == null || directory.parent.syncId == parent.syncId);
    }
}
