/*
 * Finds network printers by browsing one DNS-SD service type with Android's NsdManager.
 * searchPrinter stops any earlier search, starts a fresh printer list and registers a new
 * NsdListener. For each service the listener finds, it queues a resolve on its own single-thread
 * executor, so resolves run one after another. A resolved host whose address is not yet in the
 * static list becomes a CloudPrinter, which is reported to the callback and then stored. Because
 * the list and the active listener are static, only one search runs at a time, and
 * stopSearchPrinter ends it and empties the list.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanHelper {
    /**
     * Only services advertised under this DNS-SD type are seen by the search.
     */
    private static final String SERVICE_TYPE = "_afpovertcp._tcp.";
    /**
     * Shared by every search and written from resolve callbacks; it is the record used to skip
     * hosts already reported.
     */
    private static List<CloudPrinter> cloudPrinters = new ArrayList<>();
    /**
     * The listener of the running search, or null when none is running. stopSearchPrinter only
     * calls stopServiceDiscovery when this is set.
     */
    private static NsdListener listener;

    /**
     * Matches on the host address string alone: a second service on the same IP but a different
     * port counts as already known.
     */
    private static boolean isNewPrinter(String ip) {
        for (CloudPrinter cloudPrinter : cloudPrinters) {
            if (cloudPrinter.getCloudPrinterInfo().address.equals(ip)) {
                return false;
            }
        }
        return true;
    }

    public static void searchPrinter(Context context, SearchCallback callback) {
        // Stopping first keeps the handle of an earlier listener from being overwritten while that
        // listener is still registered and still discovering.
        stopSearchPrinter(context);
        cloudPrinters = new ArrayList<>();

        NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        // If the service is unavailable, no listener is set and the callback is never called.
        if (nsdManager != null) {
            listener = new NsdListener(nsdManager, callback);
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener);
        }
    }

    public static void stopSearchPrinter(Context context) {
        // Nothing is stopped when no search is active, including after onStartDiscoveryFailed has
        // cleared the field.
        if (listener != null) {
            NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
            if (nsdManager != null) {
                nsdManager.stopServiceDiscovery(listener);
                listener = null;
            }
        }
        // The list is emptied even when no search was running, so the next search reports every
        // printer again.
        cloudPrinters.clear();
    }

    /**
     * Receives the discovery events for one search. Each found service gets its own anonymous
     * ResolveListener inside an executor task.
     */
    public static class NsdListener implements NsdManager.DiscoveryListener, NsdManager.ResolveListener {
        private final NsdManager nsdManager;
        /**
         * Held weakly so the search does not keep the caller alive. Once it is collected, resolved
         * printers are neither reported nor stored.
         */
        private final WeakReference<SearchCallback> callback;
        /**
         * One worker thread runs the queued resolve tasks in arrival order, which is what keeps
         * resolves sequential.
         */
        private final ExecutorService executor;

        public NsdListener(NsdManager nsdManager, SearchCallback callback) {
            this.nsdManager = nsdManager;
            this.callback = new WeakReference<>(callback);
            executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            System.out.println("onDiscoveryStarted:" + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            // Resolve one service at a time; wait until the resolve finishes
            executor.submit(() -> {
                // Count of 1, released by either resolve outcome. If neither callback ever fires,
                // the worker stays blocked and later services wait behind it.
                CountDownLatch finishLatch = new CountDownLatch(1);
                nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
                        finishLatch.countDown();
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        if (isNewPrinter(serviceInfo.getHost().getHostAddress()) && callback.get() != null) {
                            // The name takes the last four characters of the service name, and
                            // Math.max covers shorter names: "Printer1234" gives
                            // "CloudPrint_1234", and "AB" gives "CloudPrint_AB".
                            CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter(
                                    "CloudPrint_" + serviceInfo.getServiceName().substring(Math.max(0, serviceInfo.getServiceName().length() - 4)),
                                    serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                            callback.get().onFound(cloudPrinter);
                            cloudPrinters.add(cloudPrinter);
                        }
                        // Releasing the latch lets the worker move on to the next queued service.
                        finishLatch.countDown();
                    }
                });

                try {
                    // Blocks only the executor thread, not the thread delivering NSD callbacks.
                    finishLatch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that shutdownNow sets, so the task ends instead
                    // of waiting further.
                    Thread.currentThread().interrupt();
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {

        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            System.out.println("onDiscoveryStopped:" + serviceType);
            // Interrupts any resolve task that is waiting and drops queued ones. The executor
            // cannot be restarted, so a listener serves a single search.
            executor.shutdownNow();// 关闭线程池
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            System.out.println("onStartDiscoveryFailed:" + serviceType);
            // NsdManager has dropped this listener; stopping it again would throw
            if (listener == this) {
                listener = null;
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {

        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

        }
    }
}
