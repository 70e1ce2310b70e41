package com.velralor.shareddb.printer;

import app.log.DeviceHelper;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.tse.TSEPrintReturn;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import printcodes.EscPosCodes;
import printer.PrinterController;

public class PrintService extends Service
{
	private Context	mCtx;
	private int mPrintConnectTimeout;
	private int mPrintStatusTimeout;
	private Map<String, Object> mPrinter;
	private int mRKSVQRCodeSize;
	
	private DispatcherSQLCommandListener mSqlListener;
	/**
	 * Used as the wait for the RKSV signature, not as a printer connect timeout.
	 */
	private int mRKSVPrintConnectTimeout = 3000;

	/**
	 * Each task owns its own BXPrintHandler. Controllers created by this task deliver their
	 * callbacks to it.
	 */
	public class PrintTask extends AsyncTask<String, Void, Void>
	{
		private BXPrintHandler bxPrintHandler;

		public class CBarcode
		{
			public CBarcode(int type, String data, String name)
			{
				mType = type;
				mData = data;
				mName = name;
			}

			public int mType;
			public String mData;
			public String mName;
		}
		
		public PrintTask()
		{
			super();
			bxPrintHandler = new BXPrintHandler(false);
		}

		/**
		 * Returns 0 on error, 1 when printed and 2 when discarded. Only 1 sends a notification,
		 * carrying the last token seen. A null printData returns 0.
		 */
		private int BXPrint(PrintData printData, long jobID)
		{
			PrinterController printerCtrl = null;
			final String tag = "PrintService("+jobID+")";
			long time = 0;;
			long tokenID = 0;
			int ret = 0;
			if(printData == null)
				return(0);

			time = System.currentTimeMillis();
			
			LogD(tag, "Printer on: "+printData.mPrinterName+", Adress: "+ printData.mIpAddr+", printServiceConnectTimeout: "+mPrintConnectTimeout+", printServiceStatusTimeout: "+mPrintStatusTimeout);

			// Mode 3 only logs the lines and reports success without connecting or sending a
			// notification.
			if (printData.mConnectionMode == 3)
			{
				// DUMMY Printer
				LogD(tag, "DUMMY PRINT");
				Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
				while(itrPrintLine.hasNext())
				{
					EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
					LogD(tag, "DUMMY PRINT LINE: " + epsTMPrintLine.mLineText);
				}
				return (1);
			}
			else
			{
				// With no lines there is nothing to print. This counts as success, but no
				// notification is sent.
				if (printData.mEpsTMPrintLine == null)
				{
					LogD(tag, "Lines are Null");
					return (1);
				}
				// One controller is kept per address and reused by later jobs. A new one is bound
				// to this task's handler looper.
				if (!mPrinter.containsKey(printData.mIpAddr))
				{
					mPrinter.put(printData.mIpAddr, new PrinterController(mCtx, bxPrintHandler, bxPrintHandler.getLooper()));
				}
				printerCtrl = null;
				printerCtrl = (PrinterController) mPrinter.get(printData.mIpAddr);
				if (printerCtrl == null)
				{
					printerCtrl = new PrinterController(mCtx, bxPrintHandler, bxPrintHandler.getLooper());
					mPrinter.put(printData.mIpAddr, printerCtrl);
					LogD(tag, "REMEMBER PRINTER 2");
				}
			}				
			// Cleared before connecting so the wait below only sees a connect made by this
			// attempt.
			bxPrintHandler.setConnectStatus(false);
			switch (printData.mConnectionMode)
			{
			case 0:
			{
				LogD(tag, "PRINTER CONNECT TCP");
				// A zero timeout is replaced with the default, and the field keeps that value for
				// later jobs.
				if (mPrintConnectTimeout == 0)
				{
					LogD(tag, "Wrong printServiceConnectTimeout >= To Default");
					mPrintConnectTimeout = 15000; 
				}
				printerCtrl.connectNetwork(printData.mIpAddr, mPrintConnectTimeout);
				break;
			}
			case 1:
			{
				LogD(tag, "PRINTER CONNECT USB");
				UsbManager manager = (UsbManager) PrintService.this.getSystemService(Context.USB_SERVICE);
				HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				while (deviceIterator.hasNext())
				{
					UsbDevice device = deviceIterator.next();
					// For USB, mIpAddr holds the device name. Only the first match is connected.
					if (device.getDeviceName().equals(printData.mIpAddr))
					{
						LogD(tag, "PRINTER CONNECT USB -> Device found");
						printerCtrl.connectUsb(device);
						break;
					}
				}
				break;
			}
			case 2:
				{
				LogD(tag, "PRINTER CONNECT BT");
				printerCtrl.connectBluetooth(printData.mIpAddr);
				break;
				}
			default:
				break;
			}

			// Same rule as the connect timeout: 0 becomes 30000 and stays that way.
			if (mPrintStatusTimeout == 0)
			{
				LogD(tag, "Wrong printStatusTimeout >= To Default");
				mPrintStatusTimeout = 30000;
			}
			long startWaitTime = System.currentTimeMillis();
			// Polls every 50 ms. With the 30000 ms default that is up to about 600 polls. If no
			// connect call was made (unknown mode, or no matching USB device), this waits out the
			// full timeout and ends in a connect error.
			while(!bxPrintHandler.getConnectStatus() && (System.currentTimeMillis() - startWaitTime < mPrintStatusTimeout)) {
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
				}
			}

			if(bxPrintHandler.getConnectStatus() == true)
			{
				// Wait until every requested token has been assigned
				if(printData.mControl == true &&
				   printData.mType != 8) {
					try {
						Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
						while (itrPrintLine.hasNext())
						{
							EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
							if(epsTMPrintLine.mTookenReqSQLCommand != null &&
							   epsTMPrintLine.mTookenReqSQLCommand.sequenceField !=	null) {
								tokenID = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);

								startWaitTime = System.currentTimeMillis();
								// Waits while the token is 0 or negative. Only exactly 0 aborts
								// afterwards, so a negative value still goes on to print. An
								// exception here is only logged, and printing goes on.
								while(tokenID <= 0 && System.currentTimeMillis() - startWaitTime < mPrintStatusTimeout) {
									
									tokenID = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);
									
									try {
										Thread.sleep(50);
									}
									catch (InterruptedException e) {
									}
								}
								LogD(tag, "Token waiting time: "+((System.currentTimeMillis()) - startWaitTime)+"ms");
	
								if(tokenID == 0)
									return(0);
							}
						}
					}
					catch (Exception e)
					{
						LogD(tag, "Extra waiting for token: " + e);
					}
				}
				try
				{
					printerCtrl.feedPaper();
					if(printData.mLogoKey1 != 0)
					{
						printerCtrl.setDensity(printData.mLogoKey1);
					}
					
					// Only these receipt types get a logo. Files are tried in order (logo.jpg,
					// logo.png, logo_octobox.jpg, logo_demo.jpg), and the first one that exists is
					// printed. If none exists, no logo is printed.
					if (printData.mType == 0 ||
						printData.mType == 13 ||
						printData.mType == 1 ||
						printData.mType == 12) {
						String filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo.jpg";
						String path = null; 
							
						if(new File(filename).exists() == true) {
							path = filename;
						}
						else {
							filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo.png";
								
							if(new File(filename).exists() == true) {
								path = filename;
							}
							else {
								filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo_octobox.jpg";
								
								if(new File(filename).exists() == true) {
									path = filename;
								}
								else {
									filename = VariantHelper.getExternalPath(getApplicationContext())+File.separator+"micropos"+File.separator+"logo_demo.jpg";
									
									if(new File(filename).exists() == true) {
										path = filename;
									}
									else {
										path = null;
									}
								}
							}
						}
						
						if(path != null)
							printerCtrl.printBitmapFile(path);
					}

					// Set before the line loop. Any exception inside it turns the result into 0.
					ret = 1;
					Iterator<EpsTMPrintLine> itrPrintLine = printData.mEpsTMPrintLine.iterator();
					while (itrPrintLine.hasNext())
					{
						byte b[] = null;
						int align = 0;

						EpsTMPrintLine epsTMPrintLine = itrPrintLine.next();
						if(epsTMPrintLine.mFeedLine != null) {
							// Buffer sized exactly to mFeedLine, one LINE_FEED per requested line.
							ByteBuffer bb = ByteBuffer.allocate(epsTMPrintLine.mFeedLine.intValue());
							for(int x = 0; x < epsTMPrintLine.mFeedLine.intValue(); x++)
								bb.put(EscPosCodes.LINE_FEED);
							printerCtrl.service.write(bb.array(), false);
						}
						if(epsTMPrintLine.mLineText != null) {
							int ul = 0;
							int sz = 0;
							align = 0;
							boolean bold = false;

							if(epsTMPrintLine.mFont != null) {
								switch (epsTMPrintLine.mFont) {
								case 1:
									ul = 1;
									break;
								case 2:
									ul = 2;
									break;
								case 0:
								default:
									break;
								}
							}
							if(epsTMPrintLine.mTextAlign != null) {
								switch (epsTMPrintLine.mTextAlign) {
								case 1:
									align = 1;
									break;
								case 2:
									align = 2;
									break;
								case 0:
								default:
									break;
								}
							}
							if(epsTMPrintLine.mTextBold != null) {
								bold = epsTMPrintLine.mTextBold.booleanValue();
							}
							
							if(bold == true)
								ul |= 0x10; //Bold Flag

							if(epsTMPrintLine.mTextSize != null) {
								 switch (epsTMPrintLine.mTextSize.width) {
								 case 2:
									 // Width n (2..8) goes in the high nibble as (n-1)<<4 and
									 // height n in the low nibble as n-1. For example, width 2 and
									 // height 3 give 0x12. A value of 1 or one out of range gives
									 // 0.
									 sz = 1 << 4;
									 break;
								 case 3:
									 sz = 2 << 4;
									 break;
								 case 4:
									 sz = 3 << 4;
									 break;
								 case 5:
									 sz = 4 << 4;
									 break;
								 case 6:
									 sz = 5 << 4;
									 break;
								 case 7:
									 sz = 6 << 4;
									 break;
								 case 8:
									 sz = 7 << 4;
									 break;
								 case 1:
								 default:
									 sz = 0;
									 break;
								 }
								switch(epsTMPrintLine.mTextSize.height) {
								case 2:
									 sz |= 1;
									 break;
								 case 3:
									 sz |= 2;
									 break;
								 case 4:
									 sz |= 3;
									 break;
								 case 5:
									 sz |= 4;
									 break;
								 case 6:
									 sz |= 5;
									 break;
								 case 7:
									 sz |= 6;
									 break;
								 case 8:
									 sz |= 7;
									 break;
								 case 1:
								 default:
									 break;
								}
							}
							
							// A line with a token request prints its text only together with the
							// token. If sequenceField is null, the line text itself is not
							// printed.
							if(epsTMPrintLine.mTookenReqSQLCommand != null) {
								// Without a listener no token can be read, so the job is marked
								// failed and the remaining lines are skipped.
								if(mSqlListener == null) {
									ret = 0;
									break;
								}

								if(epsTMPrintLine.mTookenReqSQLCommand.sequenceField !=	null) {
									long token = mSqlListener.SQLQueryLong(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.sequenceField, epsTMPrintLine.mTookenReqSQLCommand.id);
								
									// No token: error while the row still exists, discard otherwise
									if(token == 0) {
										// Token 0 on a non-type-8 job checks whether the row still
										// exists: if it does, the job fails with 0 so it can be
										// retried; if it is gone, the job is discarded with 2.
										// Type 8 skips this check and prints the line with token
										// 0.
										if(token != 0 || printData.mType != 8) {
											Cursor c = mSqlListener.SQLQuery(epsTMPrintLine.mTookenReqSQLCommand.table, "_id", String.valueOf(epsTMPrintLine.mTookenReqSQLCommand.id));
											if(c.getCount() > 0) {
												return (0);
											}
											return (2);
										}
									}
								
									LogD(tag, "Token Request, Table: "+epsTMPrintLine.mTookenReqSQLCommand.table+", ID: "+epsTMPrintLine.mTookenReqSQLCommand.id+", Token: "+token);

									printerCtrl.printStyledText(epsTMPrintLine.mLineText+" "+token+"\n", align, ul, sz);
									tokenID = token;
								}

								if(epsTMPrintLine.mTookenReqSQLCommand.hashField != null) {
									//Wait for RKSV
							 		if(printData.mRksvEnabled == true) {
										byte[] rksv_signature = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.hashField, epsTMPrintLine.mTookenReqSQLCommand.id);

										if(epsTMPrintLine.mTookenReqSQLCommand.dontWaitForSignature == false) {
											startWaitTime = System.currentTimeMillis();
											int sqlCnt;
											// Polls the signature blob every 50 ms for up to
											// mRKSVPrintConnectTimeout. With the 3000 ms default,
											// sqlCnt ends near 60.
											for (sqlCnt=0;(System.currentTimeMillis()) - startWaitTime < mRKSVPrintConnectTimeout && rksv_signature == null;) {
												rksv_signature = mSqlListener.SQLQueryBlob(epsTMPrintLine.mTookenReqSQLCommand.table, epsTMPrintLine.mTookenReqSQLCommand.hashField, epsTMPrintLine.mTookenReqSQLCommand.id);
												try {
													Thread.sleep(50);
													sqlCnt++;
												} catch (InterruptedException e) {
												}
											}
											LogD(tag, "RKSV waiting time: "+ ((System.currentTimeMillis()) - startWaitTime)+"ms");
											if (rksv_signature != null) {
												RKSVDepData depData = (RKSVDepData) Support.deserializearray(rksv_signature);
												// A non-zero status prints the failure notice, but
												// the certificate number or QR code below is still
												// printed.
												if (depData.mStatus != 0) {
													// Drucke einen Ausfall
													printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
												}
												// When useCertNumber is set, the certificate number
												// is printed as text instead of the QR code.
												if (epsTMPrintLine.mTookenReqSQLCommand.useCertNumber == true) {
													if (depData.mCertNumber != null) {
														String strCertNumString = depData.mCertNumber + "\n";
														printerCtrl.printStyledText(strCertNumString, align, ul, sz);
													}
												}
												else {									
													try {
														String systemCodeString = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(depData.mSignedJWSCompactRep);
														printerCtrl.printBarcode(mRKSVQRCodeSize + 1 + 2, systemCodeString);
													} catch (Exception e) {
														printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
														DeviceHelper.logException(e);
													}
												}
												LogD("PrintService", "RKSV cnt: "+sqlCnt+", timeout: "+mRKSVPrintConnectTimeout);
											}
											else {
												printerCtrl.printStyledText("Sicherheitseinrichtung ausgefallen\n", align, ul, sz);
												LogD("PrintService", "RKSV Timeout, cnt: "+sqlCnt+", timeout: "+mRKSVPrintConnectTimeout);
											}
										}
							 		}
							 		else if (printData.mTSEEnabled == true) {
							 			TSEPrintReturn tseRet = null;
						 	    		tseRet = getTSESignature(tag, epsTMPrintLine, epsTMPrintLine.mMaxCharacters, epsTMPrintLine.mQRCode);
						 	    		b = ByteBuffer.allocate(1).put(EscPosCodes.LINE_FEED).array();
						 	            printerCtrl.service.write(b, false);
						 	            // A QR code takes precedence. The text lines are printed
						 	            // only when there is no QR code.
						 	            if(tseRet.mQRCode != null) {
						 	            	printerCtrl.printBarcode(4, tseRet.mQRCode);
						 	            }
						 	            else {
											Iterator<String> itrTSEPrint = tseRet.mLines.iterator();
								 			while (itrTSEPrint.hasNext())
								 			{
								 				String strCertNumString = itrTSEPrint.next() + "\n";
						
								 				printerCtrl.printStyledText(strCertNumString, align, ul, sz);
								 			}
						 	            }
							 		}
								}
							}
							else {
								printerCtrl.printStyledText(epsTMPrintLine.mLineText + "\n", align, ul, sz);
							}

							// Symbol data is printed only for RKSV or TSE jobs. Barcode errors are
							// logged without failing the job.
							if(epsTMPrintLine.mSymbolData != null) {
								try {
									if(printData.mRksvEnabled == true) {
										printerCtrl.printBarcode(mRKSVQRCodeSize + 1 + 2, epsTMPrintLine.mSymbolData);
									}
									else if (printData.mTSEEnabled == true) {
										//Barcode
										printerCtrl.printBarcode(4, epsTMPrintLine.mSymbolData);
									}
								}
								catch (Exception e) {
									DeviceHelper.logException(e);
								}
							}

							if(epsTMPrintLine.mBarcodeData != null) {
								CBarcode cb = getBarcodeData(tag, epsTMPrintLine.mBarcodeData);

								// Only the data text of the barcode is printed.
								if(cb != null) {
									printerCtrl.printText(cb.mData);
								}
							}
						}
						
						if(epsTMPrintLine.mDrawer != null) {
							switch (epsTMPrintLine.mDrawer) {
							// Values 1 and 3 send the same pulse, and so do 2 and 4.
							case 1:
								printerCtrl.service.pulse(0x20, 0);
								break;
							case 2:
								printerCtrl.service.pulse(0x20, 1);
								break;
							case 3:
								printerCtrl.service.pulse(0x20, 0);
								break;
							case 4:
								printerCtrl.service.pulse(0x20, 1);
								break;
							default:
								break;
							}
						}
						
						if(epsTMPrintLine.mCut != null) {
							printerCtrl.sendInit();
						}

						// tokenID carries over from earlier lines, so later lines are logged with
						// the last token read.
						if(tokenID != 0)
							LogD(tag, "PRINT LINE: "+epsTMPrintLine.mLineText+" "+tokenID+"\n");
						else
							LogD(tag, "PRINT LINE: "+epsTMPrintLine.mLineText);
					}
				}
				catch (Exception e)
				{
					LogD(tag, "PRINT PROCESS, Printer Exception: " + e);
					return (0);
				}
					
				
			}
			else
			{
				ret = 0;
				LogD(tag, "PRINT CONNECT ERROR");
			}
			try
			{
				LogD(tag, "PRINT DISCONNECT");
				printerCtrl.disconnect();
				// Reset so the next job's connect wait starts from false.
				bxPrintHandler.setConnectStatus(false);
			}
			catch (Exception e)
			{
				LogD(tag, "PRINT DISCONNECT ERROR: " + e);
			}
			long stopTime = System.currentTimeMillis();
			if (ret == 0)
			{
				LogD(tag, "Printer STATUS ERROR, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
			}
			else if (ret == 1)
			{
				LogD(tag, "Printer STATUS OK, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
				sendNotification(jobID, printData.mType, tokenID);
			}
			else if (ret == 2)
			{
				LogD(tag, "Printer STATUS DISCARD, Bon Type: "+printData.mType+", Durration: "+(stopTime-time)+"ms, ret: "+ret);
			}
			
			return (ret);
		}
	}
}
