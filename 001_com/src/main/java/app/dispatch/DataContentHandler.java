/*
 * Contract for reading a data source into an object and writing an object out for a MIME type.
 */
package app.dispatch;

import java.io.IOException;
import java.io.OutputStream;

public interface DataContentHandler {
  Object readContent(DataSource ds) throws IOException;
  
  void writeTo(Object obj, String mimeType,
               OutputStream os) throws IOException;
}
