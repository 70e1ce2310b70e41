/*
 * Drives a printer from an Android app. It opens a USB, Bluetooth or network link through the
 * connection state held in a ServiceCore, and turns text, styled text, barcodes, bitmaps and
 * settings into byte commands built from EscPosCodes constants. Each connect method records the
 * link kind in Connections.type. For USB and network, it cancels old worker threads under the
 * manager's lock before starting a new connect thread. Print methods assemble each command in a
 * ByteBuffer and hand it to ServiceCore.send; the bitmap path scales and thresholds the image to
 * 1-bit rows whose width depends on the model id. Rejected print input is reported by posting a
 * message code with this object's hash code to the handler instead of throwing.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;


import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;


import app.charset.SingleByteCharset;
import app.charset.TableCharset;
import app.charset.WindowsCodepageCharset;

import connection.BluetoothConnector;
import connection.Connections;
import connection.ConnectionManager;
import connection.NetworkConnectThread;
import connection.UsbConnectThread;
import connection.WorkerThread;

import escpos.EscPosCodes;

import printer2.PrinterCommands;

import printer3.PrinterResponseHandler;
import printer3.ReconnectTask;
import printer3.ServiceCore;

/**
 * Keeps no state beyond its two fields; the link, model id and code page all live in service, so
 * every call sees whatever the last connect or configuration left there.
 */
public final class PrinterController
{
    /**
     * Target for the error messages posted by the print methods; their obj is this controller's
     * hash code.
     */
    public final Handler         handler;
    /**
     * Owns the connection state, model id, code page and the send path used by every command
     * below.
     */
    public final ServiceCore    service;
    
    
    
    public PrinterController(final Context context, final Handler handler, final Looper activeLooper)
    {
        this.handler = handler;
        // The ServiceCore is given this controller's hash code, the same value the print methods
        // attach to their error messages.
        service      = new ServiceCore(hashCode(), context, handler, activeLooper);
    }
    
    /**
     * Connects to a USB printer.
     * 
     * @param device
     *            - USB device.
     */
    public final void connectUsb(final UsbDevice device)
    {
        final Connections accessor = service.connections;
        
        
        // The USB manager is created lazily on first use and then reused across calls, unlike the
        // network path, which replaces its manager on every call.
        if (accessor.usb == null)
        {
            accessor.usb = new ConnectionManager(accessor.handler);
        }  // if//
        
        final ConnectionManager connectionManager = accessor.usb;
        
        
        if (connectionManager != null)
        {
            // Link kind codes set by the connect methods are 4 for USB, 2 for Bluetooth and 3 for
            // network.
            accessor.type = 4;
            
            
            final UsbManager usbManager = (UsbManager) accessor.context.getSystemService(Context.USB_SERVICE);
            
            // Holding the manager's lock makes the cancel, replace and state change appear as one
            // step to any other code synchronized on the same manager.
            synchronized (connectionManager)
            {   // Cancel running threads before starting a new connection//
            
            
                final WorkerThread connectThread = connectionManager.connectThread;
                
                if (connectThread != null)
                {
                    // Old threads are cancelled before the new connect thread is stored, so
                    // neither field is overwritten while still pointing at a running thread that
                    // was never cancelled.
                    connectThread.cancel();
                    connectionManager.connectThread = null;
                }  // if//
                
                final WorkerThread connectedThread = connectionManager.connectedThread;
                
                if (connectedThread != null)
                {
                    connectedThread.cancel();
                    connectionManager.connectedThread = null;
                }  // if//
                
                (connectionManager.connectThread = new UsbConnectThread(connectionManager, usbManager, device)).start();
                // State 1 is set right after the thread starts; the Bluetooth and network paths
                // only start a connection when the state reads 0.
                connectionManager.setState(1);
            }  // synchronized//
        }  // if//
    }
    
    /**
     * Connects to a Bluetooth printer.
     * 
     * @param deviceAddress
     *            - address of the Bluetooth device, or null to use a paired device.
     */
    public final void connectBluetooth(final String deviceAddress)
    {
        final Connections accessor = service.connections;
        
        
        // The default adapter is looked up again on each call and stored in Connections for the
        // branches below.
        accessor.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        final PrinterResponseHandler responseHandler = accessor.handler;
        final BluetoothAdapter adapter = accessor.bluetoothAdapter;
        
        
        
        // With no adapter, a toast text is posted as message code 5; an adapter that exists but is
        // disabled falls through and nothing happens.
        if (adapter == null)
        {   // Bluetooth is not available//
        
        
            final Message  message  = responseHandler.obtainMessage(5);
            final Bundle   bundle  = new Bundle();
            bundle.putString("toast", "Bluetooth is not available");
            message.setData(bundle);
            responseHandler.sendMessage(message);
        }  // if//
        else if (adapter.isEnabled())
        {   // Bluetooth is enabled
        
        
            // The Bluetooth connector is created once and reused; it gets the same response
            // handler as the other connection managers.
            if (accessor.bluetooth == null)
            {
                accessor.bluetooth = new BluetoothConnector(responseHandler);
            }  // if//
            
            
            final BluetoothConnector bluetoothService = accessor.bluetooth;
            
            
            // A connector whose state is not 0 is left alone, so a second call while a connection
            // is in progress does nothing.
            if (bluetoothService != null && bluetoothService.getState() == 0)
            {   // Connect only when no connection is active//
            
            
                accessor.type = 2;
                
                // A null address picks the first bonded device that passes Connections.isPrinterAddress. If none passes,
                // nothing is posted.
                if (deviceAddress == null)
                {   // Get the device that has been paired before from the list of paired devices//
                
                
                    final Set<BluetoothDevice> pairedDevices = accessor.bluetoothAdapter.getBondedDevices();
                    
                    if (pairedDevices.size() > 0)
                    {
                    
                        for (BluetoothDevice device : pairedDevices)
                        {
                        
                        
                            // The first bonded device in the set's iteration order that passes the
                            // check is used; a Set gives no defined order, so with several
                            // matching printers the choice is not fixed.
                            if (Connections.isPrinterAddress(device.getAddress()))
                            {
                                accessor.bluetooth.connect(device);
                                
                                return;
                            }  // if//
                            
                        }  // for//
                        
                    }  // if//
                    
                }  // if//
                else
                {
                
                
                    // BluetoothAdapter.getRemoteDevice only accepts upper-case hex addresses, so a
                    // lower-case address is upper-cased first rather than rejected.
                    final BluetoothDevice device = accessor.bluetoothAdapter.getRemoteDevice(deviceAddress.toUpperCase(Locale.getDefault()));
                    
                    
                    if (Connections.isPrinterAddress(device.getAddress()))
                    {   // Get device by the given address//
                    
                    
                        accessor.bluetooth.connect(device);
                    }  // if//
                    else
                    {
                        // A rejected address is reported as message code 13 with a null obj,
                        // unlike the print methods, which attach the hash code.
                        responseHandler.obtainMessage(13, null).sendToTarget();
                    }  // else//
                    
                }  // else//
                
            }  // if//
            
        }  // else if//
        
    }
    
    /**
     * Connects to a network printer.
     * 
     * @param ip
     * @param timeout
     */
    public final void connectNetwork(final String ip, final int timeout)
    {
        final ServiceCore core = service;
        final Connections accessor = core.connections;
        
        
        
        // Any earlier network manager is stopped and dropped, so each call starts from a fresh
        // ConnectionManager.
        if (accessor.network != null)
        {
            accessor.network.stop();
            
            accessor.network = null;
        }  // if//
        
        accessor.network = new ConnectionManager(accessor.handler);
        
        if (accessor.network.getState() == 0)
        {
            accessor.type = 3;
            
            final ConnectionManager networkManager = accessor.network;
            
            synchronized (networkManager)
            {   // Cancel running threads before starting a new connection//
            
            
                final WorkerThread connectThread = networkManager.connectThread;
                
                if (connectThread != null)
                {
                    connectThread.cancel();
                    networkManager.connectThread = null;
                }  // if//
                
                final WorkerThread connectedThread = networkManager.connectedThread;
                
                if (connectedThread != null)
                {
                    connectedThread.cancel();
                    networkManager.connectedThread = null;
                }  // if//
                
                (networkManager.connectThread = new NetworkConnectThread(networkManager, ip, timeout)).setName("NetworkService.ConnectThread");
                networkManager.connectThread.start();
                networkManager.setState(1);
            }  // synchronized//
        }  // if//
        
        // A positive timeout is used twice: by the connect thread, and to schedule one
        // ReconnectTask after that many milliseconds on a daemon Timer that does not keep the
        // process alive. A timeout of 0 or less schedules nothing.
        if (timeout > 0)
        {
        
        
            (new Timer(true)).schedule(new ReconnectTask(core), timeout);
        }  // if//
        
    }
    
    /** Sends init command to printer. */
    public final void sendInit()
    {
        final byte[] init = EscPosCodes.INIT;
        
        
        
        final ServiceCore core = service;
        // The second send argument is true here; among the print paths only the last bitmap chunk
        // also passes true.
        core.send(init, true);
    }
    
    /** Disconnects the printer. */
    public final void disconnect()
    {
        final byte[] disconnect = EscPosCodes.DISCONNECT;
        
        
        final ServiceCore core = service;
        
        // The disconnect command is handed to send before close is called on the same core.
        core.send(disconnect, false);
        core.close();
    }
    
    /**
     * Prints data.
     * 
     * @param data
     *            - print data (2 to 255 ASCII characters).
     */
    public final void printText(final String data)
    {
    
        // Null or empty text returns silently, without the error message posted for other rejected
        // text.
        if (data == null || data.length() == 0)
        {
            return;
        }  // if//
        
        
        // getBytes uses the platform default charset; only results made entirely of bytes 0 to
        // 0x7F are accepted below.
        final byte[] bytes = data.getBytes();
        byte[] command = null;
        
        int byteCount = bytes.length;
        
        // The size depends on the first byte: text not starting with '{' gets a two-byte '{' 'A'
        // prefix later, so it needs two more bytes than text that already starts with '{'.
        final ByteBuffer buffer = ByteBuffer.allocate(bytes[0] == '{' ? byteCount + 16 : byteCount + 18);
        
        buffer.put(EscPosCodes.ESC);
        
        
        buffer.put(EscPosCodes.SET_HT_POSITION);
        buffer.put((byte) 4);
        
        buffer.put(EscPosCodes.DATA_SETUP);
        buffer.put((byte) 125);
        buffer.put(EscPosCodes.DATA_OPTION);
        
        // Accepted lengths are 2 to 255 bytes; a single character or a longer string leaves
        // command null.
        if (0x02 <= bytes.length && bytes.length <= 0xff)
        {
            for (int i = 0; i < bytes.length; i = i + 1)
            {
                byte eachByte = bytes[i];
                
                // Java bytes are signed, so any byte of 0x80 or above reads as negative here and
                // stops the loop before the last index, leaving command null.
                if (eachByte < 0x00 || eachByte > 0x7f)
                {
                    break;
                }  // if//
                
                // The command is built only when the loop reaches the last index, which happens
                // only if no earlier byte broke out.
                if (i + 1 == bytes.length)
                {
                    buffer.put(EscPosCodes.DATA_HEADER);
                    
                    
                    // Length byte example: "123" gives 3 + 2 = 5 followed by '{' 'A' '1' '2' '3',
                    // while "{B12" is sent as it is with length 4.
                    if (bytes[0] != '{')
                    {
                        buffer.put((byte) (bytes.length + 2));
                        buffer.put((byte) '{');
                        buffer.put((byte) 'A');
                    }  // if//
                    else
                    {
                        buffer.put((byte) bytes.length);
                    }  // else//
                    
                    buffer.put(bytes);
                    
                    command = buffer.array();
                }  // if//
                
            }  // for//
            
        }  // if//
        
        // Rejected text posts message code 13 with this controller's hash code as obj and sends
        // nothing.
        if (command == null)
        {
            
            Integer i  = Integer.valueOf(hashCode());
            
            handler.obtainMessage(13, i).sendToTarget();
            
            return;
        }  // if//
        
        
        final int size = command.length;
        // The bytes from PrinterCommands.generateCommand are placed ahead of the text command in
        // one buffer, so both go out in a single send.
        final byte[] setMode = PrinterCommands.generateCommand();
        
        
        final ByteBuffer commandChain = ByteBuffer.allocate(size + setMode.length);
        commandChain.put(setMode);
        commandChain.put(command);
        
        service.send(commandChain.array(), false);
    }
    
    /**
     * Prints a Bitmap
     * 
     * @param bitmap
     *            - Bitmap to be printed.
     */
    public final void printBitmap(final Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }  // if//
        
        int linefeedPerPg = 1662;     // maximum number of lines sent in one command
        
        
        final ServiceCore core = service;
        
        final byte[] monoBitmap;
        int width;
        
        // The model id selects the dot width the image is scaled to; any id not listed falls back
        // to 384.
        switch (core.modelId)
        {
            case 275:
                width = 400;
                break;
                
            case 300:
            case 310:
            case 318:
            case 382:
            case 3422:
            case 3522:
            case 3523:
            case 70312:
            case 81302:
            case 352432:
            case 352433:
            case 703122:
                width = 576;
                break;
                
            case 330:
            case 380:
            case 3302:
            case 3322:
            case 3402:
            case 3502:
            case 3503:
            case 35025:
            case 70310:
            case 81300:
            case 83300:
            case 350432:
            case 350433:
            case 703102:
                width = 512;
                break;
                
            case 400:
            case 410:
                width = 832;
                break;
                
            case 703132:
                width = 604;
                break;
                
            default:
                width = 384;
                break;
        }  // switch//
        
        
        try
        {
            // Scaling or conversion failures are logged and posted as message code 14 with the
            // hash code, and no chunk is sent.
            monoBitmap = toMonochrome(bitmap, width);
        }  // try//
        catch (RuntimeException e)
        {
            e.printStackTrace();
            Log.e("BixolonPrinter", e.toString());
            
            Integer i  = Integer.valueOf(hashCode());
            
            handler.obtainMessage(14, i).sendToTarget();
            
            return;
        }  // catch//
        
        // This height must match the one toMonochrome computes with the same expression, or the
        // array copy below would read past monoBitmap. Example: an 800 x 600 bitmap at width 576
        // gives 576 / 800 * 600 = 432 rows.
        int height = (int) ((double) width / (double) bitmap.getWidth() * (double) bitmap.getHeight());
        int quotient = 1;
        byte[] lines;
        
        if (height > linefeedPerPg)
        {   // Set the number of iterations of printing//
        
        
            // Taller images are split into chunks. A height of 4000 gives (4000 + 1661) / 1662 = 3
            // chunks of 1662, 1662 and 676 rows.
            quotient = (height + linefeedPerPg - 1) / linefeedPerPg;
        }  // if//
        
        // Rows are padded to whole bytes: width 604 gives 75 + 1 = 76 bytes per row, while 576
        // gives exactly 72.
        int bytePerLine = (width / 8) + ((width % 8 != 0) ? 1 : 0);
        
        for (int q = 0; q < quotient; q++)
        {   // Print the set number of bitmap images//
        
        
            // Every chunk but the last is full; in the 4000-row case the third chunk gets 4000 - 2
            // * 1662 = 676 rows.
            int lineCount = ((height > ((q + 1) * linefeedPerPg)) ? linefeedPerPg : (height - q * linefeedPerPg));
            
            lines = new byte[bytePerLine * lineCount];
            // Chunk q starts q * 1662 full rows into the monochrome data, so chunks follow each
            // other without gaps or overlap.
            System.arraycopy(monoBitmap, q * linefeedPerPg * bytePerLine, lines, 0, lines.length);
            
            
            final ByteBuffer command = ByteBuffer.allocate(11 + lines.length);
            
            command.put(EscPosCodes.ESC);
            command.put(EscPosCodes.FS_QM);
            // Bytes per row and row count are each written low byte first, then high byte: 1662
            // rows become 126 and 6.
            command.put((byte) (bytePerLine % 256));
            command.put((byte) (bytePerLine / 256));
            command.put((byte) (lineCount % 256));
            command.put((byte) (lineCount / 256));
            command.put(lines);
            
            // Only the last chunk is sent with the flag set to true; all earlier chunks pass
            // false.
            core.send(command.array(), q >= quotient - 1);
            
        }  // for//
        
    }
    
    /**
     * Prints a picture file.
     * 
     * @param filepath
     *            - The file path of the picture file.
     */
    public final void printBitmapFile(final String filepath)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        
        
        options.inJustDecodeBounds = false;
        options.inSampleSize       = 1;
        // RGB_565 has no alpha channel, so every decoded pixel reads as opaque and passes the
        // alpha test in toMonochrome.
        options.inPreferredConfig  = Bitmap.Config.RGB_565;
        
        try
        {
            // decodeFile returns null when the file cannot be decoded, and printBitmap then
            // returns without sending or posting anything.
            final Bitmap image = BitmapFactory.decodeFile(filepath, options);
            
            printBitmap(image);
        }  // try//
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            
            Integer i  = Integer.valueOf(hashCode());
            
            handler.obtainMessage(14, i).sendToTarget();
        }  // catch//
        
    }
    
    /**
     * Sets the density mode.
     * 
     * @param densityControl
     *            density control, sent as two decimal digits.
     */
    public final void setDensity(final int densityControl)
    {
        final ByteBuffer command = ByteBuffer.allocate(11);
        
        
        command.put(EscPosCodes.DIRECT_PRINTER_DENSITY);
        // The value is sent as two ASCII digits, tens then units: 7 becomes '0' '7' and 15 becomes
        // '1' '5', so only 0 to 99 yield two digits.
        command.put((byte) (0x30 + (densityControl / 10)));
        command.put((byte) (0x30 + (densityControl % 10)));
        command.put(EscPosCodes.US_CTRL_D);
        
        service.send(command.array(), false);
    }  // setDensity()//
    
    /**
     * Prints a barcode.
     * 
     * @param barcodeType
     *            - Barcode types.
     * @param barcodeData
     *            - Barcode data to be printed
     */
    public final void printBarcode(int barcodeType, final String barcodeData)
    {
        // barcodeData must not be null, since getBytes is called on it at once; the bytes come
        // from the platform default charset.
        final byte[] mData = barcodeData.getBytes();
        
        byte[] sendData = null;
        
        // Types outside 1 to 8 are replaced by 3, so 0 and 9 both become 3.
        barcodeType = (barcodeType > 0 && barcodeType < 9) ? barcodeType : 3;
        
        if (mData != null && mData.length != 0)
        {
            final ByteBuffer buffer = ByteBuffer.allocate(41 + mData.length);
            
            buffer.put(EscPosCodes.GS_WB);
            buffer.put(EscPosCodes.HRI_BELOW);
            buffer.put((byte) barcodeType);
            buffer.put(EscPosCodes.GS_WH);
            buffer.put((byte) 49);
            buffer.put(EscPosCodes.GS_WW);
            // The count is the data length plus 3, written low byte then high byte: 5 data bytes
            // give 8 and 0.
            buffer.put((byte) ((mData.length + 3) % 256));
            buffer.put((byte) ((mData.length + 3) / 256));
            buffer.put(EscPosCodes.ESC_O);
            buffer.put(mData);
            buffer.put(EscPosCodes.FS_P);
            
            sendData = buffer.array();
        }  // if//
        
        // Empty data posts message code 13 with the hash code and sends nothing.
        if (sendData == null)
        {
            Integer i  = Integer.valueOf(hashCode());
            
            handler.obtainMessage(13, i).sendToTarget();
            
            return;
        }  // if//
        
        final ByteBuffer command = ByteBuffer.allocate(3 + sendData.length);
        
        // One ESC prefix goes before the whole barcode sequence, which is sent in a single call.
        command.put(EscPosCodes.ESC);
        command.put(sendData);
        
        service.send(command.array(), false);
    }
    
    /**
     * Encodes the text by the printer's code page, or by the device locale when no table is
     * mapped. It then places the style, alignment-flag and font-size commands before the text;
     * alignment is a bit set read flag by flag below.
     */
    public final void printStyledText(final String data, final int style, final int alignment, final int fontSizeMultiplier)
    {
        
        final Locale locale = Locale.getDefault();
        
        if (data == null)
        {
            return;
        }  // if//
        
        String text = data;
        
        // Bit 0x40 reverses the character order before encoding; StringBuffer.reverse keeps
        // surrogate pairs together.
        if ((alignment & 0x40) == 0x40)
        {
            text = new StringBuffer(data).reverse().toString();
        }  //if//
        
        final ServiceCore core = service;
        byte[] mBuffer = null;
        
        TableCharset codepage = null;
        
        // core.codePage picks a character table; the numbers passed to SingleByteCharset and
        // WindowsCodepageCharset are not the code page numbers themselves, e.g. code page 1 maps
        // to table 16.
        switch (core.codePage)
        {
            case -2:
                codepage = new SingleByteCharset(18);
                break;
            case 47:
                codepage = new SingleByteCharset(24);
                break;
            
            case 0:
                codepage = new SingleByteCharset(0);
                break;
            case 1:
                codepage = new SingleByteCharset(16);
                break;
            case 2:
                codepage = new SingleByteCharset(3);
                break;
            case 3:
                codepage = new SingleByteCharset(8);
                break;
            case 4:
                codepage = new SingleByteCharset(10);
                break;
            case 5:
                codepage = new SingleByteCharset(12);
                break;
            
            case 16:
                codepage = new SingleByteCharset(26);
                break;
            case 17:
                codepage = new SingleByteCharset(13);
                break;
            case 18:
                codepage = new SingleByteCharset(4);
                break;
            case 19:
                codepage = new SingleByteCharset(7);
                break;
            
            case 21:
                codepage = new SingleByteCharset(9);
                break;
            case 22:
                codepage = new SingleByteCharset(11);
                break;
            case 23:
                codepage = new SingleByteCharset(23);
                break;
            case 24:
                codepage = new SingleByteCharset(27);
                break;
            case 25:
                codepage = new SingleByteCharset(28);
                break;
            case 26:
                codepage = new WindowsCodepageCharset(1);
                break;
            case 27:
                codepage = new SingleByteCharset(15);
                break;
            case 28:
                codepage = new SingleByteCharset(25);
                break;
            case 29:
                codepage = new SingleByteCharset(1);
                break;
            case 30:
                codepage = new SingleByteCharset(2);
                break;
            case 31:
                codepage = new SingleByteCharset(20);
                break;
            
            case 33:
                codepage = new SingleByteCharset(29);
                break;
            case 34:
                codepage = new SingleByteCharset(19);
                break;
            case 35:
                codepage = new SingleByteCharset(22);
                break;
            case 36:
                codepage = new SingleByteCharset(5);
                break;
            case 37:
                codepage = new SingleByteCharset(6);
                break;
            case 38:
                codepage = new SingleByteCharset(14);
                break;
            case 39:
                codepage = new SingleByteCharset(21);
                break;
            case 40:
                codepage = new WindowsCodepageCharset(0);
                break;
            case 41:
                codepage = new WindowsCodepageCharset(2);
                break;
            case 42:
                codepage = new SingleByteCharset(17);
                break;

            default:
                // No printer code page: encode by the device locale
                final String language = locale.getLanguage();
                final String country = locale.getCountry();
                
                
                try
                {
                    // Korean, Japanese and Chinese map to multi-byte encodings; Chinese picks
                    // EUC_CN for country CN and GB18030 for any other country.
                    if (language.equals((new Locale("ko")).getLanguage()))
                    {
                        mBuffer = text.getBytes("EUC_KR");
                    }  // if//
                    else
                    if (language.equals((new Locale("ja")).getLanguage()))
                    {
                        mBuffer = text.getBytes("SHIFT_JIS");
                    }  // else//
                    else if (language.equals((new Locale("zh")).getLanguage()))
                    {
                        mBuffer = text.getBytes(country.equals("CN") ? "EUC_CN" : "GB18030");
                    }  // else if//
                    else if (language.equals((new Locale("hi")).getLanguage()))
                    {
                        // Hindi is sent as UTF-16BE; every other language uses the platform
                        // default charset.
                        mBuffer = text.getBytes("UTF-16BE");
                    }  // else if//
                    else
                    {
                        mBuffer = text.getBytes();
                    }  // else//
                    
                }  // try//
                catch (UnsupportedEncodingException e)
                {
                    // If the runtime lacks the chosen encoding, the text is encoded with the
                    // platform default instead.
                    e.printStackTrace();
                    
                    mBuffer = text.getBytes();
                }  // catch//
                
                break;
        }  //switch//
        
        // Only a mapped code page reaches here with codepage set; the locale branch has already
        // filled mBuffer.
        if (codepage != null)
        {
            mBuffer = text.getBytes(codepage);
        }  // if//
        
        
        final byte[] setSequence = PrinterCommands.generateCommand();
        
        
        final ByteBuffer buffer = ByteBuffer.allocate(19 + mBuffer.length + setSequence.length);
        buffer.put(setSequence);
        
        // Styles 1 and 2 have their own prefixes; every other value gets the default style
        // sequence.
        if (style == 1)
        {
            buffer.put(EscPosCodes.ESC);
        }  // if//
        else if (style == 2)
        {
            buffer.put(EscPosCodes.ESC_STYLE_2);
        }  // else if//
        else
        {
            buffer.put(EscPosCodes.ESC_STYLE_DEFAULT);
        }  // else//
        
        // Alignment bits 1 and 2 exclude each other, with 1 winning when both are set; bits 4 and
        // 8 work the same way. Example: 0x13 emits FLAG_1, FLAG_4_8_OFF, FLAG_16 and FLAG_32_OFF.
        if ((alignment & 1) == 1)
        {
            buffer.put(EscPosCodes.FLAG_1);
        }  // if//
        else if ((alignment & 2) == 2)
        {
            buffer.put(EscPosCodes.FLAG_2);
        }  // else if//
        else
        {
            buffer.put(EscPosCodes.FLAG_1_2_OFF);
        }  // else//
        
        if ((alignment & 4) == 4)
        {
            buffer.put(EscPosCodes.FLAG_4);
        }  // if//
        else if ((alignment & 8) == 8)
        {
            buffer.put(EscPosCodes.FLAG_8);
        }  // else if//
        else
        {
            buffer.put(EscPosCodes.FLAG_4_8_OFF);
        }  // else//
        
        // Bits 0x10 and 0x20 are independent switches, each written as on or off on every call, so
        // every call states both settings explicitly.
        if ((alignment & 0x10) == 0x10)
        {
            buffer.put(EscPosCodes.FLAG_16);
        }  // if//
        else
        {
            buffer.put(EscPosCodes.FLAG_16_OFF);
        }  // else//
        
        if ((alignment & 0x20) == 0x20)
        {
            buffer.put(EscPosCodes.FLAG_32);
        }  // if//
        else
        {
            buffer.put(EscPosCodes.FLAG_32_OFF);
        }  // else//
        
        buffer.put(EscPosCodes.FONT_SIZE);
        // The multiplier is cast to a byte, so only its low eight bits are sent.
        buffer.put((byte) fontSizeMultiplier);
        buffer.put(mBuffer);
        
        core.send(buffer.array(), false);
    }
    
    /** Feeds paper. */
    public final void feedPaper()
    {
        service.sendControl(10, 19);
    }
    

    /**
     * The bitmap scaled to the given width (height in proportion) as 1-bit rows, most significant
     * bit first, a set bit for each dark pixel.
     */
    private static byte[] toMonochrome(final Bitmap bitmap, final int width)
    {
        // Same height expression as printBitmap, which relies on both giving the same row count to
        // size its chunks.
        final int height = (int) ((double) width / (double) bitmap.getWidth() * (double) bitmap.getHeight());
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Bits past the width in the last byte of a row stay zero, since a new Java array starts
        // zeroed.
        final int bytePerLine = (width / 8) + ((width % 8 != 0) ? 1 : 0);
        final byte[] result = new byte[bytePerLine * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                final int pixel = scaled.getPixel(x, y);
                // Luminance weights red 30, green 59 and blue 11 percent: pure red gives 255 * 30
                // / 100 = 76 and prints dark, while mid grey 128 gives 128 and stays blank.
                final int luminance = (((pixel >> 16) & 0xFF) * 30 + ((pixel >> 8) & 0xFF) * 59 + (pixel & 0xFF) * 11) / 100;
                // A pixel is dark only if its alpha is above 127 and its luminance below 128, so
                // mostly transparent pixels print blank whatever their colour.
                if ((pixel >>> 24) > 127 && luminance < 128)
                {
                    // Bit order is most significant first: x = 9 sets 0x40 in byte 1 of its row.
                    result[y * bytePerLine + x / 8] |= (byte) (0x80 >> (x % 8));
                }  // if//
            }  // for//
        }  // for//
        return result;
    }
}
