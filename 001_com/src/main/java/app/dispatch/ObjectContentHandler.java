/*
 * Serves an in-memory object as content. Reading returns the stored content whatever the source,
 * and writing goes to the delegate if one is set; otherwise byte arrays are written raw and
 * strings are written as text.
 */
package app.dispatch;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.activation.UnsupportedDataTypeException;

public final class ObjectContentHandler implements DataContentHandler
{    
    public DataContentHandler delegate;
    public Object content;
    public String mimeType;
    
    public Object readContent(DataSource ds)
    {
        return content;
    }
    
    public void writeTo(Object obj, String mimeType, OutputStream os)
        throws IOException
    {
        // equivalent object content can just be written to
        // the OutputStream
        
        if(delegate != null)
            delegate.writeTo(obj, mimeType, os);
        else if(obj instanceof byte[])
            os.write((byte[])obj);
        else if(obj instanceof String)
        {
            // The writer uses the platform default charset and is flushed but not closed, so os
            // stays open for the caller.
            OutputStreamWriter w = new OutputStreamWriter(os);
            w.write((String)obj);
            w.flush();
        }             
        else
            throw new UnsupportedDataTypeException(
                "no object DCH for MIME type " + this.mimeType);
    }
    
}
