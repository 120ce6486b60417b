/*
 * Base for synced rows, holding a raw syncId that SyncIdHelper reads and rewrites, where 0 means
 * no id has been assigned. getSyncId and refreshSyncId pass the value through stripFlag,
 * updateSyncId through markNew, and isSyncValid through hasFlag. Only refreshSyncId saves.
 */
package pl.melrimex.flashcards.app.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

import java.util.Date;

import pl.melrimex.flashcards.app.sync.SyncIdHelper;

public abstract class ModelWithSync extends Model {

    @Column(name = "syncId")
    @Expose
    public long syncId;

    public abstract void copyFrom(Object t);

    public long getSyncId() {
        return SyncIdHelper.stripFlag(this.syncId);
    }

    /**
     * A syncId of 0 is left as is. The change is not saved here.
     */
    public void updateSyncId() {
        if (syncId != 0) {
            this.syncId = SyncIdHelper.markNew(syncId);
        }
    }

    /**
     * Saves only when stripFlag changes the stored value, so an already stripped id causes no
     * write.
     */
    public void refreshSyncId() {
        if (this.syncId != 0) {
            long lastId = SyncIdHelper.stripFlag(this.syncId);
            if (lastId != this.syncId) {
                this.syncId = lastId;
                save();
            }
        }
    }

    /**
     * An unassigned id of 0 counts as valid.
     */
    public boolean isSyncValid() {
        return syncId == 0 || SyncIdHelper.hasFlag(this.syncId);
    }

    public Date getSyncDate() {
        return SyncIdHelper.idToDate(this.syncId);
    }
}
