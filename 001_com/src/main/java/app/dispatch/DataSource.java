/*
 * Supplies a named body of data with its content type and a stream for reading it.
 */
package app.dispatch;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource 
{
  public abstract String getContentType();
  
  public abstract InputStream getInputStream()
    throws IOException;
    
  public abstract String getName();
}
