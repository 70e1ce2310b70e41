package com.branovex.core.support.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Utility class to observe and query global sync status for
 * master data, orders, and customers.
 *
 * <p>Works with a single unique work chain named {@code global_sync_queue}
 * where different work types are tagged as {@code SYNC_MASTER}, {@code SYNC_ORDER},
 * and {@code SYNC_CUSTOMERS}.</p>
 */
@SuppressWarnings("unused")
public class SyncStatusUtils {
    // Shared executor to avoid creating new threads for each async query
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Immutable snapshot of current sync activity.
     */
    public static class SyncState {
        /**
         * {@code true} if any master sync work is ENQUEUED or RUNNING.
         */
        public final boolean masterRunningOrPending;

        /**
         * {@code true} if any order sync work is ENQUEUED or RUNNING.
         */
        public final boolean orderRunningOrPending;

        /**
         * {@code true} if any customer sync work is ENQUEUED or RUNNING.
         */
        public final boolean customerRunningOrPending;

        /**
         * Creates a SyncState with explicit flags.
         *
         * @param masterRunningOrPending   {@code masterRunningOrPending}
         * @param orderRunningOrPending    {@code orderRunningOrPending}
         * @param customerRunningOrPending {@code customerRunningOrPending}
         */
        public SyncState(boolean masterRunningOrPending, boolean orderRunningOrPending,
                         boolean customerRunningOrPending) {
            this.masterRunningOrPending = masterRunningOrPending;
            this.orderRunningOrPending = orderRunningOrPending;
            this.customerRunningOrPending = customerRunningOrPending;
        }

        /**
         * @return {@code true} if any component (master, order, customer) is active
         */
        public boolean isAnyActive() {
            return masterRunningOrPending || orderRunningOrPending || customerRunningOrPending;
        }

        @NonNull
        @Override
        public String toString() {
            return "SyncState{" +
                    "masterRunningOrPending=" + masterRunningOrPending +
                    ", orderRunningOrPending=" + orderRunningOrPending +
                    ", customerRunningOrPending=" + customerRunningOrPending +
                    '}';
        }
    }

    /**
     * Simple callback for boolean-based async queries.
     */
    public interface BooleanCallback {
        /**
         * Called on a background thread with the derived status.
         *
         * @param value result for the requested component
         */
        void onResult(boolean value);
    }

    /**
     * Callback for retrieving the full {@link SyncState} snapshot.
     */
    public interface SyncStateCallback {
        /**
         * Called on a background thread with the current {@link SyncState}.
         *
         * @param state current sync state
         */
        void onSyncState(@NonNull SyncState state);
    }

    /**
     * Computes a {@link SyncState} from the provided list of {@link WorkInfo}.
     * A work type is considered active when RUNNING or ENQUEUED and
     * categorized by tag: {@code SYNC_MASTER}, {@code SYNC_ORDER}, {@code SYNC_CUSTOMERS}.
     *
     * @param infos list of current work infos
     * @return computed {@link SyncState}
     */
    @NonNull
    private static SyncState computeStateFromWorkInfos(List<WorkInfo> infos) {
        boolean master = false, order = false, customers = false;

        // A null list yields all flags false.
        if (infos != null) {
            for (WorkInfo wi : infos) {
                WorkInfo.State state = wi.getState();
                // BLOCKED work waiting on an earlier link of the chain, and finished or cancelled
                // work, is not counted as active.
                if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED) {
                    Set<String> tags = wi.getTags();
                    // Tags are tested in this order with else-if, so work carrying several of
                    // these tags counts only for the first one.
                    if (tags.contains("SYNC_MASTER")) {
                        master = true;
                    } else if (tags.contains("SYNC_ORDER")) {
                        order = true;
                    } else if (tags.contains("SYNC_CUSTOMERS")) {
                        customers = true;
                    }
                }
            }
        }
        return new SyncState(master, order, customers);
    }

    /**
     * Returns a {@link LiveData} that observes
     * the unique sync chain and exposes a {@link SyncState}.
     *
     * @param context application context for WorkManager access
     * @return LiveData emitting the current {@link SyncState}
     */
    @NonNull
    public static LiveData<SyncState> getSyncStateLiveData(@NonNull Context context) {
        // The application context keeps the WorkManager lookup from holding an activity.
        WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
        MediatorLiveData<SyncState> out = new MediatorLiveData<>();

        // Listen to any state change of the global unique chain
        LiveData<List<WorkInfo>> src = wm.getWorkInfosForUniqueWorkLiveData("global_sync_queue");
        // The callback runs on the main thread, where setValue is allowed. Each change of the
        // chain recomputes the whole state from the full list, and nothing is emitted until the
        // result has an active observer.
        out.addSource(src, infos -> out.setValue(computeStateFromWorkInfos(infos)));
        return out;
    }

    /**
     * Simplified: asks in background whether the customer sync is running/queued.
     * Does NOT use {@code getWorkInfosByTag}, does NOT register observers.
     * Queries unique work and filters by tag in memory. Returns result on the background thread.
     */
    public static void queryCustomerSyncActiveAsync(@NonNull Context context,
                                                    @NonNull BooleanCallback cb) {
        // Each of these helpers fetches the full state. Asking for all three flags separately
        // queries WorkManager three times.
        querySyncStateAsync(context, state -> cb.onResult(state.customerRunningOrPending));
    }

    /**
     * Simplified: asks in background whether the master sync is running/queued.
     * Does NOT use {@code getWorkInfosByTag}, does NOT register observers.
     * Queries unique work and filters by tag in memory. Returns result on the background thread.
     */
    public static void queryMasterSyncActiveAsync(@NonNull Context context,
                                                  @NonNull BooleanCallback cb) {
        querySyncStateAsync(context, state -> cb.onResult(state.masterRunningOrPending));
    }

    /**
     * Simplified: asks in background whether the order sync is running/queued.
     * Does NOT use {@code getWorkInfosByTag}, does NOT register observers.
     * Queries unique work and filters by tag in memory. Returns result on the background thread.
     */
    public static void queryOrderSyncActiveAsync(@NonNull Context context,
                                                 @NonNull BooleanCallback cb) {
        querySyncStateAsync(context, state -> cb.onResult(state.orderRunningOrPending));
    }

    /**
     * Asynchronously asks for the current sync state (background thread).
     * The callback is delivered on the background thread.
     *
     * @param context current context
     * @param cb      callback to receive the {@link SyncState}
     */
    public static void querySyncStateAsync(@NonNull Context context, @NonNull SyncStateCallback cb) {
        // Only the application context is captured, so a pending query does not keep an activity
        // alive.
        Context appCtx = context.getApplicationContext();
        // The single-thread executor runs queries one at a time in submission order. A slow query
        // delays later callbacks, and every callback runs on that thread, not the main thread.
        EXECUTOR.execute(() -> cb.onSyncState(querySyncStateBlocking(appCtx)));
    }

    /**
     * Returns true if any Customers sync is ENQUEUED or RUNNING.
     */
    public static boolean isCustomerSyncActiveOrPending(@NonNull Context context) {
        // Blocks the calling thread until WorkManager answers, as do the two sibling methods.
        SyncState s = querySyncStateBlocking(context);
        return s.customerRunningOrPending;
    }

    /**
     * Returns true if any Master sync is ENQUEUED or RUNNING.
     */
    public static boolean isMasterSyncActiveOrPending(@NonNull Context context) {
        SyncState s = querySyncStateBlocking(context);
        return s.masterRunningOrPending;
    }

    /**
     * Returns true if any Order sync is ENQUEUED or RUNNING.
     */
    public static boolean isOrderSyncActiveOrPending(@NonNull Context context) {
        SyncState s = querySyncStateBlocking(context);
        return s.orderRunningOrPending;
    }

    /**
     * Synchronously queries the global_sync_queue unique work and returns a {@link SyncState}.
     * Executes on the calling thread; use from a background thread.
     */
    @NonNull
    public static SyncState querySyncStateBlocking(@NonNull Context context) {
        WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
        // get() waits for WorkManager's background lookup to complete.
        try {
            // Blocking call. Ensure we are not on the UI thread.
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork("global_sync_queue").get();
            return computeStateFromWorkInfos(infos);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        // On failure the result reads as idle, indistinguishable from having no sync work at all.
        return new SyncState(false, false, false);
    }

}
