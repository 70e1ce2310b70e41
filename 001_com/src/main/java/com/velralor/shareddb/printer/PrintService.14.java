package com.velralor.shareddb.printer;

import F0.f;

import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.common.print.api.UsbThermalPrinter;
import com.common.print.error.TelpoException;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import app.log.AppLog;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.fiscal.tse.TSESignaturePrint;
import com.velralor.shareddb.printer.ciontek.CiontekPrintHelper;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintService extends Service {
	private DispatcherSQLCommandListener mSqlListener;	
	private Context mCtx;
	private int mRKSVQRCodeSize;
	private int mPrintConnectTimeout;
	private Semaphore mInsideEpsConnection;

	public class PrintTask extends AsyncTask<String, Void, Void> {

		private boolean aquireEpsConnectionLock(int aTimeout) {
			try {
				// The single-permit fair semaphore is created on first use and then shared across
				// tasks.
				if (mInsideEpsConnection == null) {
					LogD("PrintService","Create Eps connection Semaphore");
					mInsideEpsConnection = new Semaphore(1, true);
				}

				LogD("PrintService","Aquiring Eps connection Lock");
				long now = System.currentTimeMillis();
				// Returns false on timeout or interrupt. The caller may release the permit only
				// when this returned true.
				boolean ret = mInsideEpsConnection.tryAcquire(aTimeout, TimeUnit.MILLISECONDS);
				if (ret == false)
					LogD("PrintService","ERROR Eps connection Lock aquiring, ret == false, time: " + (System.currentTimeMillis()-now) + "ms");
				else
					LogD("PrintService","Aquiring Eps connection Lock, time: " + (System.currentTimeMillis()-now) + "ms");

				return ret;
			}
			catch (InterruptedException ex) {
				LogD("PrintService","ERROR Eps connection Lock aquiring");
			}

			return false;
		}

		private void lineFeed(ByteBuffer aByte, int aCnt)
		{
			//0x1B = 27,    0x64 = 100
			aByte.put((byte)27); aByte.put((byte)100); aByte.put((byte)aCnt);
		}

		private void cutPaper(ByteBuffer aByte)
		{
			// GS V B n=0
			aByte.put((byte)29); aByte.put((byte)86); aByte.put((byte)66); aByte.put((byte)0);
		}

		private void _printQR(ByteBuffer aByte,String str, int ecc, int moduleSize)
		{
			int pH;
			int pL;
			// A failure part-way through is only logged, and the bytes already written stay in the
			// buffer.
			try {
				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);

				//			Function 180
				//				pL, pH = number of bytes in cn, fn, m and data
				//				cn = 49('1')
				//				fn = 80('P')
				//				m  = 48('0')
				//				data = xxx
				byte[] data = str.getBytes("UTF-8");
				// pL counts cn, fn and m (3 bytes) plus the data, split little-endian into pL and
				// pH. For example, 300 data bytes give 303, sent as pL 47 and pH 1.
				pL = 3 + data.length;
				pH = (int) Math.floor(pL / 256);
				aByte.put((byte)(pL % 256) );     aByte.put((byte)pH);
				aByte.put((byte)0x31);
				aByte.put( (byte)0x50);
				aByte.put( (byte)0x30);
				aByte.put(data);
				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				// Each of the following GS ( k blocks has a fixed 3-byte parameter, so pL is 3 and
				// pH is 0.
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x34);
				aByte.put((byte)0x45);
				aByte.put((byte)ecc);  // error correction level

				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x31);
				aByte.put((byte)0x43);
				aByte.put((byte)moduleSize);    // module size

				aByte.put((byte)0x1D);      // GS
				aByte.put((byte)0x28);
				aByte.put((byte)0x6B);
				aByte.put((byte)0x03);
				aByte.put((byte)0x00);
				aByte.put((byte)0x31);
				aByte.put((byte)0x51);
				aByte.put((byte)0x30);
			}
			catch(Exception ex){
				LogD("PrintService", "printQR() error, str: " + str + ", errCorrect: " + ecc + ", moduleSize: " + moduleSize);
			}
		}

		private CBarcode getBarcodeData(String aTag, String aStr)
		{
			try {
				JSONObject o = new JSONObject(aStr);
				// "data" and "name" are required, while "type" is optional and defaults to 0.
				// Malformed JSON or a missing required key yields null.
				String data = o.getString("data");
				String name = o.getString("name");
				int type = 0;
				if(o.has("type"))
					type = o.getInt("type");
				return new CBarcode(type, data, name);
			}
			catch(JSONException ex)
			{
				LogD(aTag,"getBarcodeData ERROR: " + ex);
			}
			return null;
		}

		private Cursor getQueue(String aQueue){
			Cursor c;

			// Any failure yields null instead of throwing, so callers must check for null. The
			// caller also closes the returned cursor.
			try {
				ServiceStatesDBOpenHelper dbs = ServiceStatesDBOpenHelper.getinstance(mCtx);
				c = dbs.readEntirePrinterQueue(aQueue);
			} catch (Exception e) {
				AppLog.logException(null,e);
				c = null;
			}

			return c;
		}

		private boolean initPrinter(OutputStream aStream, int aCharSet, int aDisplay)
		{
			ByteBuffer initByte = ByteBuffer.allocate(8);
			initByte.put((byte)0x1B); //ESC
			initByte.put((byte)0x40); //@
			initByte.put((byte)0x1B);
			initByte.put((byte)0x74);
			initByte.put((byte)aCharSet);	//Charset
			initByte.put((byte)0x1B);  // ESC R
			initByte.put((byte)0x52);
			initByte.put((byte)aDisplay);
			LogD("PrintService", "INIT PRINTER");
			SendStreamTask ss = new SendStreamTask(aStream, initByte, mPrintConnectTimeout, initByte.position(), false);
			// ESC @ must come first because it resets the printer, which would otherwise undo the
			// ESC t code page and ESC R character set sent after it. The eight bytes fill the
			// buffer exactly, so position() is 8 and that is the length sent.
			ss.start();
			if(!ss.waitForFinished())
			{
				LogD("PrintService", "INIT PRINTER, send ERROR");
				return false;
			}
			return true;
		}

		private boolean isPrintable(PrinterStatusInfo status) {
			// Only the connection and online flags are checked. Any other status field does not
			// stop printing.
			if (status == null) {
				return false;
			}

			if (status.getConnection() == Printer.FALSE) {
				return false;
			}
			else if (status.getOnline() == Printer.FALSE) {
				return false;
			}

			return true;
		}

		private byte[] getBytesFromBitMap(Bitmap aBm) {
			int nWidth =  aBm.getWidth();
			int nHeight = aBm.getHeight();

			// Rounds the width up to whole bytes, one bit per pixel. A 384-pixel width gives 48
			// bytes per line and 385 gives 49.
			int nBytesPerLine = (nWidth - 1) / 8 + 1;// in bytes
			int nDataLen = nBytesPerLine * nHeight + 4;// 最基本的则是，每个点阵一个位，一个字节8个点。
			byte bDataBuf[] = new byte[nDataLen];
			int x, y;
			// 添加的头数据是一些描述信息，可以不需要。
			// 高低位都可以，主要是和解析的一致。
			bDataBuf[0] = (byte) nBytesPerLine;
			// The four header bytes hold bytes-per-line and height, each written low byte first.
			bDataBuf[1] = (byte) (nBytesPerLine >> 8);
			bDataBuf[2] = (byte) nHeight;
			bDataBuf[3] = (byte) (nHeight >> 8);

			int[] nBmpData = new int[nWidth * nHeight];
			aBm.getPixels(nBmpData, 0, nWidth, 0, 0, nWidth, nHeight);
			for (y = 0; y < nHeight; y++) {
				for (x = 0; x < nWidth; x++) {
					int nPos = y * nWidth + x;
					int nCol= nBmpData[nPos];

					byte nColors = RGB2Gray((nCol & 0x00FF0000) >> 16,(nCol & 0x0000FF00) >> 8, nCol & 0x000000FF);

					// 位置
					int nIndex = nPos / 8 + 4;
					// 编码
					bDataBuf[nIndex] = (byte) ((nColors << (7 - nPos % 8)) | bDataBuf[nIndex]);
				}
			}
			return bDataBuf;
		}

		private void TelpoPrintQRCode(UsbThermalPrinter aTelpoPrinter, String Data) throws TelpoException, WriterException {
			// Print QR_CODE
			int nQRSize = 200;
			// Only 0, 1 and 2 select a size (220, 280 or 340 pixels). Any other value keeps 200.
			switch(mRKSVQRCodeSize) {
				case 0: nQRSize = 220; break;
				case 1: nQRSize = 280; break;
				case 2: nQRSize = 340; break;
			}
			int codeWidth = nQRSize;

			Hashtable<EncodeHintType, Object> hints = new Hashtable();
			// Uses error correction level M.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			// Encode QR string
			BitMatrix matrix = new f().e(Data, BarcodeFormat.QR_CODE, codeWidth, codeWidth, hints);

			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width*height];
			int black = 0xff000000;
			int white = 0xffffffff;
			for (int y = 0; y < height; y++) {
				int offset = y * width;

				for (int x = 0; x < width; x++)
					pixels[offset + x] = matrix.get(x,y) ? black : white;
			}

			Bitmap codeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			codeBitmap.setPixels(pixels, 0, codeWidth, 0, 0, width, height);

			aTelpoPrinter.printLogo(codeBitmap, true);
		}

		private int getPrinterName(String aStr)
		{
			// Exact matches run before substring matches, so "TM-m30" is not caught by the
			// "TM-m30II" check. A substring check also accepts suffixed names, so "TM-T20II" maps
			// to 6.
			if (aStr.equals("TM-m10")) return 0;
			else if (aStr.equals("TM-m30")) return 1;
			else if (aStr.contains("TM-m30II")) return 22;
			else if (aStr.equals("EU-m30")) return 27;
			else if (aStr.equals("TM-P20")) return 2;
			else if (aStr.equals("TM-P60")) return 3;
			else if (aStr.equals("TM-P60II")) return 4;
			else if (aStr.equals("TM-P80")) return 5;
			else if (aStr.contains("TM-T20")) return 6;
			else if (aStr.contains("TM-T70")) return 8;
			else if (aStr.contains("TM-T81")) return 9;
			else if (aStr.contains("TM-T82")) return 10;
			else if (aStr.contains("TM-T83")) return 11;
			else if (aStr.equals("TM-T88IV") || aStr.equals("TM-T88V")
					|| aStr.equals("TM-T88V-i") || aStr.equals("TM-T88V-DT")) return 12;
			else if (aStr.equals("TM-T88VII")) return 25;
			else if (aStr.equals("TM-T90")) return 13;
			else if (aStr.equals("TM-L90")) return 17;
			else if (aStr.equals("TM_L90")) return 26;
			else if (aStr.contains("TM-U220")) return 15;
			else if (aStr.equals("TM-U330")) return 16;
			else if (aStr.equals("TM-L90")) return 17;
			else if (aStr.equals("TM-H6000IV") || aStr.equals("TM-H6000IV-DT")) return 18;
			else if (aStr.equals("SPP-R200III")) return 2;

			// Unknown names fall back to 0, the same value as TM-m10.
			LogD("PrintService", "getPrinterName ERROR, Name: " + aStr);
			return 0;
		}

		private int getDisplayName(String aStr)
		{
			if (aStr.equals("DM-D30")) return 2;
			else if(aStr.equals("DM-D110")) return 0;

			// Unknown names fall back to 0, the same value as DM-D110.
			LogD("PrintService", "getDisplayName ERROR, Name: " + aStr);
			return 0;
		}

		private TSEPrintReturn getTSESignature(String tag, GenericPrintLine aGL, int aTermWidth, boolean aExtractQR) {
			final int INTERVAL = 100;
			final int TIMEOUT = 8000;
			int cnt = 0;
			long now = System.currentTimeMillis();
			String sig = mSqlListener.SQLQueryString(aGL.mTookenReqSQLCommand.table, aGL.mTookenReqSQLCommand.hashField, aGL.mTookenReqSQLCommand.id);
			// Polls every 100 ms for up to 8000 ms, about 80 attempts. An interrupted sleep is
			// ignored and the wait goes on until the deadline.
			while (sig == null && System.currentTimeMillis() < now + TIMEOUT) {
				sig = mSqlListener.SQLQueryString(aGL.mTookenReqSQLCommand.table, aGL.mTookenReqSQLCommand.hashField, aGL.mTookenReqSQLCommand.id);
				try {
					Thread.sleep(INTERVAL);
					cnt++;
				}
				catch(InterruptedException ex) {
				}
			}

			LogD(tag,"TSE waiting time: " + (System.currentTimeMillis()-now) + "ms");

			if (sig != null) {
				LogD("PrintService","TSE cnt: " + cnt + ", timeout: " + TIMEOUT);

				// The QR payload is returned only when the caller asks for it and the signature
				// parsed. Every error path returns error print data with no QR.
				TSESignaturePrint sp = TSESignaturePrint.newInstance(sig);
				if(sp.mSignature == null)
					return new TSEPrintReturn(TSESignaturePrint.getErrorPrintData(getApplicationContext()), null);
				else
					return new TSEPrintReturn(sp.getPrintData(getApplicationContext(), aTermWidth), (aExtractQR) ? sp.mQRCode : null);
			}

			LogD("PrintService","ERROR TSE cnt: " + cnt + ", timeout: " + TIMEOUT);
			return new TSEPrintReturn(TSESignaturePrint.getErrorPrintData(getApplicationContext()), null);
		}

		public class CBarcode {
			public CBarcode(int aType, String aData, String aName) {
				mData = aData;
				mName = aName;
				mType = aType;
			}
			public int mType;
			public String mData;
			public String mName;
		}

		private byte[] byteMerger(byte[] byte_1, byte[] byte_2){
			// The result is byte_1 followed by byte_2, and both inputs must be non-null.
			byte[] byte_3 = new byte[byte_1.length+byte_2.length];
			System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
			System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
			return byte_3;
		}

		public class CBitmap {
			public CBitmap(Bitmap aBm, int aH) {
				mBmp = aBm;
				mH = aH;
			}
			public Bitmap mBmp;
			public int mH;
		}

		private void copyCiontekFontFile(Context aCtx) {
			try {
				final String fileName = "BBFontUnicode_1.bin";
				String localPath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS) + File.separator
						+ fileName;
				File file = new File(localPath);
				// The asset is copied only when the file is absent. An existing file is never
				// refreshed.
				if (!file.exists()) {
					InputStream is = aCtx.getAssets().open(fileName);
					// We have to read buffer bytes, until
					// read() returns -1.
					byte[] buff = new byte[1024];
					OutputStream myOutput = new FileOutputStream(file);
					int bytesRead = 0;
					if (is != null) {
						while ((bytesRead = is.read(buff)) != -1) {
							myOutput.write(buff, 0, bytesRead);
						}
						myOutput.flush();
						AppLog.log("PrintService", "DFont File: " + file + " " + "copied");
					}
				}
				else
					LogD("PrintService", "Ciontek Font File exists");

			} catch(Exception ex) {
				// Any copy failure is rethrown unchecked and is not swallowed.
				throw new RuntimeException(ex);
			}
		}

		private void ciontekLogoPrint(String tag, CiontekPrintHelper aCtl) {
			//ciontek.logo
			Bitmap bitmap = null;
			String dimg = VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos" + File.separator;
			File ciontekLogo = new File(dimg + "logo.jpg");
			File ciontekLogo2 = new File(dimg + "logo.png");
			File ciontekLogo3 = new File(dimg + "logo_octobox.jpg");
			File ciontekLogo4 = new File(dimg + "logo_demo.jpg");

			// The first existing file in this order wins: logo.jpg, logo.png, logo_octobox.jpg,
			// logo_demo.jpg.
			if (ciontekLogo.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Equal source and target density means the decoder does no density scaling.
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo.jpg", options);
			} else if (ciontekLogo2.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo.png", options);
			}
			else if (ciontekLogo3.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo_octobox.jpg", options);
			}
			else if (ciontekLogo4.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				options.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
				bitmap = BitmapFactory.decodeFile(dimg + "logo_demo.jpg", options);
			}

			if (bitmap != null) {
				LogD(tag, "IMAGE PRINT");
				int cw = 384;
				int ch = 500;
				try {
					// The bitmap is passed to resize with bounds 384 by 500 before printing. A
					// failure here is only logged.
					bitmap = resize(tag, bitmap, cw, ch);
					aCtl.PrintBmp(bitmap);
				} catch (Exception ex) {
					LogD(tag, "IMAGE PRINT Error");
				}
			}
		}

		private String getEposExceptionText(int state) {
			String return_text = "";

			switch (state) {
				case Epos2Exception.ERR_PARAM:
					return_text = "ERR_PARAM";
					break;
				case Epos2Exception.ERR_CONNECT:
					return_text = "ERR_CONNECT";
					break;
				case Epos2Exception.ERR_TIMEOUT:
					return_text = "ERR_TIMEOUT";
					break;
				case Epos2Exception.ERR_MEMORY:
					return_text = "ERR_MEMORY";
					break;
				case Epos2Exception.ERR_ILLEGAL:
					return_text = "ERR_ILLEGAL";
					break;
				case Epos2Exception.ERR_PROCESSING:
					return_text = "ERR_PROCESSING";
					break;
				case Epos2Exception.ERR_NOT_FOUND:
					return_text = "ERR_NOT_FOUND";
					break;
				case Epos2Exception.ERR_IN_USE:
					return_text = "ERR_IN_USE";
					break;
				case Epos2Exception.ERR_TYPE_INVALID:
					return_text = "ERR_TYPE_INVALID";
					break;
				case Epos2Exception.ERR_DISCONNECT:
					return_text = "ERR_DISCONNECT";
					break;
				case Epos2Exception.ERR_ALREADY_OPENED:
					return_text = "ERR_ALREADY_OPENED";
					break;
				case Epos2Exception.ERR_ALREADY_USED:
					return_text = "ERR_ALREADY_USED";
					break;
				case Epos2Exception.ERR_BOX_COUNT_OVER:
					return_text = "ERR_BOX_COUNT_OVER";
					break;
				case Epos2Exception.ERR_BOX_CLIENT_OVER:
					return_text = "ERR_BOX_CLIENT_OVER";
					break;
				case Epos2Exception.ERR_UNSUPPORTED:
					return_text = "ERR_UNSUPPORTED";
					break;
				case Epos2Exception.ERR_FAILURE:
					return_text = "ERR_FAILURE";
					break;
				default:
					// Codes without a name come back as their decimal number.
					return_text = String.format("%d", state);
					break;
			}

			return return_text;
		}

		private void ensureCapacity(ByteBuffer aB, int aIncrement) {
			// Throws before anything is written, so a failed check leaves the buffer untouched.
			if (aB.remaining() < aIncrement) {
				throw new BufferOverflowException();
			}
		}

		private CBitmap getBarcodeBitmap2(String contents, int width, int height)
		{
			Bitmap bitmap = null;
			try {
				// These argument errors are caught below, so the method returns null and does not
				// throw.
				if (contents == null || contents.isEmpty()) {
					throw new IllegalArgumentException("contents must not be empty");
				}
				if (width <= 0 || height <= 0) {
					throw new IllegalArgumentException("width/height must be > 0");
				}

				EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				// Asks for a quiet zone of 10 modules around the bars.
				hints.put(EncodeHintType.MARGIN, Math.max(0, 10));

				// Build the Code128 matrix.
				S2.a_2 writer = new S2.a_2();
				BitMatrix matrix = writer.e(contents, BarcodeFormat.CODE_128, width, height, hints);
				// width × height
				// matrix.get(x,y) == true → black (bar), false → white (space)

				int w = matrix.getWidth();
				int h = matrix.getHeight();
				int[] pixels = new int[w * h];
				int black = 0xff000000;
				int white = 0xffffffff;

				for (int y = 0; y < h; y++) {
					int offset = y * w;

					for (int x = 0; x < w; x++)
						pixels[offset + x] = matrix.get(x,y) ? black : white;
				}

				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
				// The height is returned alongside the bitmap so the caller can advance by it.
				return new CBitmap(bitmap, h);
			}
			catch(Exception ex){
				return null;
			}
		}

	}
}
