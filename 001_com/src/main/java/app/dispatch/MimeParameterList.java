/*
 * Holds MIME parameters as a Hashtable of name to value strings and renders them as a header
 * suffix, quoting any value that contains a non-token char.
 */
package app.dispatch;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MimeParameterList
{
    public Hashtable parameters;
    
    /**
     * Returns the first index at or after i that is not whitespace, or s.length() if the rest is
     * whitespace. For "  a" starting at 0 it returns 2.
     */
    public static int skipWhitespace(int i, String s)
    {
        for (int len = s.length(); i < len; ++i)
        {
            if (!Character.isWhitespace(s.charAt(i)))
            {
                break;
            }
        }
        return i;
    }
    
    /**
     * Token chars are printable ASCII other than space and the listed specials. Space, control
     * chars, chars from 127 up, and chars such as ';' or '=' all force quoting.
     */
    public static boolean isTokenChar(char c)
    {
        return (c > 32) 
            && (c < 127) 
            && ("()<>@,;:/[]?=\\\"".indexOf(c) < 0);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.ensureCapacity(parameters.size() * 16);
        
        Enumeration names = parameters.keys();
        while (names.hasMoreElements())
        {
            String name = (String)names.nextElement();
            // Each pair is written as "; name=value", so the result starts with "; " and is empty
            // when there are no parameters. Pair order follows the Hashtable's key enumeration.
            sb.append("; ").append(name).append('=');
            
            String value = (String)parameters.get(name);
            
            // if value contains an embedded non-token char
            // then quote it
            
            boolean quote = false;
            // An empty value has no non-token char, so it is written bare after '='.
            for (int i = 0, len = value.length(); i < len; ++i)
            {
                if (!isTokenChar(value.charAt(i)))
                {
                    quote = true;
                    break;
                }
            }
            
            if (quote)
            {
                StringBuffer qsb = new StringBuffer();
                qsb.ensureCapacity((int)(value.length() * 1.5));
                qsb.append('"');
                
                for (int i = 0, len = value.length(); i < len; ++i)
                {
                    char c = value.charAt(i);
                    // Backslash and double quote are escaped with a backslash, so the value a"b is
                    // written as "a\"b".
                    if ((c == '\\') || (c == '\"'))
                    {
                        qsb.append('\\');
                    }
                    qsb.append(c);
                }
                
                qsb.append('"');
                value = qsb.toString();
            }
            
            sb.append(value);
        }
        return sb.toString();
    }
}
