package com.velralor.shareddb.printer;

import app.log.AppLog;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import com.velralor.shareddb.VariantHelper;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.printer.apwlibrary.PDFWriter;
import com.velralor.shareddb.printer.sunmi.SunmiPrintHelper;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrintService extends Service 
{
	private Context mCtx;
	
	private DispatcherSQLCommandListener mSqlListener;
	private AtomicBoolean mRun = new AtomicBoolean(false);

	public class PrintTask extends AsyncTask<String, Void, Void>
	{
		private AtomicBoolean running = new AtomicBoolean(true);

		private void setAlignment(ByteBuffer baos, int align)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'a');
			switch (align)
			{
			case 1: // Ausgabesteuerung in der Mitte
				baos.put((byte) 1);
				break;

			case 2:
				baos.put((byte) 2);
				break;

			default:
				baos.put((byte) 0);
				break;
			}
		}

		private void setFont(ByteBuffer baos, boolean b)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'M');
			if (b)
			{
				baos.put((byte) 1);
			}
			else
			{
				baos.put((byte) 0);
			}
		}

		private void setBold(ByteBuffer baos, boolean b)
		{
			baos.put((byte) 0x1b);
			baos.put((byte) 'E');
			if (b)
			{
				baos.put((byte) 1);
			}
			else
			{
				baos.put((byte) 0);
			}
		}

		private void setCharacterSize(ByteBuffer baos, int w, int h)
		{
			baos.put((byte) 0x1d);
			baos.put((byte) '!');
			baos.put((byte) (((byte) ((0xf0 & ((byte) (((w - 1) << 4)&0xff))))
					+ (byte) (h - 1))));
		}

		private void put(ByteBuffer buffer, byte[] data, int offset, int len)
		{
			ensureCapacity(buffer, len);
			buffer.put(data, offset, len);
		}

		
		private void sunmiLogoPrint(String jobPrinterIp, SunmiPrintHelper sunmiHelper)
		{
			Bitmap bitmap = null;
			String path = VariantHelper.getExternalPath(PrintService.this.getApplicationContext()) + File.separator + "micropos";
						
			if(new File(path + File.separator +  "logo.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo.jpg", options);
			}
			else if(new File(path + File.separator +  "logo.png").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo.png", options);
			}
			else if(new File(path + File.separator +  "logo_octobox.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo_octobox.jpg", options);
			}
			else if(new File(path + File.separator +  "logo_demo.jpg").exists())
			{
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inTargetDensity = 160; 
			  options.inDensity = 160; 
			  bitmap = BitmapFactory.decodeFile(path + File.separator + "logo_demo.jpg", options);
			}

			try 
			{
			  sunmiHelper.setAlign(1); // center
			  
			  if(bitmap != null)
			  {
				  sunmiHelper.sendRawData(printBitmap(PrintService.this.scaleImage(bitmap), 0));
			  }
			}
			catch (Exception e) 
			{
				AppLog.logException(null, e);
			}		
		}
		
		// skaliert auf 384 Pixel Breite, Seitenverhältnis aus width/height
		private Bitmap scaleImage(Bitmap bm, int width, int height)
		{
			int newWidth = 384;
			int newHeight = height * newWidth / width;
			
			return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
		}

		private static final double R2Y = 0.299;
		private static final double G2Y = 0.587;
		private static final double B2Y = 0.114;

		private byte RGB2Gray(int r, int g, int b)
		{
			int Y = (int) (R2Y * r + G2Y * g + B2Y * b);
			if (Y < 200)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}

		public class CBitmap
		{
			public Bitmap mBmp;
			public int mH;
			
			public CBitmap(Bitmap bmp, int h)
			{
				mBmp = bmp;
				mH = h;
			}
		}
		
		public CBitmap getBarcodeBitmap1(String t, int requestedWidth, int barcodeHeight) 
		{
			if (t == null || t.isEmpty()) {
			    throw new IllegalArgumentException("contents must not be empty");
			}
			EnumMap<C1.d, Object> hints = new EnumMap<>(C1.d.class);
			hints.put(C1.d.CHARACTER_SET, "UTF-8");
			hints.put(C1.d.MARGIN, 0); // keep small

			// Code 128, ein Modul pro Pixel, 80 Pixel hoch
			Q1.c writer = new Q1.c();
			I1.b_2 matrix = writer.e(t, C1.a_2.CODE_128, 1, 80, hints);
			
			int barcodeWidth = matrix.a;
			int natibe_barcode_width = 2;
			
			int width = 20 + (natibe_barcode_width * barcodeWidth) + 20; // pixels
			
		    int height = Math.max(80, 1);
		    
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    
		    // init white background
		    int[] pixels = new int[width];
		    for (int x = 0; x < width; x++)
		        pixels[x] = Color.WHITE;
            for (int y = 0; y < height; y++) 
	           bitmap.setPixels(pixels, 0, width, 0, y, width, 1);
            
            for (int x = 0; x < barcodeWidth; x++) 
            {
                if (matrix.b(x, 0)) 
                {
                    int startX = 20 + x*natibe_barcode_width; // dein XPos im Bitmap
		
                    // Linie der Breite natibe_barcode_width (2 Pixel) zeichnen
                    for (int lx = 0; lx < natibe_barcode_width; lx++)
                    {
                        for (int y = 0; y < height; y++) 
                        {
                            bitmap.setPixel(startX+lx, y, Color.BLACK);
                        }
                    }
                }
            }
		    CBitmap cbmp = new CBitmap(bitmap, barcodeHeight);
		    
			return cbmp;
		}
		
        public class CBarcode
        {
        	public int mType;
        	public String mData;
        	public String mName;

        	public CBarcode(int type, String data, String name)
        	{
        		mType = type;
        		mData = data;
        		mName = name;
        	}
        }
		
        public int PDFPrintBarCode(String data, PDFWriter pdf, int h, int max_h, int zeilenhoehe) 
		{
			try
			{
				CBitmap barcode = getBarcodeBitmap2(data, 200, 30);
	
	            int hh = barcode.mH + h + max_h;
	            if((max_h*2 + hh) > zeilenhoehe)
	            {
        		    pdf.newPage();                                                  	// neue Seite beginnen
                    h = 0;
	            }
	            
				pdf.addImage(max_h, zeilenhoehe-max_h-h-barcode.mH, barcode.mBmp);	// nach BC neue Zeile
				return h + 25 + max_h;
			}
			catch(Exception ex)
			{
				
			}
			
			return -1;
		}		
			
		
		public String[] split(String str, int length)
		{
		    List<String> parts = new ArrayList<>();
		    int len = str.length();
		    for (int i=0; i<len; i+=length)
		    {
		        parts.add(str.substring(i, Math.min(len, i + length)));
		    }

		    return parts.toArray(new String[parts.size()]);
		}

		public void printQRImini(ByteBuffer baos, String text) 
		{
			int storeLen = text.length() + 3;
			byte store_pL = (byte) (storeLen % 256);
			byte store_pH = (byte) (storeLen / 256);

			// GS ( k pL pH cn fn m: QR-Daten im Symbolspeicher ablegen
			// Länge = pL + pH x 256
			byte[] storeQR = {
					29,
					40,
					107,
					store_pL, store_pH, 49, 80, 48
			}; // 48 m=0; 49 m=1; 67 m=C; 80 m=P

			baos.put(new byte[]{});
			baos.put(new byte[]{});
			baos.put(new byte[]{});
			baos.put(storeQR);
			baos.put(text.getBytes());
			baos.put(new byte[]{});
		}

		public void quitTask()
		{
			running.set(false);
			this.cancel(true);			
		}
		
		@Override
		public Void doInBackground(String... alias)
		{
			final String filter = alias[0];
			LogD("PrintService", "doInBackground(), filter: " + filter);
			
			OrderUpService service = null;
		    if(mCtx != null)
		    {   
		    	service = ServiceSupporter.getinstance(mCtx).mBoundService;
		    	if(service != null)
		    	{
		    		ServerDispatcher serverDispatcher = service.getServerDispatcher(); 
		    	    ClientDispatcher clientDispatcher = service.getClientDispatcher();
		    	    
		    	    if(serverDispatcher != null)
		    	    {
		    	        mSqlListener = serverDispatcher.sqllistener;
		    	    }
		    	    else if(clientDispatcher != null)
		    	    {
		    	      mSqlListener = clientDispatcher.sqllistener;
		    	    }
		    	}
		    }			
			
			while(running.get())
			{
			  Cursor printData = getQueue(filter);
			  
			  if(printData != null)
			  {
			    int count = printData.getCount();
	            if(count > 0)
	            {
	                LogD("PrintService", "Printer Queue abarbeiten. Aufträge: "+count);
	                
	                if(printData.moveToFirst())
	                {
	                  String ipaddr;
	                  do
	                  {
				        byte[] data_bytes = printData.getBlob(1);
				        final long jobID = printData.getLong(0);
				        final int jobPrio = printData.getInt(2);
				        ipaddr = printData.getString(3);

						int retb = 0;
						
				        PrintData d = (PrintData) Support.deserializearray(data_bytes);
				        if(d != null)
				        {
				          d.mIpAddr = ipaddr;
				          
				          Logger2.w(new StringBuilder("Auftrags ID: ").append(jobID).append(" Prio: ").append(jobPrio),
				        		  " starten...", PrintService.this, "PrintService");
				          switch (d.mPrinterType)
				          {
				          // für alle Epson außer ESC/POS
				          case 0:
							if (d.mType == 7) {
								retb = EpsTMDisplay(d, jobID);
								break;
							}
							// lange Ausdrucke in Teile zu je 70 Zeilen aufteilen
							if ((d.mType != 5)
									&& (d.mEpsTMPrintLine != null)
									&& (d.mEpsTMPrintLine.size() > 70)) {
								final int pieces = d.mEpsTMPrintLine.size()
										/ 70;
								LogD("PrintService", "Split print, pieces: "
										+ pieces);

								for (int i = 0; i <= pieces; i++) {
									PrintData part_d = new PrintData(d);
									int split_from = (i * 70);
									int split_to = split_from
											+ 70;

									if (split_to > d.mEpsTMPrintLine.size())
										split_to = d.mEpsTMPrintLine.size();

									LogD("PrintService", "Split print, i: "
										+ i + ", from: " + split_from
										+ "" + split_to);

									List<EpsTMPrintLine> part = d.mEpsTMPrintLine
											.subList(split_from, split_to);
									part_d.mEpsTMPrintLine = new ArrayList<>();
									part_d.mEpsTMPrintLine.addAll(part);
									retb = EpsTMPrint(part_d, jobID);

									if (retb != 1)
										break;
								}
							} else
								retb = EpsTMPrint(d, jobID);
							break;
				
				          // für epson fiskalisierungsdrucker
				          case 1:
								retb = EpsFPPrint(d);
				        	  break;
				        	  
				          // für PDF Drucker
						  case 2:
								retb = PDFPrint(d, jobID);
				        	  break;
				        	  
				          // für ESC/POS
						  case 3:
				              if(d.mConnectionMode == 2)
				              {
				            	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				            	  {	            	  
				                    retb = ESCPOSPrint(d, jobID);
				            	  }
				            	  else
				            	  {
				            		retb = BXPrint(d, jobID);
				            	  }
				              }
				              else
				              {
				            	retb = BXPrint(d, jobID);
				              }
				              break;
				              
				          case 4:
				        	  if(d.mConnectionMode == 7)
				        	  {
				        		  retb = HTMLPrint(d, jobID);
				        		  break;
				        	  }
				        	  
				        	  int splitLine = 70;
				        	  if(d.mPrinterName.contains(""))
				        		  splitLine = 30;
	 				          
	 				          if((d.mType != 5)
	 				            	&& (d.mEpsTMPrintLine != null)
									&& (d.mEpsTMPrintLine.size() > splitLine)) 
	 				          {	 				        	  
	 				        	int pieces = d.mEpsTMPrintLine.size() / splitLine;
								LogD("PrintService", "Split print, pieces: " + pieces + ", Line Nr: " + d.mEpsTMPrintLine.size());
							
								for (int i = 0; i <= pieces; i++) 
								{
									PrintData part_d = new PrintData(d);
									int split_from = (i * splitLine);
									int split_to = split_from + splitLine;

									if (split_to > d.mEpsTMPrintLine.size())
										split_to = d.mEpsTMPrintLine.size();

									LogD("PrintService", "Split print, i: " + i + ", from: " + split_from + "" + split_to);

									List<EpsTMPrintLine> part = d.mEpsTMPrintLine.subList(split_from, split_to);
									part_d.mEpsTMPrintLine = new ArrayList<>();
									part_d.mEpsTMPrintLine.addAll(part);
									retb = ESCPOSPrint(part_d, jobID);

									if (retb != 1)
										break;
								}								
							}
							else
							{
								retb = ESCPOSPrint(d, jobID);
							}
							break;
	
				          case 6:
				        	retb = DatecsPrint(d, jobID);
				            break;
				            
				          case 5:
				        	retb = PT7003Print(d, jobID);
				            break;
				            
				          case 7:
				        	retb = TelpoPrint(d, jobID);
				            break;

				          case 8:
				        	retb = SunmiPrint(d, jobID);
				              break;

				          case 9:
				        	retb = CiontekPrint(d, jobID);
				            break;
				          }

						if (retb == 0) { // ausgabe nicht erfolgreich
							Logger2.w(new StringBuilder("Auftrags ID: ").append(jobID)
									.append(" Versuche: (").append(jobPrio),
									"/1500) hatte Fehler! => nach hinten reihen",
									PrintService.this, "PrintService");
							moveBackPrinterEntry(jobID);

							LogD("PrintService", "Warten...");
							for (int i = 0; i < 8; i++) {
								if (!mRun.get()) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException ex) {

									}
								}
							}

							mRun.set(false);
						} else if (retb == 2) { // falscher token
							Logger2.w(new StringBuilder("Auftrags ID: ")
									.append(jobID).append(" Prio: ").append(jobPrio),
									" Token ERROR! => löschen", PrintService.this,
									"PrintService");
							removePrinterEntry(jobID);
							mRun.set(true);
						} else { // ausgabe erfolgreich
							Logger2.w(new StringBuilder("Auftrags ID: ")
									.append(jobID).append(" Prio: ").append(jobPrio),
									" erfolgreich abgearbeitet! => löschen",
									PrintService.this, "PrintService");
							removePrinterEntry(jobID);
							mRun.set(true);
						}

						try {
							ServiceSupporter
									.getinstance(mCtx).mBoundService.mPrintState
									.put(ipaddr, printData.getCount());
						} catch (Exception ex) {
				        	
						}
			          }
			          else
			          {	  
			              Logger2.w(new StringBuilder("Auftrags ID: ").append(jobID).append(" Prio: ").append(jobPrio),
			            		  " Daten waren fehlerhaft! => löschen", PrintService.this, "PrintService");

			            removePrinterEntry(jobID);
			          }
			          
			          printData.requery();					  
		          } while(printData.moveToNext());
		          
		          try
		          {
                      OrderUpService boundService = ServiceSupporter.getinstance(mCtx).mBoundService;
		              if(ipaddr != null && ipaddr.length() > 0)
		            	  boundService.mPrintState.put(ipaddr, printData.getCount());
		          }
		          catch(Exception ex)
		          {
		        	
		          }
	            }
	          }
	          else
	    	  {
	    		LogD("PrintService", "Printer Queue total fertig abgearbeitet = Task beenden");
	    		
	            quitTask();
	    	  }
	          printData.close();
			   } 
			   else
			   {
				 LogD("PrintService", "Cursor = null");
				
				 quitTask();
			   }
			  }
			
			return null;
		}
	}
}
