/*
 * Fans each error out to every registered delegate, for both the MAPIError form and the
 * response-result Error form. Each delegate call is wrapped in its own task and handed to the
 * shared AndroidMainLoopScheduler instance rather than run inline.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorDelegateMulticaster implements ErrorDelegate {
    /**
     * The copy-on-write list lets delegates register while a dispatch loop is running, and that
     * loop keeps iterating the snapshot it started with.
     */
    private final List<ErrorDelegate> delegates = new CopyOnWriteArrayList<>();

    public ErrorDelegateMulticaster(ErrorDelegate... delegates) {
        if (delegates != null && delegates.length > 0) {
            this.delegates.addAll(Arrays.asList(delegates));
        }
    }

    public void registerDelegate(ErrorDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public void onError(MAPIError error) {
        for (ErrorDelegate delegate : this.delegates) {
            AndroidMainLoopScheduler.instance().execute(() -> delegate.onError(error));
        }
    }

    @Override
    public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
        for (ErrorDelegate delegate : this.delegates) {
            AndroidMainLoopScheduler.instance().execute(() -> delegate.onError(error));
        }
    }
}
