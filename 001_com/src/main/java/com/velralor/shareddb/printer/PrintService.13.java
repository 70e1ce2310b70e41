package com.velralor.shareddb.printer;

import app.log.DeviceHelper;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.common.print.api.UsbThermalPrinter;
import com.common.print.error.TelpoException;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.support.Support;
import java.io.File;

public class PrintService extends Service {

	private DispatcherSQLCommandListener mSqlListener;
	private Context mCtx;

	private int mPrintConnectTimeout;
	private int mPrintStatusTimeout;
	private int mRKSVPrintConnectTimeout = 3000;

	public class PrintTask extends AsyncTask<String, Void, Void> {

		// Returns 1 when the bon was printed, 0 on error and 2 when it was discarded.
		private int TelpoPrint(PrintData data, long startTime) {
			String tag = "PrintService(" + startTime + ")";

			if (data != null) {

				long pt = System.currentTimeMillis();
				LogD(tag, "Printer on: " + data.mPrinterName + ", Adress: "
						+ data.mIpAddr + ", printServiceConnectTimeout: "
						+ mPrintConnectTimeout + ", printServiceStatusTimeout: "
						+ mPrintStatusTimeout);
				// Connection mode 3 only logs each line's text and reports success without opening
				// the printer.
				if (data.mConnectionMode == 3) {
					LogD(tag, "DUMMY PRINT");
					for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
						Logger2.w(new StringBuilder("DUMMY PRINT LINE: "), line.mLineText,
								PrintService.this, tag);
					}
					return 1;
				}
				if (data.mEpsTMPrintLine == null) {
					LogD(tag, "Lines are Null");
					return 1;
				}
				UsbThermalPrinter printer = new UsbThermalPrinter(mCtx);
				// A status timeout of 0 is replaced in the field itself, so this task and every
				// later one wait 30000 ms.
				if (mPrintStatusTimeout == 0) {
					LogD(tag, "Wrong printStatusTimeout >= To Default");
					mPrintStatusTimeout = 30000;
				}

				try {
					LogD(tag, "Printer open");
					printer.start(0);
				} catch (Exception e) {
					DeviceHelper.logException(e);
					try {
						printer.stop();
						LogD(tag, "Printer open failure = stop");
					} catch (Exception e1) {
						DeviceHelper.logException(e1);
					}
					return 0;
				}

				// Wait until the printer reports ready or the status timeout elapses.
				long st = System.currentTimeMillis();
				while (true) {
					try {
						if (printer.checkStatus() != 0) {
							// The status is polled every 50 ms. When the timeout elapses or
							// checkStatus throws, printing goes ahead anyway.
							if (System.currentTimeMillis() - st >= mPrintStatusTimeout)
								break;

							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						} else
							break;
					} catch (TelpoException e) {
						DeviceHelper.logException(e);
						break;
					}
				}
				try {
					printer.setTextSize(20);
				} catch (TelpoException e) {
					DeviceHelper.logException(e);
				}
				long token = 0;
				try {
					// Controlled bons wait for every requested sequence token to be assigned.
					if (data.mControl && data.mType != 8) {
						for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
							if (line.mTookenReqSQLCommand != null
									&& line.mTookenReqSQLCommand.sequenceField != null) {
								token = mSqlListener.SQLQueryLong(
										line.mTookenReqSQLCommand.table,
										line.mTookenReqSQLCommand.sequenceField,
										line.mTookenReqSQLCommand.id);
								st = System.currentTimeMillis();
								while ((System.currentTimeMillis() < st
										+ mPrintStatusTimeout)
										&& (token <= 0)) {
									token = mSqlListener
											.SQLQueryLong(
													line.mTookenReqSQLCommand.table,
													line.mTookenReqSQLCommand.sequenceField,
													line.mTookenReqSQLCommand.id);
									try {
										Thread.sleep(50);
									} catch (InterruptedException e) {
									}
								}

								LogD(tag,
										"Token waiting time: "
												+ (System.currentTimeMillis() - st)
												+ "ms");

								// Only a token of exactly 0 aborts here. A negative value after
								// the timeout falls through to printing.
								if (token == 0)
									return 0;
							}
						}
					}
				} catch (Exception e) {
					// A failure while waiting for tokens is only logged, and printing continues.
					LogD(tag, "Extra waiting for token: " + e.getMessage());
				}
				int ret = 1;
				try {
					if (data.mType == 0
							|| data.mType == 13
							|| data.mType == 1
							|| data.mType == 12) {
						String dir = VariantHelper.getExternalPath(getApplicationContext())
								+ File.separator + "micropos";
						Bitmap bt = null;
						// The first logo file that exists wins, in this order: logo.jpg, logo.png,
						// logo_octobox.jpg, logo_demo.jpg. If that file fails to decode, no logo
						// is printed and later candidates are not tried.
						if ((new File(dir + File.separator + "logo.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Equal source and target density stops BitmapFactory from rescaling
							// on decode; scaleImage does the sizing.
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo.jpg", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo.png")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo.png", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo_octobox.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo_octobox.jpg", options);
							if (b != null) {
								bt = b;
							}
						} else if ((new File(dir + File.separator + "logo_demo.jpg")).exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTargetDensity = 160;
							options.inDensity = 160;
							Bitmap b = BitmapFactory.decodeFile(
									dir + File.separator + "logo_demo.jpg", options);
							if (b != null) {
								bt = b;
							}
						}
						if (bt != null) {
							try {
								printer.printLogo(scaleImage(bt), true);
							} catch (Exception e) {
								LogD(tag, "IMAGE PRINT");
							}
						}
					}

					for (EpsTMPrintLine line : data.mEpsTMPrintLine) {
						if (line.mFeedLine != null && line.mFeedLine > 0) {
							printer.walkPaper(line.mFeedLine);
						}
						// A line with null text still gets its paper feed, but its symbol and
						// picture data are skipped too.
						if (line.mLineText != null) {
							if (line.mTextAlign != null) {
								switch (line.mTextAlign) {
								case 0:
									printer.setAlgin(0);
									break;
								case 1:
									printer.setAlgin(1);
									break;
								case 2:
									printer.setAlgin(2);
									break;
								}
							}
							if (line.mTextBold != null) {
								printer.setBold(line.mTextBold);
							}
							if (line.mTextSize != null) {
								// Enlargement is capped at 2 in each direction, and the cap is
								// written back into the line object.
								if(line.mTextSize.width > 2){
									line.mTextSize.width = 2;
								}
								if(line.mTextSize.height > 2){
									line.mTextSize.height = 2;
								}
								printer.enlargeFontSize(line.mTextSize.width,
										line.mTextSize.height);
							}

							if (line.mTookenReqSQLCommand != null) {
								if (mSqlListener != null) {
									if (line.mTookenReqSQLCommand.sequenceField != null) {
										token = mSqlListener
												.SQLQueryLong(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.sequenceField,
														line.mTookenReqSQLCommand.id);

										// This reduces to token == 0 && mType != 8. A type 8 bon
										// with a zero token prints the text followed by " 0".
										if (token == 0
												&& (token != 0 || data.mType != 8)) {
											// No token: error if the row still exists, otherwise the bon is discarded.
											if (mSqlListener.SQLQuery(
													line.mTookenReqSQLCommand.table,
													"_id",
													String.valueOf(line.mTookenReqSQLCommand.id))
													.getCount() > 0) {
												try {
													LogD(tag, "PRINTER CLOSE");
													printer.stop();
												} catch (Exception e) {
													LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
												}
												return 0;
											}
											try {
												LogD(tag, "PRINTER CLOSE");
												printer.stop();
											} catch (Exception e) {
												LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
											}
											return 2;
										}
										LogD(tag,
												"Token Request, Table: "
														+ line.mTookenReqSQLCommand.table
														+ ", ID: "
														+ line.mTookenReqSQLCommand.id
														+ ", Token: "
														+ token);
										printer.addString(line.mLineText
												+ " " + token);
										printer.printString();
									}
									// The signature is printed only when the bon waits for it.
									// With dontWaitForSignature set, the blob is read and nothing
									// is printed for it.
									if ((data.mRksvEnabled)
											&& (line.mTookenReqSQLCommand.hashField != null)) {
										byte[] bb = mSqlListener
												.SQLQueryBlob(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.hashField,
														line.mTookenReqSQLCommand.id);
										if (!line.mTookenReqSQLCommand.dontWaitForSignature) {
											st = System.currentTimeMillis();
											int k = 0;
											// This polls every 50 ms for up to
											// mRKSVPrintConnectTimeout (3000 ms by default). k
											// counts the sleeps for the log.
											while (
												   (System.currentTimeMillis() < st+mRKSVPrintConnectTimeout) &&
												   (bb==null)) {
												bb = mSqlListener.SQLQueryBlob(
														line.mTookenReqSQLCommand.table,
														line.mTookenReqSQLCommand.hashField,
														line.mTookenReqSQLCommand.id);
												try {
													Thread.sleep(50);
													k++;
												} catch (InterruptedException ex) {
												}
											}

											LogD(tag, "RKSV waiting time: "
													+ (System.currentTimeMillis() - st)
													+ "ms");
											if (bb != null) {
												RKSVDepData depData = (RKSVDepData) Support
														.deserializearray(bb);

												// A non-zero status prints the failure notice before
												// the certificate number or QR code.
												if(depData.mStatus != 0){
													printer.addString("Sicherheitseinrichtung ausgefallen");
													printer.printString();
												}

												if (line.mTookenReqSQLCommand.useCertNumber) {
													if (depData.mCertNumber != null) {
														printer.addString(depData.mCertNumber);
														printer.printString();
													}
												} else {
													try {
														TelpoPrintQRCode(
																printer,
																RKSVUtils
																		.getQRCodeRepresentationFromJWSCompactRepresentation(depData.mSignedJWSCompactRep));
													} catch (Exception e) {
														printer.addString("Sicherheitseinrichtung ausgefallen");
														printer.printString();

														DeviceHelper.logException(e);
													}
												}
												LogD("PrintService",
														"RKSV cnt: " + k
																+ ", timeout: "
																+ mRKSVPrintConnectTimeout);
											}else{
												printer.addString("Sicherheitseinrichtung ausgefallen");
												printer.printString();

												LogD("PrintService",
														"RKSV Timeout, cnt: " + k
																+ ", timeout: "
																+ mRKSVPrintConnectTimeout);

											}
										}
									}
								} else {
									// A token request without an SQL listener stops the remaining
									// lines. The bon is still fed and closed and returns 0 without
									// notification.
									ret = 0;
									break;
								}
							} else {
								// An empty text prints as a single blank feed.
								if (line.mLineText.length() > 0) {
									printer.addString(line.mLineText);
									printer.printString();
								} else {
									printer.walkPaper(1);
								}
							}
							if (line.mSymbolData != null) {
								try {
									TelpoPrintQRCode(printer,line.mSymbolData);
								} catch (Exception e) {
									printer.addString("Sicherheitseinrichtung ausgefallen");
									printer.printString();

									DeviceHelper.logException(e);
								}
							}
							if (line.mPictureData != null) {
								printer.printLogo(
										scaleImage(line.mPictureData.mData, line.mPictureData.mWidth, line.mPictureData.mHeigh),
										true);
							}
						}
						// token is not reset per line. Later lines log the last token read, and
						// that value is passed to sendNotification.
						if (token != 0) {
							LogD(tag, "PRINT LINE: " + line.mLineText + " "
									+ token + "\n");
						} else {
							LogD(tag, "PRINT LINE: " + line.mLineText);
						}
					}
				} catch (Exception e) {
					// Any exception while printing lines closes the printer and returns 0. The
					// final feed and the notification are skipped.
					DeviceHelper.logException(e);
					LogD(tag, "PRINT PROCESS, Printer Exception");
					try {
						LogD(tag, "PRINTER CLOSE");
						printer.stop();
					} catch (Exception e1) {
						LogD(tag, "PRINTER CLOSE ERROR: " + e1.getMessage());
					}
					return 0;
				}
				try {
					LogD(tag, "PRINTER FLUSH");
					// Feeds 14 lines so the last printed line clears the tear-off edge before the
					// printer is stopped.
					printer.walkPaper(14);
					printer.printString();

				} catch (Exception e) {
					LogD(tag, "PRINTER FLUSH ERROR: " + e.getMessage());
				}
				try {
					LogD(tag, "PRINTER CLOSE");
					printer.stop();
				} catch (Exception e) {
					LogD(tag, "PRINTER CLOSE ERROR: " + e.getMessage());
				}
				long et = System.currentTimeMillis();
				if (ret == 0) {
					LogD(tag, "Printer STATUS ERROR, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
				} else if (ret == 1) {
					LogD(tag, "Printer STATUS OK, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
					// Only a successful print (ret 1) sends a notification.
					sendNotification(startTime, data.mType, token);
				} else if (ret == 2) {
					LogD(tag, "Printer STATUS DISCARD, Bon Type: " + data.mType
							+ ", Durration: " + (et - pt) + "ms, ret: " + ret);
				}
				return ret;

			}
			// Null print data counts as an error.
			return 0;
		}
	}

}
