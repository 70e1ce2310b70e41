/*
 * Binds an empty "choice" XML element to a mutable object whose only data are three optional
 * attributes: property, collection and supertype. marshal writes whichever attributes are set
 * through the Marshaller's XMLWriter. The instance unmarshal reads them back from the
 * Unmarshaller's XMLScanner in any order, so a written element reads back to an equal object. The
 * static unmarshal overloads chain from an InputStream to a scanner to an XJS dispatcher, which is
 * handed a lazily cached Class object. Only property is required, and validateThis enforces it.
 */
package com.sun.tools.xjc.xjs;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingAttributeException;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;

public class XSChoice
extends MarshallableObject
  implements Element, XSContentDecl
{
  private String _Property;
  private XSCollection _Collection;
  private String _Supertype;
  /**
   * Cache for this type's Class object, filled on the first call of the three-argument static
   * unmarshal and reused after that.
   */
  static Class xsChoiceClass;

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
   * cached-class expressions can call this inline without a try block.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public XSChoice()
  {
  }

  public XSChoice(String property)
  {
    // Goes through the setter, so a null argument triggers invalidate() just as a later null
    // assignment would.
    property(property);
  }

  public String property()
  {
    return this._Property;
  }

  /**
   * Only assigning null calls invalidate(); a non-null value is stored without it. The collection
   * and supertype setters follow the same rule.
   */
  public void property(String value)
  {
    this._Property = value;
    if (value == null) invalidate();
  }

  public XSCollection collection()
  {
    return this._Collection;
  }

  public void collection(XSCollection value)
  {
    this._Collection = value;
    if (value == null) invalidate();
  }

  public String supertype()
  {
    return this._Supertype;
  }

  public void supertype(String value)
  {
    this._Supertype = value;
    if (value == null) invalidate();
  }

  /**
   * Collection and supertype are optional, so a choice with only property set passes; an unset
   * property fails with a MissingAttributeException that names the attribute.
   */
  public void validateThis() throws LocalValidationException
  {
    if (this._Property == null)
      throw new MissingAttributeException("property");
  }

  /**
   * This element has no child objects, so there is nothing to hand to the Validator.
   */
  public void validate(Validator v) throws StructureValidationException
  {
  }

  public void marshal(Marshaller m) throws IOException
  {
    XMLWriter w = m.writer();

    // Attributes go out in the fixed order property, collection, supertype, and unset ones are
    // left out; collection is written as its token, array or list.
    w.start("choice");

    if (this._Property != null)
    {
      w.attribute("property", this._Property.toString());
    }

    if (this._Collection != null)
    {
      w.attribute("collection", this._Collection.toString());
    }

    if (this._Supertype != null)
    {
      w.attribute("supertype", this._Supertype.toString());
    }

    w.end("choice");
  }

  public void unmarshal(Unmarshaller u) throws UnmarshalException
  {
    XMLScanner xs = u.scanner();
    u.validator();

    xs.takeStart("choice");

    // Loops until the scanner is past the attributes, matching each name exactly and
    // case-sensitively.
    while (xs.atAttribute())
    {
      String an = xs.takeAttributeName();

      if (an.equals("property"))
      {
        // A non-null field means the attribute was already read in this element or set before
        // unmarshal ran, so a second occurrence is rejected.
        if (this._Property != null)
        {
          throw new DuplicateAttributeException(an);
        }

        this._Property = xs.takeAttributeValue(0);
      }
      else
      {
        if (an.equals("collection"))
        {
          if (this._Collection != null)
          {
            throw new DuplicateAttributeException(an);
          }
          try
          {
            // Any failure in parse, such as a token other than array or list, is wrapped in a
            // ConversionException that names the attribute.
            this._Collection = XSCollection.parse(xs.takeAttributeValue(0));
          }
          catch (Exception e)
          {
            throw new ConversionException(an, e);
          }
        }
        else
        {
          // Any name other than the three known ones ends unmarshalling with an
          // InvalidAttributeException.
          if (!an.equals("supertype"))
          {
            throw new InvalidAttributeException(an);
          }

          if (this._Supertype != null)
          {
            throw new DuplicateAttributeException(an);
          }

          this._Supertype = xs.takeAttributeValue(0);
        }
      }
    }
    // No child content is read; the scanner is asked for the end tag straight after the
    // attributes.
    xs.takeEnd("choice");
  }

  public static XSChoice unmarshal(InputStream in) throws UnmarshalException
  {
    return unmarshal(XMLScanner.open(in));
  }

  public static XSChoice unmarshal(XMLScanner xs) throws UnmarshalException
  {
    return unmarshal(xs, newDispatcher());
  }

  public static XSChoice unmarshal(XMLScanner xs, Dispatcher d) throws UnmarshalException
  {
    // The first call stores the loaded Class in xsChoiceClass and later calls reuse it. The
    // dispatcher does the actual read, and its result is cast to this type.
    return (XSChoice)d.unmarshal(xs, xsChoiceClass == null ? (XSChoice.xsChoiceClass = XSChoice.loadClass("com.sun.tools.xjc.xjs.XSChoice")) : xsChoiceClass);
  }

  public static com.velralor.poiwrapperlib.bind.Dispatcher newDispatcher()
  {
    return XJS.newDispatcher();
  }

  /**
   * Compares the three fields pairwise: two nulls match, a null against a non-null does not, and
   * non-null values use their own equals. Collections compare by identity, since parse only
   * returns the two shared constants.
   */
  public boolean equals(Object _other)
  {
    if (this == _other)
    {
      return true;
    }

    if (!(_other instanceof XSChoice))
    {
      return false;
    }
    XSChoice that = (XSChoice)_other;

    if (this._Property != null)
    {
      if (that._Property != null)
      {
        if (!this._Property.equals(that._Property))
        {
          return false;
        }
      }
      else
      {
        return false;
      }

    }
    else if (that._Property != null)
    {
      return false;
    }

    if (this._Collection != null)
    {
      if (that._Collection != null)
      {
        if (!this._Collection.equals(that._Collection))
        {
          return false;
        }
      }
      else
      {
        return false;
      }

    }
    else if (that._Collection != null)
    {
      return false;
    }

    if (this._Supertype != null)
    {
      if (that._Supertype != null)
      {
        if (!this._Supertype.equals(that._Supertype))
        {
          return false;
        }
      }
      else
      {
        return false;
      }

    }
    else if (that._Supertype != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    // Folds the fields with multiplier 127, counting a null as 0. With hashes p, c and s the
    // result is p*16129 + c*127 + s, and int overflow wraps silently; all fields null gives 0.
    int result = 0;

    result += (this._Property != null ? this._Property.hashCode() : 0);
    result *= 127;

    result += (this._Collection != null ? this._Collection.hashCode() : 0);
    result *= 127;

    result += (this._Supertype != null ? this._Supertype.hashCode() : 0);
    return result;
  }

  public String toString()
  {
    // Builds a debug form such as <<choice property=x collection=list>>, listing only the set
    // attributes, without quotes.
    StringBuffer sb = new StringBuffer("<<choice");

    if (this._Property != null)
    {
      sb.append(" property=");
      sb.append(this._Property.toString());
    }

    if (this._Collection != null)
    {
      sb.append(" collection=");
      sb.append(this._Collection.toString());
    }

    if (this._Supertype != null)
    {
      sb.append(" supertype=");
      sb.append(this._Supertype.toString());
    }

    sb.append(">>");
    return sb.toString();
  }
}
