/*
 * Passes reads and writes to the delegate handler when one is set. Without a delegate, reading
 * returns the source's raw input stream and writing fails.
 */
package app.dispatch;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.UnsupportedDataTypeException;

public final class DelegatingContentHandler implements DataContentHandler
{
    public DataContentHandler delegate;
    public DataSource ds;
    
    public Object readContent(DataSource ds)
        throws IOException 
    {
        if(delegate != null)
            return delegate.readContent(ds);
        else
            return ds.getInputStream();
    }
    
    public void writeTo(Object obj, String mimeType, OutputStream os)
        throws IOException
    {
        // The error message reads the ds field, not a parameter, so ds must be set before writeTo
        // runs without a delegate.
        if(delegate != null)
            delegate.writeTo(obj, mimeType, os);
        else
            throw new UnsupportedDataTypeException(
                "no DCH for content type " + ds.getContentType());
    }    
}
