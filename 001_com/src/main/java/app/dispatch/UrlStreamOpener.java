/*
 * Opens the given URL's input stream inside a PrivilegedExceptionAction, so callers can run it
 * through AccessController.doPrivileged.
 */
package app.dispatch;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

public final class UrlStreamOpener implements PrivilegedExceptionAction
{
    public final URL url;
                
    public UrlStreamOpener(URL url) {this.url = url;}
           
    public Object run() throws IOException {return url.openStream();}   
}
