package app.ui.helpers;

import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import app.barcode.ActivityRetainedBuilder;
import app.barcode.BarcodeReader;
import app.barcode.DecodedBarcode;
import app.barcode.LumaSource;
import app.barcode.ResultPoint;
import app.camera.CameraSession;
import app.camera.CameraSessionTask;
import app.camera.DelayedAction;
import app.camera.ScalingStrategy;
import app.dialogs.PrinterSearchDialog;
import app.dispatch.TaskDispatcher;
import app.feedback.FeedbackPlayer;
import app.image.BitSource;
import app.log.AppLog;
import app.preview.DisplayConfig;
import app.scanner.CaptureController;
import app.scanner.DecodeWorker;
import app.scanner.FrameDecoder;
import app.scanner.FrameSize;
import app.scanner.ScanResult;
import app.scanner.SourceFrame;
import app.tasks.SyncStateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One Handler callback for several target kinds, chosen by mode: 0 ExpressionParser, 1
 * BarcodeView, 2 CameraPreview, 3 DecodeWorker, 4 DelayedAction, any other value
 * PrinterSearchDialog. The target must match the mode, or the first message fails its cast.
 */
public final class MessageRouter implements Handler.Callback {

    public final int mode;
    public final Object target;

    /**
     * The resId argument is stored as the dispatch mode.
     */
    public MessageRouter(Object context, int resId) {
        this.mode = resId;
        this.target = context;
    }

    /**
     * Handles the three decode codes and returns false for any other, so the caller reports the
     * message as unhandled.
     */
    private boolean handleDecodeMessage(Message message) {
        int what = message.what;
        BarcodeView barcodeView = (BarcodeView) this.target;
        if (what == 2131363802) {
            ScanResult scanResult = (ScanResult) message.obj;
            if (scanResult != null) {
                ActivityRetainedBuilder callback = barcodeView.G;
                // Results are dropped while no callback is set or F equals 1. The message still
                // counts as handled.
                if (callback != null && barcodeView.F != 1) {
                    TaskDispatcher dispatcher = (TaskDispatcher) callback.dispatcher;
                    ((CaptureController) dispatcher.target).scannerView.a.d();
                    FeedbackPlayer feedback = ((CaptureController) dispatcher.target).feedback;
                    // The enabled check and play() run under the player's monitor, so anything
                    // else holding that lock cannot interleave between them.
                    synchronized (feedback) {
                        if (feedback.enabled) {
                            feedback.play();
                        }
                    }
                    ((CaptureController) dispatcher.target).handler.post(new SyncStateTask(dispatcher, scanResult, 16));
                    // When F is 2 the callback fires once: F becomes 1 and G is cleared, so the
                    // check above drops later results.
                    if (barcodeView.F == 2) {
                        barcodeView.F = 1;
                        barcodeView.G = null;
                        barcodeView.k();
                    }
                }
            }
            return true;
        } else if (what == 2131363801) {
            // A frame with no barcode is consumed without any action.
            return true;
        } else if (what == 2131363803) {
            List<ResultPoint> points = (List<ResultPoint>) message.obj;
            ActivityRetainedBuilder callback = barcodeView.G;
            if (!(callback == null || barcodeView.F == 1)) {
                for (ResultPoint resultPoint : points) {
                    ViewfinderView viewfinder = ((DecoratedBarcodeView) callback.decoratedView).b;
                    // The viewfinder list is capped at 20. Points past the cap are discarded
                    // rather than replacing older ones.
                    if (viewfinder.k.size() < 20) {
                        viewfinder.k.add(resultPoint);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the message according to the kind of target this router was created for.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int handled = 0;
        switch (this.mode) {
            case 0:
                if (msg.what != 0) {
                    return false;
                }
                ExpressionParser manager = (ExpressionParser) this.target;
                WeakOwnerHandle handle = (WeakOwnerHandle) msg.obj;
                synchronized (manager.lock) {
                    // Compared by identity: only the handle that is still current or next is
                    // dismissed. A stale handle is ignored but still reported as handled.
                    if (((WeakOwnerHandle) manager.current) == handle || ((WeakOwnerHandle) manager.next) == handle) {
                        manager.dismiss(handle, 2);
                    }
                    handled = 1;
                }
                return handled != 0;
            case 1:
                return handleDecodeMessage(msg);
            case 2:
                int previewWhat = msg.what;
                CameraPreview preview = (CameraPreview) this.target;
                if (previewWhat == 2131363805) {
                    FrameSize previewSize = (FrameSize) msg.obj;
                    preview.r = previewSize;
                    FrameSize containerSize = preview.q;
                    // Until the container size is known, the preview size is only stored and no
                    // layout is computed.
                    if (containerSize != null) {
                        DisplayConfig display;
                        // The derived rects s, u and v are cleared before throwing, so none from
                        // an earlier layout survives.
                        if (previewSize == null || (display = preview.o) == null) {
                            preview.v = null;
                            preview.u = null;
                            preview.s = null;
                            throw new IllegalStateException("containerSize or previewSize is not set yet");
                        } else {
                            Rect previewRect = ((ScalingStrategy) display.targetHolder).scale(previewSize, (FrameSize) display.activity);
                            // A zero-area scaled rect leaves s, u and v unchanged, but layout is
                            // still requested below.
                            if (previewRect.width() > 0 && previewRect.height() > 0) {
                                preview.s = previewRect;
                                Rect containerRect = new Rect(0, 0, containerSize.width, containerSize.height);
                                Rect surface = preview.s;
                                Rect ousFrame = new Rect(containerRect);
                                // Clips the frame to the part of the surface that lies inside the
                                // container.
                                ousFrame.intersect(surface);
                                if (preview.w != null) {
                                    // A fixed size is centred by equal insets. For example, width
                                    // 1080 and w.width 600 give 240 per side. max(0, ...) stops a
                                    // requested size larger than the area from growing the frame.
                                    ousFrame.inset(Math.max(0, (ousFrame.width() - preview.w.width) / 2), Math.max(0, (ousFrame.height() - preview.w.height) / 2));
                                } else {
                                    // The margin is fraction x of the shorter side. For example,
                                    // 1080x1920 with x 0.1 gives 108, leaving 864x1704. The tall
                                    // result is then trimmed to 864x864.
                                    int margin = (int) Math.min(ousFrame.width() * preview.x, ousFrame.height() * preview.x);
                                    ousFrame.inset(margin, margin);
                                    if (ousFrame.height() > ousFrame.width()) {
                                        ousFrame.inset(0, (ousFrame.height() - ousFrame.width()) / 2);
                                    }
                                }
                                preview.u = ousFrame;
                                Rect frame = preview.u;
                                Rect previewFramingRect = new Rect(frame);
                                Rect surfaceRect = preview.s;
                                // Moves the frame into surface coordinates, then scales it to
                                // preview pixels. For example, left 108 with surface width 1080
                                // and preview width 1920 gives 192. Integer division truncates.
                                previewFramingRect.offset(-surfaceRect.left, -surfaceRect.top);
                                preview.v = new Rect((previewFramingRect.left * previewSize.width) / preview.s.width(), (previewFramingRect.top * previewSize.height) / preview.s.height(), (previewFramingRect.right * previewSize.width) / preview.s.width(), (previewFramingRect.bottom * previewSize.height) / preview.s.height());
                                // Truncation can collapse a very small frame to zero area, so both
                                // frames are dropped.
                                if (preview.v.width() <= 0 || preview.v.height() <= 0) {
                                    preview.v = null;
                                    preview.u = null;
                                    Log.w("CameraPreview", "Preview frame is too small");
                                } else {
                                    preview.D.e();
                                }
                            }
                            preview.requestLayout();
                            preview.h();
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else if (previewWhat == 2131363799) {
                    Exception error = (Exception) msg.obj;
                    if (preview.a != null) {
                        preview.d();
                        preview.D.c(error);
                    }
                    // Returns false even after the error has been passed on.
                    return false;
                } else if (previewWhat != 2131363798) {
                    return false;
                } else {
                    preview.D.a();
                    return false;
                }
            case 3:
                int decodeWhat = msg.what;
                DecodeWorker worker = (DecodeWorker) this.target;
                if (decodeWhat == 2131363800) {
                    SourceFrame sourceFrame = (SourceFrame) msg.obj;
                    worker.getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Takes the worker's current crop rect. Without one nothing is decoded, and a
                    // no-result message is still sent.
                    sourceFrame.cropRect = worker.cropRect;
                    BitSource source = sourceFrame.image;
                    LumaSource luminance = null;
                    if (sourceFrame.cropRect != null) {
                        byte[] bytes = source.data;
                        BitSource yuv = null;
                        int rotation = sourceFrame.rotation;
                        // rotate the frame data by the recorded rotation
                        if (rotation != 90) {
                            // Only the first width*height bytes are read. Rotations other than 90,
                            // 180 and 270 use the frame as is.
                            if (rotation != 180) {
                                if (rotation != 270) {
                                    yuv = source;
                                } else {
                                    // For 270, the column walk of the 90 case writes from the end
                                    // backwards. Width and height swap, so 640x480 becomes
                                    // 480x640.
                                    int size = source.width * source.height;
                                    byte[] rotated = new byte[size];
                                    int index = size - 1;
                                    for (int col = 0; col < source.width; col++) {
                                        for (int row = source.height - 1; row >= 0; row--) {
                                            rotated[index] = bytes[(row * source.width) + col];
                                            index--;
                                        }
                                    }
                                    yuv = new BitSource(rotated, source.height, source.width);
                                }
                            } else {
                                // For 180, the byte order is reversed and the dimensions are kept.
                                int size = source.width * source.height;
                                byte[] rotated = new byte[size];
                                int index = size - 1;
                                for (int pos = 0; pos < size; pos++) {
                                    rotated[index] = bytes[pos];
                                    index--;
                                }
                                yuv = new BitSource(rotated, source.width, source.height);
                            }
                        } else {
                            // For 90, each column is read bottom to top and written forwards,
                            // producing a frame height wide.
                            byte[] rotated = new byte[source.width * source.height];
                            int index = 0;
                            for (int col = 0; col < source.width; col++) {
                                for (int row = source.height - 1; row >= 0; row--) {
                                    rotated[index] = bytes[(row * source.width) + col];
                                    index++;
                                }
                            }
                            yuv = new BitSource(rotated, source.height, source.width);
                        }
                        // copy the crop rectangle row by row
                        Rect rect = sourceFrame.cropRect;
                        int width2 = rect.width();
                        int height2 = rect.height();
                        byte[] bytes2 = new byte[(width2 * height2)];
                        // The stride is the rotated width, so the crop rect must be in rotated
                        // coordinates and inside the frame, or arraycopy throws.
                        int stride = yuv.width;
                        int destOffset = 0;
                        int srcOffset = (rect.top * stride) + rect.left;
                        for (int row = 0; row < height2; row++) {
                            System.arraycopy(yuv.data, srcOffset, bytes2, destOffset, width2);
                            destOffset += width2;
                            srcOffset += stride;
                        }
                        luminance = new LumaSource(width2, height2, width2, height2, bytes2);
                    }
                    DecodedBarcode decoded = null;
                    if (luminance != null) {
                        FrameDecoder decoder = worker.decoder;
                        ActivityRetainedBuilder bitmap = decoder.createInput(luminance);
                        BarcodeReader reader = decoder.reader;
                        // Cleared before decoding so the points sent below come only from this
                        // frame.
                        decoder.possiblePoints.clear();
                        // Any exception counts as no barcode. reset() runs whether decoding
                        // succeeded or not.
                        try {
                            if (reader instanceof BarcodeReader) {
                                if (reader.config == null) {
                                    reader.configure(null);
                                }
                                decoded = reader.decode(bitmap);
                            } else {
                                reader.configure(null);
                                decoded = reader.decode(bitmap);
                            }
                        } catch (Exception e_2) {
                            // no barcode found in this frame
                        } finally {
                            reader.reset();
                        }
                    }
                    Handler deviceHandler = worker.resultHandler;
                    if (decoded != null) {
                        Log.d("l", "Found barcode in " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
                        if (deviceHandler != null) {
                            ScanResult result = new ScanResult();
                            result.barcode = decoded;
                            result.sourceFrame = sourceFrame;
                            Message message = Message.obtain(deviceHandler, 2131363802, result);
                            // An empty Bundle is attached to every result message.
                            message.setData(new Bundle());
                            message.sendToTarget();
                        }
                    } else if (deviceHandler != null) {
                        Message.obtain(deviceHandler, 2131363801).sendToTarget();
                    }
                    // Points are sent whether or not a barcode was found.
                    if (deviceHandler != null) {
                        FrameDecoder pointDecoder = worker.decoder;
                        pointDecoder.getClass();
                        // Iterates over a snapshot of the decoder's list.
                        ArrayList resultImages = new ArrayList(pointDecoder.possiblePoints);
                        ArrayList arrayList = new ArrayList(resultImages.size());
                        Iterator it = resultImages.iterator();
                        while (it.hasNext()) {
                            ResultPoint resultPoint = (ResultPoint) it.next();
                            float pointX = resultPoint.x;
                            float pointY = resultPoint.y;
                            // The scale is fixed at 1, so mapping only adds the crop origin. For
                            // example, x 10 with crop left 100 gives 110. Mirroring then flips x
                            // against source.width.
                            float scale = 1.0f;
                            float scaledX = pointX * scale;
                            Rect rect2 = sourceFrame.cropRect;
                            float mappedX = (scaledX + ((float) rect2.left));
                            float mappedY = (pointY * scale) + ((float) rect2.top);
                            if (sourceFrame.mirrored) {
                                mappedX = ((float) source.width) - mappedX;
                            }
                            arrayList.add(new ResultPoint(mappedX, mappedY));
                        }
                        Message.obtain(deviceHandler, 2131363803, arrayList).sendToTarget();
                    }
                    CameraSession camera = worker.camera;
                    // Posted after every decoded frame, hit or miss, and for the other code below,
                    // so both paths end with the same camera task.
                    camera.handler.post(new CameraSessionTask(camera, worker.frameRequest, 0));
                } else if (msg.what == 2131363804) {
                    CameraSession camera2 = worker.camera;
                    camera2.handler.post(new CameraSessionTask(camera2, worker.frameRequest, 0));
                }
                return true;
            case 4:
                int timerWhat = msg.what;
                DelayedAction action = (DelayedAction) this.target;
                action.getClass();
                // Only what == 1 runs the action. Any other code is reported as unhandled.
                if (timerWhat != 1) {
                    return false;
                }
                action.execute();
                return true;
            default:
                Object payload;
                int searchWhat;
                try {
                    payload = msg.obj;
                    // A null payload is consumed silently, and errors are logged and swallowed, so
                    // this branch always returns true.
                    if (payload == null) {
                        return true;
                    }
                    searchWhat = msg.what;
                } catch (Exception e) {
                    AppLog.error("PrinterSearchDialog", e);
                    return true;
                }
                PrinterSearchDialog dialog = (PrinterSearchDialog) this.target;
                try {
                    // Code 7 expects a set of BluetoothDevice, 10 a set of UsbDevice, and 12 a set
                    // of String. Any other code is ignored.
                    if (searchWhat != 7) {
                        if (searchWhat != 10) {
                            if (searchWhat == 12) {
                                // The same string serves as both name and address.
                                for (String str : (Set<String>) payload) {
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("printer_type_name", str);
                                    hashMap.put("printer_address", str);
                                    hashMap.put("printer_connection_mode", dialog.getActivity().getResources().getString(2131953963));
                                    dialog.printerList.add(hashMap);
                                    // The adapter is notified after each added entry, not once per
                                    // batch.
                                    dialog.adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (UsbDevice usbDevice : (Set<UsbDevice>) payload) {
                                // Only USB devices with vendor id 5380 are listed, and the device
                                // name is used as the address.
                                if (usbDevice.getVendorId() == 5380) {
                                    HashMap hashMap2 = new HashMap();
                                    hashMap2.put("printer_type_name", usbDevice.getDeviceName());
                                    hashMap2.put("printer_address", usbDevice.getDeviceName());
                                    hashMap2.put("printer_connection_mode", dialog.getActivity().getResources().getString(2131953964));
                                    dialog.printerList.add(hashMap2);
                                    dialog.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        for (BluetoothDevice bluetoothDevice : (Set<BluetoothDevice>) payload) {
                            // Unnamed devices are skipped, and only names containing "SPP-" are
                            // listed.
                            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("SPP-")) {
                                HashMap hashMap3 = new HashMap();
                                hashMap3.put("printer_type_name", bluetoothDevice.getName());
                                hashMap3.put("printer_address", bluetoothDevice.getAddress());
                                hashMap3.put("printer_connection_mode", dialog.getActivity().getResources().getString(2131953957));
                                dialog.printerList.add(hashMap3);
                                dialog.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    AppLog.error("PrinterSearchDialog", e);
                    return true;
                }
        }
    }
}
