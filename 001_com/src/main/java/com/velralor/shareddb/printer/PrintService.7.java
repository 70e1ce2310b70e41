package com.velralor.shareddb.printer;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import app.log.AppLog;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.linedisplay.LineDisplay;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrintService extends Service {

    // SERVICE MODE ---------------------------------------------------------------------------------------------
    private     boolean mPrintFastConnectMode       = false;
    private     int     mPrintStatusTimeout         = 0;
    private     int     mPrintConnectTimeout        = 0;
    // SERVICE MODE ---------------------------------------------------------------------------------------------

    private   Map<String, LineDisplay>    mLineDisplay;

    private Context mCtx;

    //////////////////////////////////////////////////////////
    // D I S P L A Y ////////////////// T A S K //////////////
    //////////////////////////////////////////////////////////
    public class PrintTask extends AsyncTask<String, Void, Void> {
        private AtomicBoolean mDisplayBusy          = new AtomicBoolean(false);
        /**
         * Every path returns 1, including failures; errors are only logged, so callers cannot tell
         * success from failure by the result.
         */
        private int EpsTMDisplay(PrintData aPrintData, long aTime)
        {
            // The caller's time value tags every log line of this call so they can be grouped.
            String lPrefix = "PrintService(" + aTime + ")";
            long lTimeStart = System.currentTimeMillis();
            PrintService.this.LogD(lPrefix, "Display on: "+aPrintData.mPrinterName + ", Adress: "+ aPrintData.mIpAddr
                    +", printServiceConnectTimeout: "+mPrintConnectTimeout
                    +", printServiceStatusTimeout: "+mPrintStatusTimeout);
            // Connection mode 3 is a dummy display that only logs its lines
            if(aPrintData.mConnectionMode == 3)
            {
                PrintService.this.LogD(lPrefix, "DUMMY DISPLAY");
                for(EpsTMDisplayLine lDisplayLine: aPrintData.mEpsTMDisplayLine)
                {
                    Logger2.appendAndLog(new StringBuilder("DUMMY DISPLAY LINE: "), lDisplayLine.mLineText, PrintService.this, lPrefix);
                }
                // Returns before any LineDisplay is created or looked up.
                return 1;
            }

            LineDisplay lEpsDisplay = null;
            try {
                // Always overwritten, so any display name passed in is ignored.
                aPrintData.mDisplayName = "DM-D30";
                // Without fast connect mode, a new LineDisplay replaces any cached one on each
                // call. With it, the display cached for this address is reused across calls.
                if ((mPrintFastConnectMode == false) || !mLineDisplay.containsKey(aPrintData.mIpAddr)) {
                    mLineDisplay.put(aPrintData.mIpAddr, new LineDisplay(getDisplayName(aPrintData.mDisplayName), mCtx));
                }
                lEpsDisplay = mLineDisplay.get(aPrintData.mIpAddr);
                // Covers a map entry that is present but holds null, which containsKey alone does
                // not catch.
                if (lEpsDisplay == null) {
                    lEpsDisplay = new LineDisplay(getDisplayName(aPrintData.mDisplayName), mCtx);
                    mLineDisplay.put(aPrintData.mIpAddr, lEpsDisplay);
                }
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("DISPLAY, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e)
            {
                PrintService.this.LogD(lPrefix, "DISPLAY, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            // The listener is attached before anything is queued or sent, and detached again only
            // on the full success path.
            lEpsDisplay.setReceiveEventListener(mDisplayReceiveListener);
            try {
                lEpsDisplay.addInitialize();
                for(EpsTMDisplayLine lDisplayLine: aPrintData.mEpsTMDisplayLine)
                {
                    // A cursor position is sent as its own command only for a line without text.
                    // With text, the position goes into addText or addReverseText instead.
                    if((lDisplayLine.mCursorPos != null) && (lDisplayLine.mLineText == null))
                        {
                            lEpsDisplay.addSetCursorPosition(lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                        }
                    if (lDisplayLine.mMoveCursorPos != null) lEpsDisplay.addMoveCursorPosition(lDisplayLine.mMoveCursorPos);
                    if (lDisplayLine.mCursorType != null) lEpsDisplay.addSetCursorType(lDisplayLine.mCursorType);
                    if (lDisplayLine.mBlink != null) lEpsDisplay.addSetBlink(lDisplayLine.mBlink);
                    if (lDisplayLine.mBrightness != null) lEpsDisplay.addSetBrightness(lDisplayLine.mBrightness);

                    if(lDisplayLine.mShowClock == true){
                        lEpsDisplay.addShowClock();
                    }

                    if(lDisplayLine.mLineText != null)
                    {
                        if(lDisplayLine.mCursorPos != null)
                        {
                            if(lDisplayLine.mReverseText)
                                lEpsDisplay.addReverseText(lDisplayLine.mLineText, lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                            else
                                lEpsDisplay.addText(lDisplayLine.mLineText, lDisplayLine.mCursorPos.x, lDisplayLine.mCursorPos.y);
                        }
                        else
                        {
                            if(lDisplayLine.mReverseText)
                                lEpsDisplay.addReverseText(lDisplayLine.mLineText);
                            else
                                lEpsDisplay.addText(lDisplayLine.mLineText);
                        }
                    }
                }
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("BUFFERING PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e)
            {
                PrintService.this.LogD(lPrefix, "BUFFERING PROCESS, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            String lConnectType = "";
            // Modes other than 0 to 2 leave the type empty, so the target becomes ":" followed by
            // the address.
            switch(aPrintData.mConnectionMode)
            {
                case 0:
                    lConnectType = "TCP";
                    break;
                case 1:
                    lConnectType = "USB";
                    break;
                case 2:
                    lConnectType = "BT";
                    break;
            }
            boolean lConnected = false;
            if(mPrintFastConnectMode)
            {
                try {
                    PrintService.this.LogD(lPrefix, "FAST CONNECT MODE");
                    PrintService.this.LogD(lPrefix, "GET STATUS");

                    // A connection value of 1 counts as already connected and skips connect. Any
                    // exception here falls through to a new connect.
                    if (lEpsDisplay.getStatus().getConnection() == 1) {
                        PrintService.this.LogD(lPrefix, "JUST CONNECTED");
                        lConnected = true;
                    } else {
                        PrintService.this.LogD(lPrefix, "NOT CONNECTED");
                    }
                }
                catch (Exception ee) {
                    // A failed status check falls through to a new connection
                }
            }
            if(!lConnected)
            {
                try {     /* Check connection */
                    PrintService.this.LogD(lPrefix, "CONNECT DISPLAY");
                    // Only zero is replaced. The 15000 ms default is stored in the field, so later
                    // calls keep it without logging again.
                    if(mPrintConnectTimeout == 0)
                    {
                        PrintService.this.LogD(lPrefix, "Wrong printServiceConnectTimeout >= To Default");
                        mPrintConnectTimeout = 15000;
                    }
                    lEpsDisplay.connect(lConnectType+":"+aPrintData.mIpAddr, mPrintConnectTimeout);
                }
                catch (Epos2Exception e) {
                    Logger2.appendAndLog(new StringBuilder("CONNECT PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                    return 1;
                }
                catch (Exception e) {
                    PrintService.this.LogD(lPrefix, "CONNECT PROCESS, Display Exception!");
                    AppLog.logException(null,e);
                    return 1;
                }
            }

            try {                      // Send data to display
                PrintService.this.LogD(lPrefix, "SEND DATA");
                lEpsDisplay.sendData();
                // Set only after sendData succeeds; a failed send returns before the wait below.
                mDisplayBusy.set(true);
            }
            catch (Epos2Exception e) {
                Logger2.appendAndLog(new StringBuilder("SEND DATA PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                return 1;
            }
            catch (Exception e) {
                PrintService.this.LogD(lPrefix, "SEND DATA PROCESS, Display Exception!");
                AppLog.logException(null,e);
                return 1;
            }

            // Zero becomes a 30000 ms default, kept in the field like the connect timeout.
            if(mPrintStatusTimeout == 0)
            {
                PrintService.this.LogD(lPrefix, "Wrong printStatusTimeout >= To Default");
                mPrintStatusTimeout = 30000;
            }

            // Polls every 20 ms until another thread clears mDisplayBusy or the timeout passes. An
            // interrupt is swallowed and polling continues. Reaching the timeout is not treated as
            // an error.
            long lWaitTimeStart = System.currentTimeMillis();
            while(true)
            {
                if(mDisplayBusy.get() == false)
                {
                    break;
                }
                if((System.currentTimeMillis() - lWaitTimeStart) >= mPrintStatusTimeout)
                {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                }
            }
            // Reset so the next call on this task starts with the flag cleared, even after a
            // timeout.
            mDisplayBusy.set(false);

            // In fast connect mode the connection and the cached display stay open for reuse.
            // Otherwise the display is disconnected and dropped from the map.
            if(mPrintFastConnectMode == false)
            {
                try {                      // Disconnect from display
                    PrintService.this.LogD(lPrefix, "DISCONNECT");
                    lEpsDisplay.disconnect();
                    mLineDisplay.remove(aPrintData.mIpAddr);
                }
                catch (Epos2Exception e) {
                    Logger2.appendAndLog(new StringBuilder("DISCONNECT PROCESS, Display Epos2Exception, Printer ErrorStatus: "), getEposExceptionText(e.getErrorStatus()), PrintService.this, lPrefix);
                    // Returning here skips clearing the command buffer and detaching the listener.
                    return 1;
                }
                catch (Exception e) {
                    PrintService.this.LogD(lPrefix, "DISCONNECT PROCESS, Display Exception!");
                    AppLog.logException(null,e);
                    return 1;
                }
            }

            // Clears the queued commands so the next call on a reused display starts with an empty
            // buffer.
            lEpsDisplay.clearCommandBuffer();
            lEpsDisplay.setReceiveEventListener(null);

            boolean lFastConnectMode = mPrintFastConnectMode;
            long lTimeEnd = System.currentTimeMillis();
            PrintService.this.LogD(lPrefix, "Display STATUS OK, Durration: "+String.valueOf(lTimeEnd-lTimeStart)+"ms, ret: 1");
            return 1;
        }
    }
    //////////////////////////////////////////////////////////
    // D I S P L A Y ////////////////// T A S K ///////////////////////////////
    //////////////////////////////////////////////////////////

}
