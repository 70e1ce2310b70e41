package com.velralor.shareddb.databasehelper;

import android.content.ContentValues;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SQLCommandCodec {
	// WARNING
	// if SQLCommand will be extended by additional fields, the fields must be in the end of the file and not in the middle.
	// otherwise our serialization-mechanism does not work.

	
	
	public static SQLCommand bytearraytocommand(byte[] array) {
		ByteBuffer   bb  = ByteBuffer.wrap(array);	// allocate byte-buffer for deserialization
		SQLCommand   cmd = new SQLCommand();		// allocate SQLCommand
		int          len;							// for temp. stored of sizes, etc
		byte[]       bytes;							// for temp. storing of byte-arrays, keys
		byte[]       valueBytes;					// for temp. storing of byte-arrays, values

		bb.position(0);
		cmd.command = bb.getInt();					// get command
		bytes = new byte[bb.getInt()];				// get table-name (as byte array)
		bb.get(bytes);
		cmd.table = new String(bytes);				// convert byte array to string
		len = bb.getInt();							// get length of nullcolhack (TODO: zero means "not set" but empty strings are valid...
		if (len != 0) {
			bytes = new byte[len];
			bb.get(bytes);
			cmd.nullColumnHack = new String(bytes);	// convert byte array to string
		}
		len = bb.getInt();							// # of KV-elements
		if (len != 0) {
			cmd.values = new ContentValues();
		}
		for (int ii = 0; ii < len; ++ii) {			// for this many elements: extract class, key, and value
			byte vc = bb.get();						// value class
			int kl  = bb.getInt();					// length of key-string
			bytes = new byte[kl];					// allocate an array for the string
			bb.get(bytes);							// copy elements of array into byte array
			int vl  = bb.getInt();
			valueBytes = new byte[vl];
			bb.get(valueBytes);
			if (vc == SQLCommand.VALUE_CLASS_STRING) {
				String k = new String(bytes);		// for strings, simply convert to string and store
				String v = new String(valueBytes);
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_INTEGER) {	// for integers: convert k to string and store as integer
				String k = new String(bytes);
				Integer v = ByteBuffer.wrap(valueBytes).getInt();
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_FLOAT) {
				String k = new String(bytes);
				Float v = ByteBuffer.wrap(valueBytes).getFloat();
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_DOUBLE) {
				String k = new String(bytes);
				Double v = ByteBuffer.wrap(valueBytes).getDouble();
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_BOOLEAN) {
				String k = new String(bytes);
				Boolean v = (boolean) (ByteBuffer.wrap(valueBytes).get() == 1 ? true : false);
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_LONG) {
				String k = new String(bytes);
				ByteBuffer b = ByteBuffer.wrap(valueBytes);
				Long v = new Long(b.getLong());
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_BLOB) {
				String k = new String(bytes);
				byte[]  v = valueBytes;
				cmd.values.put(k, v);
			}
			else if (vc == SQLCommand.VALUE_CLASS_NULL) {		// a null value
				String k = new String(bytes);
				cmd.values.putNull(k);
			}
		}
		len = bb.getInt();
		if (len != 0) {
			bytes = new byte[len];
			bb.get(bytes);
			cmd.whereClause = new String(bytes);
		}
		len = bb.getInt();
		if (len != 0) {
			cmd.whereArgs = new String[len];
		}
		for (int ii = 0; ii < len; ++ii) {
			bytes = new byte[bb.getInt()];
			bb.get(bytes);
			cmd.whereArgs[ii] = new String(bytes);
		}
		return cmd;
	}
	
	
	
	public static byte[] commandtobytearray(SQLCommand cmd) {
		String        str;			// for temp. storing of strings
		int           sz;			// number of values
		byte[]        tableBytes;	// converted table name
		byte[]        hackBytes;	// converted nullColumnHack
		byte[][]      keys;			// converted keys of values
		byte[][]      temp;			// converted values
		String        k[];			// for keys of values
		Object        v[];			// for value of values
		byte          vc[];			// for classes of values
		byte[]        wherec;		// converted where clause
		byte[][]      wherearg;		// converted where arguments
		int           needed;		// size of the resulting byte array

		// convert table
		str = cmd.table;
		if (str != null) {
			tableBytes = str.getBytes();
		}
		else { 	tableBytes = new byte[0];
		} 			
		// convert nullColumnHack
		str = cmd.nullColumnHack;
		if (str != null) {
			hackBytes = str.getBytes();
		}
		else { 		hackBytes = new byte[0];
		} 			
		// convert values
		if (cmd.values != null) {
			sz  =  cmd.values.size();
		}
		else { 	sz  =  0;
		} 		
		// create arrays
		k    =  new String[sz];
		v    =  new Object[sz];
		vc   =  new byte[sz];
		keys =  new byte[sz][];
		temp =  new byte[sz][];
		if (sz > 0) {
			int ii = 0;
			Set<Map.Entry<String, Object>> s = cmd.values.valueSet();
			Iterator<Map.Entry<String, Object>> i = s.iterator();
			for (ii = 0; ii < sz; ++ii) {
				Map.Entry<String, Object> m         =  i.next();
				k[ii]                               =  m.getKey();
				v[ii]                               =  m.getValue();

				if (v[ii] == null) {
					vc[ii]   =  SQLCommand.VALUE_CLASS_NULL;
					keys[ii] =  k[ii].getBytes();
					temp[ii] =  new byte[0];
				}
				else if (v[ii].getClass() == String.class) {
					String sv  = (String) v[ii];
					vc[ii]     = SQLCommand.VALUE_CLASS_STRING;
					keys[ii]   = k[ii].getBytes();
					temp[ii]   = sv.getBytes();
				}
				else if (v[ii].getClass() == Integer.class || v[ii].getClass() == Short.class || v[ii].getClass() == Byte.class) {
					Integer iv = ((Number)v[ii]).intValue();
					vc[ii]     = SQLCommand.VALUE_CLASS_INTEGER;
					keys[ii]   = k[ii].getBytes();
					ByteBuffer b = ByteBuffer.allocate(4);
					b.putInt(iv);
					temp[ii]   = b.array();
				}
				else if (v[ii].getClass() == Float.class) {
					Float fv = (Float)v[ii];
					vc[ii]     = SQLCommand.VALUE_CLASS_FLOAT;
					keys[ii]   = k[ii].getBytes();
					ByteBuffer b = ByteBuffer.allocate(4);
					b.putFloat(fv);
					temp[ii]   = b.array();
				}
				else if (v[ii].getClass() == Double.class) {
					Double fv = (Double)v[ii];
					vc[ii]     = SQLCommand.VALUE_CLASS_DOUBLE;
					keys[ii]   = k[ii].getBytes();
					ByteBuffer b = ByteBuffer.allocate(8);
					b.putDouble(fv);
					temp[ii]   = b.array();
				}
				else if (v[ii].getClass() == Boolean.class) {
					Boolean lv = (Boolean)v[ii];
					vc[ii]     = SQLCommand.VALUE_CLASS_BOOLEAN;
					keys[ii]   = k[ii].getBytes();
					ByteBuffer b = ByteBuffer.allocate(4);
					if (lv == true) {
						b.put((byte) 1);
					} else {
						b.put((byte) 0);
					}
					temp[ii]   = b.array();
				}
				else if (v[ii].getClass() == Long.class) {
					Long lv    = (Long)v[ii];
					vc[ii]     = SQLCommand.VALUE_CLASS_LONG;
					keys[ii]   = k[ii].getBytes();
					ByteBuffer b = ByteBuffer.allocate(8);
					b.putLong(lv);
					temp[ii]   = b.array();
				}
				else if (v[ii].getClass() == byte[].class) {
					byte[] bv    = (byte[])v[ii];
					vc[ii]       = SQLCommand.VALUE_CLASS_BLOB;
					keys[ii]     = k[ii].getBytes();
					temp[ii]     = bv;
				}
			}
		}
		// convert whereClause
		str = cmd.whereClause;
		if (str != null) {
			wherec = str.getBytes();
		}
		else {
			wherec = new byte[0];
		}
		// convert whereArgs
		wherearg  = new byte[(cmd.whereArgs != null ? cmd.whereArgs.length : 0)][];
		if (cmd.whereArgs != null) {
			for (int ii = 0, len=cmd.whereArgs.length; ii < len; ++ii) {
				wherearg[ii]  =  cmd.whereArgs[ii].getBytes();
			}
		}
		/************** create array **************/
		// calculate needed size: command, table, nullColumnHack, # of values
		needed    =   4+4+tableBytes.length+4+hackBytes.length+4;
		for (int ii = 0; ii < sz; ++ii) {
			needed  =  needed+1+4+keys[ii].length+4+temp[ii].length;
		}
		needed = needed+4+wherec.length;
		needed = needed+4;
		for (int ii = 0; ii < wherearg.length; ++ii) {
			needed = needed+4+wherearg[ii].length;
		}
		ByteBuffer bb = ByteBuffer.allocate(needed);		//  allocate buffer
		bb.position(0);
		bb.putInt(cmd.command);
		bb.putInt(tableBytes.length);
		bb.put(tableBytes);
		bb.putInt(hackBytes.length);
		bb.put(hackBytes);
		bb.putInt(sz);
		for (int ii = 0; ii < sz; ++ii) {
			bb.put(vc[ii]);
			bb.putInt(keys[ii].length);
			bb.put(keys[ii]);
			bb.putInt(temp[ii].length);
			bb.put(temp[ii]);
		}
		bb.putInt(wherec.length);
		bb.put(wherec);
		bb.putInt(wherearg.length);
		for (int ii = 0; ii < wherearg.length; ++ii) {
			bb.putInt(wherearg[ii].length);
			bb.put(wherearg[ii]);
		}
		return bb.array();
	}
}
