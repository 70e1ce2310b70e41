/*
 * Forwards database copy progress to a LoadDBTask by storing each value in the task's progress
 * field before calling publishProgress. Because publishProgress is passed null, the value reaches
 * the task only through that field.
 */
package app.dialogs;

import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

public final class CopyDbProgressListener implements DatenbankzugriffLokalAdmin.OnCopyDBProgressListener {
    public final LoadDBTask owner;

    public CopyDbProgressListener(LoadDBTask owner) {
        this.owner = owner;
    }

    @Override
    public final void OnCopyDBProgress(int progress) {
        LoadDBTask loadDBTask = owner;
        loadDBTask.progress = progress;
        loadDBTask.publishProgress(null);
    }
}
