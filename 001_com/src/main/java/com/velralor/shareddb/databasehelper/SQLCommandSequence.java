/*
 * Groups an ordered list of SQLCommands with a serialized argument, content URIs, a transaction
 * time, print data and fiscal data, and packs it all into one byte array and back. toarray first
 * sizes every part, then writes them as length-prefixed blocks in the order argument, URI list,
 * commands, time, print data, fiscal data; arraytoCommandSequence reads them in the same order.
 * Each command is encoded on its own through SQLCommandCodec. Both directions catch every
 * exception, log it and return null.
 */
package com.velralor.shareddb.databasehelper;

import app.log.AppLog;

import android.net.Uri;

import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.fiscal.rksv.RKSVDataContainer;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.AllowedClassesObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class SQLCommandSequence implements Cloneable {
	private static final String TAG = "SQLCommandSequence";

	/**
	 * Kept in insertion order; addcommand appends and getcommand reads by index.
	 */
	protected LinkedList<SQLCommand> commands;
	public Object m_arg0;
	public ArrayList<Uri> m_ContentUri;
	public long m_transaction_time;
	public ArrayList<PrintData> m_DirectPrintData;
	public FiscalData m_FiscalData;

	/**
	 * Transaction time, print data and fiscal data keep their defaults of 0 and null.
	 */
	public SQLCommandSequence() {
		commands = new LinkedList<SQLCommand>();
		m_arg0 = null;
		m_ContentUri = null;
	}

	public static SQLCommandSequence arraytoCommandSequence(byte[] array) {
		SQLCommandSequence cs = new SQLCommandSequence();

		try{
			ByteBuffer   bb  = ByteBuffer.wrap(array);	// allocate byte-buffer for deserialization
			int          len;							// for temp. stored of sizes, etc
			byte[]       data;
			int          sz;

			bb.position(0);
			// arg_size
			len = bb.getInt();
			if (len != 0) {
				data = new byte[len];
				bb.get(data);
				ByteArrayInputStream byteInt = new ByteArrayInputStream(data);
				// Decoded with a stream built with SQLArgs, long[] and ArrayList as its class
				// list; a length of 0 leaves m_arg0 null.
				ObjectInputStream inObjectStream = new AllowedClassesObjectInputStream(byteInt, SQLArgs.class, long[].class, ArrayList.class);
				cs.m_arg0 = inObjectStream.readObject();
			} // end of deserialization of arg0
			// Content-Uri sz
			len = bb.getInt();
			// A count of 0 sets m_ContentUri to null, so an empty list written by toarray comes
			// back as null rather than as an empty list.
			if (len != 0) {
				cs.m_ContentUri = new ArrayList<Uri>();
				for (int ii = 0; ii < len; ++ii) {
					sz = bb.getInt();
					// A URI of length 0 is added as a null entry, which keeps list positions equal
					// to the writer's.
					if (sz > 0) {
						data = new byte[sz];
						bb.get(data);
						String temp = new String(data);
						cs.m_ContentUri.add(Uri.parse(temp));
					}
					else {
						cs.m_ContentUri.add(null);
					}
				}
			}
			else {
				cs.m_ContentUri = null;
			}
			// commands
			sz = bb.getInt();
			for (int ii = 0; ii < sz; ++ii) {
				// Each command is an int length followed by that many codec bytes; for example,
				// two commands of 40 and 52 bytes take 4+40+4+52 bytes after the count.
				byte[] cmdBytes = new byte[bb.getInt()];
				bb.get(cmdBytes);
				cs.addcommand(SQLCommandCodec.bytearraytocommand(cmdBytes));
			}

			// set transaction time
			cs.m_transaction_time = bb.getLong();

			// get print data
			len = bb.getInt();
			if (len != 0) {
				data = new byte[len];
				bb.get(data);
				ByteArrayInputStream byteInt = new ByteArrayInputStream(data);
				ObjectInputStream inObjectStream = new AllowedClassesObjectInputStream(byteInt, PrintData.SERIALIZED_CLASSES);
				cs.m_DirectPrintData = (ArrayList<PrintData>) inObjectStream.readObject();
			} // end of deserialization of print data

			// get fiscal data
			len = bb.getInt();
			if (len != 0) {
				data = new byte[len];
				bb.get(data);
				ByteArrayInputStream byteInt = new ByteArrayInputStream(data);
				ObjectInputStream inObjectStream = new AllowedClassesObjectInputStream(byteInt, FiscalData.SERIALIZED_CLASSES);
				Object oFisclData = inObjectStream.readObject();
				// If the decoded object is not a FiscalData, it is cast to a list and wrapped in
				// an RKSVDataContainer of type typeRKSV; any other type throws here, and the outer
				// catch returns null.
				try {
					cs.m_FiscalData = (FiscalData) oFisclData;
				} catch (ClassCastException cce) {
					//For backward-compability:
					ArrayList oRKSV = (ArrayList) oFisclData;
					cs.m_FiscalData = new RKSVDataContainer(FiscalData.FiscalType.typeRKSV, oRKSV);
				}
			} // end of deserialization of fiscal-data
		} catch (Exception ex) {
			// Any failure, such as a truncated array raising BufferUnderflowException, gives null
			// instead of a partly filled sequence.
			AppLog.warn(TAG, "ERROR");
			AppLog.logException(null, ex);
			return null;
		}

		return cs;
	}

	public int addcommand(SQLCommand cmd) {
		commands.addLast(cmd);
		// Returns the count after appending, so the first command added returns 1.
		return commands.size();
	}

	public Object clone() {
		Object o = null;

		try {
			// Object.clone copies the fields only, so the clone shares the commands list, URI list
			// and data objects with the original; adding a command to one shows in both.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			AppLog.logException(null, e);
		}
		return o;
	}

	public SQLCommand getcommand(int ii) {
		// LinkedList walks to the index; an index outside 0 to size()-1 throws
		// IndexOutOfBoundsException.
		return commands.get(ii);
	}

	public int size() {
		return commands.size();
	}

	public byte[] toarray() {
		ByteBuffer    bb;
		try{
			byte[]        argBytes;
			byte[]        printBytes;
			byte[]        fiscalBytes;
			int           sz;
			ByteArrayOutputStream byteObjOut;
			ObjectOutputStream    outObjectStream;
			ArrayList<byte[]>     alistContentUri;
			/************** argument zero serialization **************/
			if (m_arg0 != null) {
				// serialize
				byteObjOut = new ByteArrayOutputStream();
				outObjectStream = new ObjectOutputStream(byteObjOut);	// create stream for conversion
				outObjectStream.writeObject(m_arg0);
				argBytes = byteObjOut.toByteArray();
				// sz grows through each part before the buffer is allocated, and every block costs
				// a 4-byte length prefix plus its bytes.
				sz = argBytes.length;									// compute needed size
				sz = sz + 4;
			}
			else {
				argBytes = null;
				sz = 0;
				sz = sz + 4;
			}
			/************** argument zero serialization **************/

			/************* Content-Uri array ***************/
			if (m_ContentUri != null) {
				alistContentUri  = new ArrayList<byte[]>();
				for(Uri aUri:m_ContentUri) {
					// Each URI costs 4 bytes for its length plus its string bytes; a null URI
					// costs only those 4 bytes and is written as length 0.
					sz+=4;
					if (aUri != null) {
						byte[] bTemp = (aUri.toString()).getBytes();
						alistContentUri.add(bTemp);
						sz += bTemp.length;
					}
					else {
						alistContentUri.add(null);
					}
				}
			}
			else {
				alistContentUri = null;
			}
			/************* Content-Uri array **************/
			int kk;
			// Reserves the int that holds the command count.
			sz = sz+4;

			kk = commands.size();
			byte[][] b = null;
			// b stays null when there are no commands; the loops below then do nothing, so it is
			// never read.
			if (kk != 0) {
				b  = new byte[kk][];
			}
			for (int ii = 0; ii < kk; ++ii) {
				sz = sz+4;
				b[ii] = SQLCommandCodec.commandtobytearray(commands.get(ii));
				sz = sz+ b[ii].length;
			}

			// transaction_time
			sz += 12;

			// DirectPrintData
			if (m_DirectPrintData != null) {
				// serialize
				byteObjOut = new ByteArrayOutputStream();
				outObjectStream = new ObjectOutputStream(byteObjOut);	// create stream for conversion
				outObjectStream.writeObject(m_DirectPrintData);
				printBytes = byteObjOut.toByteArray();
				sz = sz + printBytes.length;							// compute needed size
			} // end of serialization of print-data
			else {
				printBytes = null;
			}
			sz += 4;

			// FiscalData
			if (m_FiscalData != null) {
				// serialize
				byteObjOut = new ByteArrayOutputStream();
				outObjectStream = new ObjectOutputStream(byteObjOut);	// create stream for conversion
				outObjectStream.writeObject(m_FiscalData);
				fiscalBytes = byteObjOut.toByteArray();
				sz = sz + fiscalBytes.length;							// compute needed size
			} // end of serialization of fiscal-data
			else {
				fiscalBytes = null;
			}
			sz += 4;

			// Allocated from sz; the puts below must follow the same order as the sizing above, or
			// a put overflows the buffer and the method returns null.
			bb = ByteBuffer.allocate(sz);							//  allocate buffer
			bb.position(0);

			/************** argument zero serialization **************/
			if (m_arg0 == null) {
				bb.putInt(0);
			}
			else {
				bb.putInt(argBytes.length);
				bb.put(argBytes);
			}
			/************** argument zero serialization **************/

			/************* Content-Uri array ***************/
			if (m_ContentUri == null) {
				bb.putInt(0);
			}
			else {
				bb.putInt(alistContentUri.size());
				for(byte[] bUri: alistContentUri) {
					if (bUri != null) {
						bb.putInt(bUri.length);
						bb.put(bUri);
					}
					else {
						bb.putInt(0);
					}
				}
			}
			/************* Content-Uri array **************/

			bb.putInt(commands.size());
			kk = commands.size();
			for (int ii = 0; ii < kk; ++ii) {
				bb.putInt(b[ii].length);
				bb.put(b[ii]);
			}

			// set transaction time
			bb.putLong(m_transaction_time);

			// DirectPrintData
			if (m_DirectPrintData == null) {
				bb.putInt(0);
			}
			else {
				bb.putInt(printBytes.length);
				bb.put(printBytes);
			}

			// FiscalData
			if (m_FiscalData == null) {
				bb.putInt(0);
			}
			else {
				bb.putInt(fiscalBytes.length);
				bb.put(fiscalBytes);
			}
		} catch (Exception ex) {
			// If m_arg0, the print data or the fiscal object cannot be serialized, writeObject
			// throws and the method returns null.
			AppLog.warn(TAG, "ERROR");
			AppLog.logException(null, ex);
			return null;
		}
		return bb.array();
	}
}
