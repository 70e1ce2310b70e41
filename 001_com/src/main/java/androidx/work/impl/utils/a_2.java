/*
 * Runnable that defers one of two static CancelWorkRunnable calls, passing the stored database,
 * work spec id and WorkManagerImpl, with the kind set at construction picking the call.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

public final class a_2 implements Runnable{

    public final int a;
    public final WorkDatabase b;
    public final String c;
    public final WorkManagerImpl d;

    public a_2(WorkDatabase workDatabase, String workSpecId, WorkManagerImpl workManagerImpl, int kind) {
        this.a = kind;
        this.b = workDatabase;
        this.c = workSpecId;
        this.d = workManagerImpl;
    }

    @Override
    public final void run() {
        // Kind 0 leaves the switch through its empty case and reaches the b call below; any other
        // kind, such as 1, takes the default branch and returns after e.
        switch (this.a) {
            default: {
                CancelWorkRunnable.e(this.b, this.c, this.d);
                return;
            }
            case 0: 
        }
        CancelWorkRunnable.b(this.b, this.c, this.d);
    }
}
