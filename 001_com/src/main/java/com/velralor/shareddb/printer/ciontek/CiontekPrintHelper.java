/*
 * Looks up the system service registered as "posmanager" once, through reflection on
 * ServiceManager, and keeps it as a RefreshTask. That is the in-process object when the binder
 * offers the matching local interface, and otherwise a PosServiceProxy around the binder. Callers
 * get the single helper from getInstance and then call its Print* methods. These forward to the
 * service one at a time under the helper's lock and return the service's int result, or -5555 when
 * there is no service or the call throws RemoteException. getOSVersion and getVersion return data
 * instead and let RemoteException reach the caller.
 */
package com.velralor.shareddb.printer.ciontek;

import posservice.PosServiceProxy;
import posservice.RefreshTask;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * 诗诺瀚二次开发接口类
 */
public class CiontekPrintHelper {
    /**
     * Service name passed to ServiceManager.getService in the constructor; it is public, so other
     * code can use the same key.
     */
    public static final String POS_SERVICE = "posmanager";
    private static final String TAG = "CiontekPrintHelper";

    /**
     * Created lazily in getInstance and never replaced afterwards, so the constructor's lookup
     * runs at most once and a failed lookup is not retried.
     */
    private static CiontekPrintHelper mInstance;
    /**
     * Assigned only in the constructor; it stays null when the service is not registered or the
     * lookup throws, and then each Print* method returns -5555 without calling anything.
     */
    private RefreshTask mPosService;

    private CiontekPrintHelper() {
        try {
            // Reflection reaches android.os.ServiceManager, which the public SDK does not expose;
            // any failure here (class or method not found, access refused, invocation error) jumps
            // to the catch block with mPosService still null.
            Class <?> forName = Class.forName("android.os.ServiceManager");
            IBinder ib = (IBinder) forName.getMethod("getService", String.class).invoke(forName.newInstance(), POS_SERVICE);
            // Use the local implementation if the binder lives in this process, otherwise wrap it in a proxy
            if (ib == null) {
                mPosService = null;
            } else {
                // This descriptor string is the same one getOSVersion writes as its interface
                // token, since both address the same remote interface.
                IInterface local = ib.queryLocalInterface("com.ciontek.ciontekposservice.ICiontekPosService");
                // If a local interface exists but is not a RefreshTask, control falls through to
                // the proxy branch just as for a remote binder.
                if (local != null && local instanceof RefreshTask) {
                    mPosService = (RefreshTask) local;
                } else {
                    // The binder is stored in the proxy's remote field, which getOSVersion later
                    // reads to issue a raw transaction.
                    PosServiceProxy proxy = new PosServiceProxy();
                    proxy.remote = ib;
                    mPosService = proxy;
                }
            }
            // This runs whenever nothing was thrown, including when mPosService ended up null; the
            // next line is what reports that case.
            Log.d(TAG, "get pos service success!");
            if (null == mPosService) Log.d(TAG, "get pos service null!");

        } catch (Exception e) {
            // The exception is swallowed, so the constructor still returns and getInstance hands
            // out a helper with no service.
            Log.e(TAG, "get pos service Exception!");
            e.printStackTrace();
        }

    }

    /**
     * The static synchronized method locks the class, so two threads calling at once cannot both
     * see null and build two helpers.
     */
    public static synchronized CiontekPrintHelper getInstance() {
        if (null == mInstance) {
            mInstance = new CiontekPrintHelper();
        }
        return mInstance;
    }

    /**
     * Every Print* method follows this pattern: it holds the singleton's lock so calls from
     * different threads run one at a time, forwards its arguments and returns the service's result
     * unchanged. -5555 comes back both when there is no service and when the call throws
     * RemoteException, so the return value alone does not tell those cases apart.
     */
    public synchronized int PrintSetVoltage(int type) {
        if (mPosService != null) {
            try {
                return mPosService.setVoltage(type);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintStart() {
        if (mPosService != null) {
            try {
                return mPosService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintStr(String encode) {
        if (mPosService != null) {
            try {
                return mPosService.str(encode);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintStep(int step) {
        if (mPosService != null) {
            try {
                return mPosService.step(step);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Forwards to feedPaper exactly as PrintFeedPaper does; the two methods differ only in name.
     */
    public synchronized int PrintLabLocate(int step) {
        if (mPosService != null) {
            try {
                return mPosService.feedPaper(step);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Parameter order is rearranged for the service: PrintQrCode_Cut("ABC", 5, 6, "center")
     * becomes qrCodeCut(5, 6, "ABC", "center"), with the data string moved from first to third
     * place.
     */
    public synchronized int PrintQrCode_Cut(String dat, int a2, int a3, String align) {
        if (mPosService != null) {
            try {
                return mPosService.qrCodeCut(a2, a3, dat, align);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Same reordering as PrintQrCode_Cut: the data string moves from first position here to third
     * position in printBarcode, after the two ints.
     */
    public synchronized int PrintBarcode(String dat, int a2, int a3, String align) {
        if (mPosService != null) {
            try {
                return mPosService.printBarcode(a2, a3, dat, align);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintLogo(byte[] logoBuf) {
        if (mPosService != null) {
            try {
                return mPosService.printLogo(logoBuf);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintBmp(Bitmap bitBuf) {
        if (mPosService != null) {
            try {
                return mPosService.printBitmap(bitBuf);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintGetFont(byte[] a2, byte[] a3, byte[] a4) {
        if (mPosService != null) {
            try {
                return mPosService.getFont(a2, a3, a4);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintInit() {
        if (mPosService != null) {
            try {
                return mPosService.init();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Runs init, then setGray, then setFont, stopping at the first nonzero result and returning
     * it. For example, if init returns 0 and setGray returns 3, setFont is never called and 3 is
     * returned. Because the method holds the lock throughout, another thread's calls cannot slip
     * in between the three steps.
     */
    public synchronized int PrintInit(int level, int zoomX, int zoomY, int fontType) {
        if (mPosService != null) {
            try {
                int ret = mPosService.init();
                if (ret == 0) {
                    ret = mPosService.setGray(level);
                    if (ret == 0) {
                        // The int-to-byte casts keep only the low 8 bits, so a zoomX of 300
                        // reaches the service as 44, and 200 as -56.
                        ret = mPosService.setFont((byte) zoomX, (byte) zoomY, (byte) fontType);
                    }
                }
                // This is 0 only when all three calls returned 0.
                return ret;
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintFeedPaper(int step) {
        if (mPosService != null) {
            try {
                return mPosService.feedPaper(step);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintCheckStatus() {
        if (mPosService != null) {
            try {
                return mPosService.checkStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetSpace(byte a2, byte a3) {
        if (mPosService != null) {
            try {
                return mPosService.setSpace(a2, a3);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintCharSpace(int charSpace) {
        if (mPosService != null) {
            try {
                return mPosService.setCharSpace(charSpace);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetLineSpace(int lineSpace) {
        if (mPosService != null) {
            try {
                return mPosService.setLineSpace(lineSpace);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetMode(int mode) {
        if (mPosService != null) {
            try {
                return mPosService.setMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetGray(int level) {
        if (mPosService != null) {
            try {
                return mPosService.setGray(level);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Unlike the four-argument PrintInit, this takes bytes directly, so no narrowing happens here.
     */
    public synchronized int PrintSetFont(byte zoomX, byte zoomY, byte fontType) {
        if (mPosService != null) {
            try {
                return mPosService.setFont(zoomX, zoomY, fontType);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetAlign(int align) {
        if (mPosService != null) {
            try {
                return mPosService.setAlign(align);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetLeftIndent(int leftIndent) {
        if (mPosService != null) {
            try {
                return mPosService.setLeftIndent(leftIndent);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * The char is passed as is, so a caller holding an int must cast it first.
     */
    public synchronized int PrintSetLinPixelDis(char linPixelDis) {
        if (mPosService != null) {
            try {
                return mPosService.setLinPixelDis(linPixelDis);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetLeftSpace(int leftSpace) {
        if (mPosService != null) {
            try {
                return mPosService.setLeftSpace(leftSpace);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetReverse(int reverse) {
        if (mPosService != null) {
            try {
                return mPosService.setReverse(reverse);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetUnderline(int underline) {
        if (mPosService != null) {
            try {
                return mPosService.setUnderline(underline);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetBold(int bold) {
        if (mPosService != null) {
            try {
                return mPosService.setBold(bold);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintSetSpeed(int speed) {
        if (mPosService != null) {
            try {
                return mPosService.setSpeed(speed);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    public synchronized int PrintIsCharge(int a2) {
        if (mPosService != null) {
            try {
                return mPosService.isCharge(a2);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Unlike PrintQrCode_Cut and PrintBarcode, this passes its arguments in the order it received
     * them.
     */
    public synchronized int PrintCutQrCode_Str(String msg, String qrText, int a3, int a4, int a5, String alignText) {
        if (mPosService != null) {
            try {
                return mPosService.cutQrCodeStr(msg, qrText, a3, a4, a5, alignText);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -5555;
            }
        }
        return -5555;
    }

    /**
     * Skips the RefreshTask methods and sends transaction code 2 straight to the binder in the
     * proxy's remote field. RemoteException goes to the caller instead of being mapped to -5555.
     */
    public synchronized String getOSVersion() throws RemoteException {
        PosServiceProxy proxy = (PosServiceProxy) mPosService;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token lets the receiving side check that the call is meant for this
            // descriptor.
            data.writeInterfaceToken("com.ciontek.ciontekposservice.ICiontekPosService");
            // transaction code 2 returns the OS version string
            proxy.remote.transact(2, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, and must come
            // before readString because that header sits ahead of the string.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels come from Parcel.obtain's pool and are recycled in finally, so they go
            // back even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Allocates a nine-byte array that starts zero-filled, passes it to the service's getVersion
     * and returns that same array, so its contents are whatever the call leaves in it.
     * RemoteException propagates to the caller.
     */
    public synchronized byte[] getVersion() throws RemoteException {
        byte[] inBuf = new byte[9];
        mPosService.getVersion(inBuf);
        return inBuf;
    }

}
