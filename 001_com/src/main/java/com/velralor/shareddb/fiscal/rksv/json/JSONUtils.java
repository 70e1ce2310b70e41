/*
 * Writes the fiscal JSON files with the platform JsonWriter, UTF-8 and two-space indent. Whole
 * objects are written in one call, by the overload taking a CryptographicMaterialContainer or the
 * one taking a DEPExport. For large receipt lists there is a streaming path: JSONWriterBegin opens
 * the file and leaves the writer inside the Belege-kompakt array of the first group,
 * JSONWriterWrite appends receipts, and JSONWriterEnd closes every open scope and the file. Each
 * method logs and swallows exceptions, so the caller learns of failure only through a null writer
 * from JSONWriterBegin.
 */
package com.velralor.shareddb.fiscal.rksv.json;

import app.log.AppLog;

import android.util.JsonWriter;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class JSONUtils
{
    /**
     * Two spaces per nesting level in the written JSON.
     */
    private static final String INDENT = "  ";

    // Write Object into JSON-File
    public static void JSONWriter(CryptographicMaterialContainer pCryptographicMaterialContainer, String pFilename)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(pFilename);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.setIndent(INDENT);
            writer.flush();

            // Resulting shape: {"base64AESKey": ..., "certificateOrPublicKeyMap": {"<id>": {"id",
            // "signatureDeviceType", "signatureCertificateOrPublicKey"}}}, so the id appears both
            // as key and as value.
            writer.beginObject();
            writer.name("base64AESKey").value(pCryptographicMaterialContainer.getBase64AESKey());

            //Write certificateOrPublicKeyMap data
            writer.name("certificateOrPublicKeyMap");
            writer.beginObject();
            writer.name(pCryptographicMaterialContainer.getCertificateOrPublicKeyMap().getId());
            writer.beginObject();
            writer.name("id").value(pCryptographicMaterialContainer.getCertificateOrPublicKeyMap().getId());
            writer.name("signatureDeviceType").value(pCryptographicMaterialContainer.getCertificateOrPublicKeyMap().getSignatureDeviceType());
            writer.name("signatureCertificateOrPublicKey").value(pCryptographicMaterialContainer.getCertificateOrPublicKeyMap().getSignatureCertificateOrPublicKey());
            writer.endObject();
            writer.endObject(); // end - certificateOrPublicKeyMap
            // Closes the root object; the three endObject calls must match the three beginObject
            // calls above.
            writer.endObject();

            // Closing the writer also flushes and closes the OutputStreamWriter and the file
            // stream beneath it.
            writer.close();
        }
        catch (Exception e)
        {
            // On failure only the raw file stream is closed; output written before the error stays
            // in the partly written file.
            AppLog.logException(null, e);
            closeQuietly(out);
        }
    }

    /**
     * Starts a streamed DEP export and returns the writer still open inside the Belege-kompakt
     * array, or null if anything failed. The caller must follow with any number of JSONWriterWrite
     * calls and exactly one JSONWriterEnd, which closes the four scopes left open here.
     */
    public static JsonWriter JSONWriterBegin(DEPExport pDepExport, String pFilename)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(pFilename);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.setIndent(INDENT);
            writer.flush();

            writer.beginObject();
            writer.name("Belege-Gruppe");
            writer.beginArray();

            // Only the first group is written. A null or empty group array throws here, and the
            // catch below turns that into a null return.
            BelegGruppe lBelegGruppe = pDepExport.getBelegGruppe()[0];
            writer.beginObject();
            writer.name("Signaturzertifikat").value(lBelegGruppe.getSignaturzertifikat());

            String[] lZertifizierungsstellen = lBelegGruppe.getZertifizierungsstellen();

            writer.name("Zertifizierungsstellen");
            writer.beginArray();

            // A null list becomes [null] rather than an empty array; an empty array stays [].
            if (lZertifizierungsstellen != null)
            {
                for (String lZertifizierungsstelle : lZertifizierungsstellen)
                {
                    writer.value(lZertifizierungsstelle);
                }
            }
            else
            {
                writer.nullValue();
            }

            writer.endArray();

            writer.name("Belege-kompakt");
            writer.beginArray();

            // The stream is not closed on success; ownership passes to the caller through the
            // returned writer.
            return writer;
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            closeQuietly(out);
        }

        return null;
    }

    /**
     * Closes the scopes opened by JSONWriterBegin in reverse order: Belege-kompakt array, group
     * object, Belege-Gruppe array, root object. If pListSize is zero or less, a single null is
     * written first, giving "Belege-kompakt": [null] for a group without receipts.
     */
    public static void JSONWriterEnd(JsonWriter pWriter, int pListSize)
    {
        try
        {
            if (pListSize <= 0)
            {
                pWriter.nullValue();
            }

            pWriter.endArray();

            pWriter.endObject();
            pWriter.endArray();
            pWriter.endObject();

            pWriter.close();
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            // Closes the writer on failure. The file may end with unterminated JSON.
            closeQuietly(pWriter);
        }
    }

    /**
     * Appends each non-null string to the open array and returns how many entries the input held,
     * nulls included. For example {"a", null, "b"} writes two values and returns 3. A null input
     * writes nothing and returns 0.
     */
    public static int JSONWriterWrite(JsonWriter pWriter, String[] pStrings)
    {
        int pListSize = 0;

        if (pStrings != null)
        {
            try
            {
                for (String lString : pStrings)
                {
                    if (lString != null)
                    {
                        pWriter.value(lString);
                    }

                    // The counter grows even for skipped nulls, so an input made only of nulls
                    // returns a positive count and JSONWriterEnd writes no null.
                    pListSize++;
                }
            }
            catch (Exception e)
            {
                // A write error stops the loop and is only logged; the count reached so far is
                // still returned.
                AppLog.logException(null, e);
            }
        }

        return pListSize;
    }

    // Write Object into JSON-File
    public static void JSONWriter(DEPExport pDepExport, String pFilename)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(pFilename);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.setIndent(INDENT);
            writer.flush();

            writer.beginObject();
            writer.name("Belege-Gruppe");
            writer.beginArray();

            // A null group array throws here and is caught below, leaving the file with only its
            // opening.
            for (BelegGruppe lBelegGruppe : pDepExport.getBelegGruppe())
            {
                writer.beginObject();
                writer.name("Signaturzertifikat").value(lBelegGruppe.getSignaturzertifikat());

                String[] lZertifizierungsstellen = lBelegGruppe.getZertifizierungsstellen();

                writer.name("Zertifizierungsstellen");
                writer.beginArray();

                if (lZertifizierungsstellen != null)
                {
                    for (String lZertifizierungsstelle : lZertifizierungsstellen)
                    {
                        writer.value(lZertifizierungsstelle);
                    }
                }
                else
                {
                    writer.nullValue();
                }

                writer.endArray();

                String[] lBelege_Kompakt = lBelegGruppe.getBelege_kompakt();

                writer.name("Belege-kompakt");
                writer.beginArray();

                if (lBelege_Kompakt != null)
                {
                    for (String lBeleg : lBelege_Kompakt)
                    {
                        writer.value(lBeleg);
                    }
                }
                else
                {
                    writer.nullValue();
                }

                writer.endArray();
                writer.endObject();
            }

            writer.endArray();
            writer.endObject();

            writer.close();
        }
        catch (Exception e)
        {
            AppLog.logException(null, e);
            closeQuietly(out);
        }
    }

    /**
     * Closes pOut if it is not null, logging rather than throwing any error from close, so the
     * error paths above can call it without a second try block.
     */
    private static void closeQuietly(Closeable pOut)
    {
        if (pOut != null)
        {
            try
            {
                pOut.close();
            }
            catch (Exception e)
            {
                AppLog.logException(null, e);
            }
        }
    }
}
