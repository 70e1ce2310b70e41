/*
 * Keeps CDBFileInfo entries in a HashMap keyed by file name and reads or writes them as a UTF-8
 * JSON array of objects. The stream constructor parses the whole stream at once, and
 * writeJsonStream writes the current map back out.
 */
package com.velralor.pos.common;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

//########################################################
//-- Class: CDBFileInfoList
//--
//-- Liste mit DBFiles Infos
//##########################################################
public class CDBFileInfoList {

	public HashMap<String, CDBFileInfo> mFileList;


	//********************************************************************
	//-- Function: CDBFileInfoList Constructor
	//********************************************************************
	public CDBFileInfoList() {

		super();

		this.mFileList = new HashMap<String, CDBFileInfo>();
	}

	public CDBFileInfoList(InputStream stream) throws IOException {

		super();

		this.mFileList = readJsonStream(stream);
	}

	private HashMap<String, CDBFileInfo> readHashMap(JsonReader reader) throws IOException {

		HashMap<String, CDBFileInfo> map = new HashMap<String, CDBFileInfo>();

		reader.beginArray();

		while (reader.hasNext()) {

			CDBFileInfo message = CDBFileInfo.readMessage(reader);
			// A later entry with the same fileName replaces the earlier one, so an array holding
			// two objects named a yields a map with one entry.
			map.put(message.mFileName, message);
		}

		reader.endArray();

		return map;
	}

	private HashMap<String, CDBFileInfo> readJsonStream(InputStream in) throws IOException {

		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

		try {
			return readHashMap(reader);
		} finally {
			// Closing the JsonReader also closes the InputStreamReader and the caller's stream,
			// both on success and when parsing throws.
			reader.close();
		}
	}

	private void writeHashMap(final JsonWriter writer, HashMap<String, CDBFileInfo> messages) throws IOException {

		writer.beginArray();

		// HashMap iteration order is unspecified, so the array order in the written output can
		// differ from the order that was read and can vary between runs.
		for (Map.Entry<String, CDBFileInfo> entry : messages.entrySet()) {

			CDBFileInfo.writeMessage(writer, entry.getValue());
		}

		writer.endArray();
	}

	public void writeJsonStream(OutputStream out) throws IOException {

		JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.setIndent("  ");
		writeHashMap(writer, mFileList);
		// close flushes the buffered output and also closes the caller's OutputStream, so out
		// cannot be reused after this call.
		writer.close();
	}

}
