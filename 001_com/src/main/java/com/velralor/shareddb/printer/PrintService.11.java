package com.velralor.shareddb.printer;

import app.log.AppLog;
import android.app.Service;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.printer.apwlibrary.PDFWriter;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class PrintService extends Service {

	private DispatcherSQLCommandListener mSqlListener;

	/**
	 * Holds one printer object per IP address, reused across jobs.
	 */
	private Map<String, Object>mPrinter;
	private int mPrintConnectTimeout; // In ms
	private int mPrintStatusTimeout; // In ms
	private int mRKSVPrintConnectTimeout=3000; // In ms, RKSV Timeout nach dem gewartet wird, bis das InfoRegEintrag kommt
	private int mRKSVQRCodeSize;

	public class PrintTask extends AsyncTask<String, Void, Void> {

		public class CBarcode {
			public int mType;
			public String mData;
			public String mName;

			public CBarcode(int Type,String Data,String Name) {
				mType=Type;
				mData=Data;
				mName=Name;
			}
		}

		/**
		 * Renders the QR code as a bitmap and places it on the PDF page, and returns the next free
		 * row, or -1 on any exception. Rows count downward from the top, while PDF y counts upward
		 * from the bottom.
		 */
		private int PDFPrintQRCode(String Data,PDFWriter Writer,int CurrentRow,int LeftMargin,int MaxRows) {
			try {
				int Multiplier=30;
				// Example: mRKSVQRCodeSize 3 gives 3*30+90 = 180 px for each side of the requested
				// matrix.
				int Size=mRKSVQRCodeSize*Multiplier+(150-60);
				Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
				hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
				BitMatrix matrix = null;
				com.google.zxing.Writer writer = new QRCodeWriter();
				matrix = writer.encode(Data, BarcodeFormat.QR_CODE, Size, Size, hintMap);

				int width = matrix.getWidth();
				int height = matrix.getHeight();
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					int offset = y * width;
					for (int x = 0; x < width; x++) {
						pixels[offset + x] = matrix.get(x, y) ? Color.BLACK
								: Color.WHITE;
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, Size, 0, 0, width, height);
				// Soll auf eine neue Page verschoben werden?
				if (((CurrentRow) + (height+LeftMargin) + LeftMargin*2) > MaxRows)
				{
					Writer.newPage();
					CurrentRow = 0;
				}

				// Turns the row into a bottom-up y coordinate. With the example above this is
				// MaxRows-20-100-180.
				Writer.addImage(LeftMargin,MaxRows-LeftMargin-CurrentRow-height,bitmap);

				// Example: 100+180+20-5 gives 295 as the next row.
				return (CurrentRow + height+LeftMargin-5);
			}
			catch (Exception ex) {
				return -1;
			}
		}

		/**
		 * Only a result of 1 leads to a notification, sent at the end with the last PrintToken
		 * read.
		 */
		private int PT7003Print(PrintData Data,long TrnRekIdx) { // 1 = OK, 0 = Fehler, 2 = verworfen
			String Tag="PrintService("+TrnRekIdx+")";
			String Timing = "";

			int Ret=0;
			long PrintToken=0;

			if (Data==null) return 0;

			long start = System.currentTimeMillis();
			LogD(Tag, "Printer on: "+Data.mPrinterName+", Adress: "+Data.mIpAddr+", printServiceConnectTimeout: "+mPrintConnectTimeout+", printServiceStatusTimeout: "+mPrintStatusTimeout);

			// Nummer 1, als Dummy printen geht vor allem
			if (Data.mConnectionMode==3) {
				LogD(Tag, "DUMMY PRINT");
				for(EpsTMPrintLine Line: Data.mEpsTMPrintLine) {
					LogD(Tag,"DUMMY PRINT LINE: "+Line.mLineText);
				}
				return 1;
			}

			// A job without lines counts as printed, but the printer is never opened and no
			// notification is sent.
			if (Data.mEpsTMPrintLine==null) {
				LogD(Tag,"Lines are Null");
				return 1;
			}

			if (!mPrinter.containsKey(Data.mIpAddr))
				mPrinter.put(Data.mIpAddr, new android.pt.printer.Printer());
			android.pt.printer.Printer mEpsPrinter=(android.pt.printer.Printer) mPrinter.get(Data.mIpAddr);
			// Covers a null value that was already stored under this address.
			if (mEpsPrinter==null)
			{
				mEpsPrinter=new android.pt.printer.Printer();
				mPrinter.put(Data.mIpAddr, mEpsPrinter);
				LogD(Tag,"REMEMBER PRINTER 2");
			}

			// The 30000 ms default is written back to the field, so it also applies to later jobs.
			if (mPrintStatusTimeout==0) {
				LogD(Tag, "Wrong printStatusTimeout >= To Default");
				mPrintStatusTimeout=30000;
			}
			try {
				// Drucker Verbindung öffnen
				if (mEpsPrinter.open()!=0) {
					LogD(Tag, "Printer open failure");
					return 0;
				}
			}
			catch (Exception ex) {
				AppLog.logError(null, ex);
			}
			// warten auf bereit
			long StartCheckStateOpen=System.currentTimeMillis();
			// Polls every 50 ms until the state is 0 or mPrintStatusTimeout has passed. That is
			// why the state is checked again afterwards.
			do {
				if (mEpsPrinter.queState()==0) break;
				long Diff=(System.currentTimeMillis()-StartCheckStateOpen);
				if (Diff<mPrintStatusTimeout)
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				else
					break;
			} while (true);
			if (mEpsPrinter.queState()!=0) {
				LogD(Tag, "PRINT CONNECT ERROR");
				// A printer that is not ready leaves Ret at 0, but the printer is still closed
				// below.
				PrintToken=0;
			}
			else
			{
				// Warten bis das Token in der Datenbank steht
				try {
					// Only controlled jobs that are not type 8 wait for their tokens. A token
					// still 0 after the wait ends the job with 0, while a negative one does not.
					if (Data.mControl) {
						if (Data.mType!=8) {
							for (EpsTMPrintLine Line : Data.mEpsTMPrintLine) {
								if ((Line.mTookenReqSQLCommand != null) && (Line.mTookenReqSQLCommand.sequenceField != null)) {
									PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);
									long StartCheckToken=System.currentTimeMillis();
									while (((System.currentTimeMillis() - StartCheckToken) < mPrintStatusTimeout) && (PrintToken <= 0)) {
										PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);
										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
										}
									}
									long durration;
									durration = System.currentTimeMillis() - StartCheckToken;
									LogD(Tag, "Token waiting time: " + durration + "ms");
									if (PrintToken == 0)
										return 0;
								}
							}
						}
					}
				}
				catch (Exception ex) {
					LogD(Tag,"Extra waiting for token: "+ex.getMessage());
				}

				try {
					boolean PrintLinePrintLogo=false; // Logo nur bei bestimmten Bon-Typen
					if ((Data.mType == 0) ||
							(Data.mType == 13) ||
							(Data.mType == 1) ||
							(Data.mType == 12)) {
						PrintLinePrintLogo = true;
					}

					if (PrintLinePrintLogo) {
						String GlobalPicturePath = VariantHelper.getExternalPath(getApplicationContext()) + File.separator + "micropos";
						if (new File(GlobalPicturePath + File.separator + "logo.png").exists()) {
							mEpsPrinter.printPictureByRelativePath(GlobalPicturePath + File.separator + "logo.png", 200, 200);
						}
					}
					// Breaking out of this block keeps Ret at 0 but still reaches the close below.
					PrintLines:
					{
						for (EpsTMPrintLine Line : Data.mEpsTMPrintLine) {
							if (Line.mFeedLine != null) {
								// Prints exactly one newline, whatever mFeedLine holds.
								int Lines = 1;
								for (int cLines = 0; cLines < Lines; cLines++)
									mEpsPrinter.printString("\n");
							}
							if (Line.mLineText!=null) {
								if (Line.mTextAlign!=null) {
									// Alignment, bold and size are never reset, so they carry over
									// to later lines. Values outside the cases leave the previous
									// setting.
									switch (Line.mTextAlign) {
										case 0:
											mEpsPrinter.setAlignment(0);
											break;
										case 1:
											mEpsPrinter.setAlignment(1);
											break;
										case 2:
											mEpsPrinter.setAlignment(2);
											break;
									}
								}

								if (Line.mTextBold!=null) {
									mEpsPrinter.setBold(Line.mTextBold);
								}

								if (Line.mTextSize!=null) {
									switch (Line.mTextSize.width) {
										case 1:
											mEpsPrinter.setFontwidthZoomIn(1);
											break;
										case 2:
											mEpsPrinter.setFontwidthZoomIn(2);
											break;
										case 3:
											mEpsPrinter.setFontwidthZoomIn(3);
											break;
										// Widths 4 to 8 are clamped to zoom 4.
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
											mEpsPrinter.setFontwidthZoomIn(4);
											break;
									}

									switch (Line.mTextSize.height) {
										case 1:
											mEpsPrinter.setFontHeightZoomIn(1);
											break;
										case 2:
											mEpsPrinter.setFontHeightZoomIn(2);
											break;
										case 3:
											mEpsPrinter.setFontHeightZoomIn(3);
											break;
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
											mEpsPrinter.setFontHeightZoomIn(4);
											break;
									}

								}

								if (Line.mTookenReqSQLCommand != null) {
									if (mSqlListener == null) {
										// Ohne SQL Listener abbrechen, Drucker wird trotzdem geschlossen
										Ret = 0;
										break PrintLines;
									}

									// A token command without sequenceField prints nothing of the
									// line text.
									if (Line.mTookenReqSQLCommand.sequenceField != null) {
										PrintToken = mSqlListener.SQLQueryLong(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.sequenceField, Line.mTookenReqSQLCommand.id);

										// A token of 0 is printed only for type 8 jobs.
										if ((PrintToken != 0) || ((PrintToken == 0) && (Data.mType == 8))) {
											LogD(Tag, "Token Request, Table: " + Line.mTookenReqSQLCommand.table + ", ID: " + Line.mTookenReqSQLCommand.id + ", Token: " + PrintToken);
											mEpsPrinter.printString(Line.mLineText + " " + PrintToken);
										} else {
											// Das Token wurde nicht vergeben
											Cursor Cur = mSqlListener.SQLQuery(Line.mTookenReqSQLCommand.table, BaseColumns._ID, String.valueOf(Line.mTookenReqSQLCommand.id));
											if (Cur.getCount() > 0) {
												return 0;
											}
											return 2; // Bon wird verworfen
										}
									}
									if (Data.mRksvEnabled) {
										if ((Line.mTookenReqSQLCommand.hashField != null)) {
											byte[] InfoBlob = mSqlListener.SQLQueryBlob(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.hashField, Line.mTookenReqSQLCommand.id);
											// With dontWaitForSignature set, the blob is read once
											// but nothing from it is printed.
											if (Line.mTookenReqSQLCommand.dontWaitForSignature==false) {
												long StartInfoRegisterWaiting = System.currentTimeMillis();
												int cnt = 0;
												while ((System.currentTimeMillis() < (StartInfoRegisterWaiting + mRKSVPrintConnectTimeout)) && (InfoBlob == null)) {
													InfoBlob = mSqlListener.SQLQueryBlob(Line.mTookenReqSQLCommand.table, Line.mTookenReqSQLCommand.hashField, Line.mTookenReqSQLCommand.id);
													try {
														Thread.sleep(50);
														cnt++;
													} catch (InterruptedException e) {
													}
												}

												long durration = System.currentTimeMillis() - StartInfoRegisterWaiting;
												LogD(Tag, "RKSV waiting time: " + durration + "ms");

												if (InfoBlob != null) {
													RKSVDepData data = (RKSVDepData) Support.deserializearray(InfoBlob);

													// A non-zero status prints the notice and still goes
													// on to print the certificate number or the QR code.
													if (data.mStatus != 0)
														mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");

													if (Line.mTookenReqSQLCommand.useCertNumber) {
														if (data.mCertNumber != null)
															mEpsPrinter.printString(data.mCertNumber);
													} else {
														try {
															// The QR size is 4 plus mRKSVQRCodeSize, with 2
															// mapped to 3. So 0 gives 4, 1 gives 5, and both 2
															// and 3 give 7.
															mEpsPrinter.printQR(RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(data.mSignedJWSCompactRep), 4 + (mRKSVQRCodeSize == 2 ? 3 : mRKSVQRCodeSize));
														} catch (Exception ex) {
															// Bei einem Fehler sagen wir, dass er ausgefallen ist
															mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
															AppLog.logError(null, ex);
														}
													}
													LogD("PrintService", "RKSV cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);

												} else {
													mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
													LogD("PrintService", "RKSV Timeout, cnt: " + cnt + ", timeout: " + mRKSVPrintConnectTimeout);
												}
											}
										}
									}

								} else {
									mEpsPrinter.printString(Line.mLineText);
								}

								if (Line.mSymbolData!=null)
								{
									try {
										mEpsPrinter.printQR(Line.mSymbolData, 4+(mRKSVQRCodeSize==2?3:mRKSVQRCodeSize));
									}
									catch (Exception ex) {
										// Bei einem Fehler sagen wir, dass er ausgefallen ist
										mEpsPrinter.printString("Sicherheitseinrichtung ausgefallen");
										AppLog.logError(null, ex);
									}
								}
								if (Line.mBarcodeData!=null) {
									CBarcode Barcode=getBarcodeData(Tag,Line.mBarcodeData);

									if (Barcode!=null) {
										// Every barcode goes out as CODABAR, whatever its mType.
										mEpsPrinter.printCODABAR(Barcode.mData);
									}
								}
								if (Line.mPictureData!=null) {
									mEpsPrinter.printPicture(Line.mPictureData.mData,Line.mPictureData.mWidth,Line.mPictureData.mHeigh);
								}

							}
							// PrintToken may still hold the value from an earlier line.
							if (PrintToken!=0) {
								LogD(Tag,"PRINT LINE: "+Line.mLineText+" "+PrintToken+"\n");
							}
							else
							{
								LogD(Tag,"PRINT LINE: "+Line.mLineText);
							}
						}
						Ret = 1;
					}
				} catch (Exception ex) {
					LogD(Tag, "PRINT PROCESS, Printer Exception: "+ex.getMessage());
					// Unlike the break above, this return skips the close and the final log.
					return 0;
				}
			} // If Printer Error

			try {
				LogD(Tag,"PRINTER CLOSE");
				mEpsPrinter.close();
			} catch (Exception ex) {
				LogD(Tag,"PRINTER CLOSE ERROR: "+ex.getMessage());
			}
			long durration=System.currentTimeMillis()-start;
			Timing=", Durration: "+durration;

			switch (Ret) {
				case 0:
					LogD(Tag, "Printer STATUS ERROR, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					break;
				case 1:
					LogD(Tag, "Printer STATUS OK, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					sendNotification(TrnRekIdx,Data.mType,PrintToken);
					break;
				case 2:
					LogD(Tag, "Printer STATUS DISCARD, Bon Type: "+Data.mType+Timing+"ms, ret: "+Ret);
					break;
			}

			return Ret;
		}


	}
	
}
