/*
 * Describes one file by name, path, size and modification value, and converts it to and from a
 * JSON object with the keys fileName, path, size and modified. readMessage consumes exactly one
 * object from a JsonReader and writeMessage writes one to a JsonWriter, so both can be called
 * repeatedly inside an enclosing array.
 */
package com.velralor.pos.common;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

//########################################################
//-- Class: CDBFileInfo
//--
//-- Hält Infos hinter DB Files
//##########################################################
public class CDBFileInfo {

	public String mFileName;
	public String mPath;
	public long mSize;
	public long mModified;


	//********************************************************************
	//-- Function: CDBFileInfo Constructor
	//********************************************************************
	public CDBFileInfo(String filename, String path, long size, long modified) {

		super();

		this.mFileName = filename;
		this.mPath = path;
		this.mSize = size;
		this.mModified = modified;
	}

	public static CDBFileInfo readMessage(JsonReader reader) throws IOException {

		String fileName = null;
		String path = null;
		// Keys may arrive in any order or be missing. A missing size or modified stays -1 and a
		// missing fileName or path stays null; for example, {size: 10} yields null, null, 10, -1.
		long size = -1;
		long modified = -1;

		reader.beginObject();

		while (reader.hasNext()) {

			String name = reader.nextName();

			if (name.equals("fileName")) {
				fileName = reader.nextString();
			} else if (name.equals("path")) {
				path = reader.nextString();
			} else if (name.equals("size")) {
				size = reader.nextLong();
			} else if (name.equals("modified")) {
				modified = reader.nextLong();
			} else {

				// Unknown keys are skipped together with their whole value, nested or not, so
				// extra fields in the object do not break parsing.
				reader.skipValue();
			}
		}

		reader.endObject();

		return new CDBFileInfo(fileName, path, size, modified);
	}

	public static void writeMessage(final JsonWriter writer, CDBFileInfo message) throws IOException {

		writer.beginObject();

		writer.name("fileName").value(message.mFileName);
		writer.name("path").value(message.mPath);
		writer.name("size").value(message.mSize);
		writer.name("modified").value(message.mModified);

		writer.endObject();
	}

}
