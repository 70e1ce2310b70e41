/*
 * Performs one SNTP exchange with a host over UDP and stores three results: the network time, the
 * elapsed-realtime reading it corresponds to, and the round-trip time. requestTime resolves the
 * host on its own thread so the lookup is bounded by the socket timeout. It then sends a 48-byte
 * client request stamped with the local wall clock and computes offset and delay from four
 * timestamps. The getters return values from the last successful call. The private helpers convert
 * between milliseconds since 1970 and the 64-bit big-endian seconds-and-fraction format counted
 * from 1900.
 */
package com.velralor.pos.billing.util;

import android.os.SystemClock;

import com.velralor.loggerlib.FileLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SntpClient
{
    private static final String TAG = "SntpClient";
    
    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    private static final int NTP_PACKET_SIZE = 48;

    private static final int REFERENCE_TIME_OFFSET = 16;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    private long mNtpTime;
    private long mNtpTimeReference;
    private long mRoundTripTime;
    
    /**
     * 70 years of 365 days plus 17 leap days is 25,567 days, or 2,208,988,800 seconds.
     */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    
    /**
     * If the lookup fails, inetAddr stays null. get and set are synchronized so that a value
     * written on the resolver thread is visible to the caller.
     */
    public class DNSResolver implements Runnable {

        private String domain;
        private InetAddress inetAddr;
     
        public DNSResolver(String domain) {
          this.domain = domain;
        }
     
        public void run() {
          InetAddress addr;
          try {
            addr = InetAddress.getByName(domain);
            set(addr);
          } catch (UnknownHostException e) {}
        }
     
        public synchronized void set(InetAddress inetAddr) {
          this.inetAddr = inetAddr;
        }
     
        public synchronized InetAddress get() {
          return inetAddr;
        }
       
    }
    
    public boolean requestTime(String host, int timeout)
    {
        DatagramSocket socket = null;
        
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            DNSResolver dnsRes = new DNSResolver(host);
            Thread t = new Thread(dnsRes);
            t.start();
            // join waits at most timeout milliseconds. If the lookup has failed or has not
            // finished by then, address stays null.
            t.join(timeout);
            InetAddress address = dnsRes.get();
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Mode 3 goes in the low three bits and version 3 in bits 3 to 5, giving 3 | 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTicks = System.currentTimeMillis();
            // The wall clock and elapsed realtime are read together. The reply time is then
            // derived from elapsed realtime, so a wall-clock change during the exchange does not
            // skew it.
            long requestTime = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request buffer. receive blocks for at most the socket
            // timeout and then throws, which ends in the catch and returns false.
            socket.receive(response);

            long responseTime = SystemClock.elapsedRealtime();
            long responseTicks = requestTicks + (responseTime - requestTime);
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // With originate 1000, receive 1600, transmit 1610 and reply 1100, the round trip is
            // 100 - 10 = 90 and the offset is (600 + 510) / 2 = 555, so mNtpTime becomes 1655.
            long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;

            mNtpTime = responseTicks + clockOffset;
            mNtpTimeReference = responseTime;
            mRoundTripTime = roundTripTime;
        } catch (Exception e) {
            FileLogger.d(TAG, "request time failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return true;
    }
    
    public long getNtpTime() {
        return mNtpTime;
    }
    
    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }
    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    private long read32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset+1];
        byte b2 = buffer[offset+2];
        byte b3 = buffer[offset+3];        

        // convert signed bytes to unsigned values
        long i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
        long i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
        long i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
        long i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);

        // The four bytes are combined big-endian into an unsigned 32-bit value held in a long.
        return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + (long)i3;
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset+4);
        
        // The fraction counts 1/2^32 of a second. For example, 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        
        seconds += OFFSET_1900_TO_1970;
        
        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);
        
        // Milliseconds scale to a 32-bit fraction. For example, 250 ms gives 0x40000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        
        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        
        // low order bits should be random data
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }
}
