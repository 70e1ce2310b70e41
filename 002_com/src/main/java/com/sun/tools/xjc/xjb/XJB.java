/*
 * Maps a "dtd-binding" XML element to a Java object that holds an optional version attribute,
 * whose only allowed value is "1.0", an optional options child, and a list of top-level
 * declaration children. unmarshal reads them in that order from a scanner: attributes first, then
 * an options child if one comes first, then every remaining child element. marshal writes them
 * back in the same order. newDispatcher builds the element-name-to-class table that the static
 * unmarshal entry points use to read a whole document. Class objects are looked up by name once
 * and cached in static fields shared by all instances.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.FixedValueException;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.MarshallableRootElement;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingContentException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;
import com.velralor.poiwrapperlib.bind.RootElement;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.ValidatableObject;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XJB extends MarshallableRootElement implements RootElement
{
	/**
	 * Each cache starts null and is filled by loadClass the first time a ternary below needs it;
	 * later uses reuse the stored Class.
	 */
	static Class xbAnyClass;
	static Class xbAttributeClass;
	static Class xbBindClass;
	static Class xbChoiceClass;
	static Class xbClassClass;
	static Class xbConstructorClass;
	static Class xbContentClass;
	static Class xbConversionClass;
	static Class xbConvertClass;
	static Class xbElementClass;
	static Class xbElementRefClass;
	static Class xbEnumerationClass;
	static Class xbInterfaceClass;
	static Class xbOptionsClass;
	static Class xbPCDataClass;
	static Class xbSequenceClass;
	static Class xjbClass;
	/**
	 * A null value means the options child or version attribute is absent; neither is required by
	 * validateThis.
	 */
	private XBOptions _Options;
	private String _Version;
	// Only top-level declarations may be added to the contents list
	private PredicatedLists.Predicate pred_Contents = new PredicatedLists.Predicate()
	{
		static Class xbTopLevelDeclClass;

		// Throws InvalidContentObjectException, passing the rejected value and the expected
		// XBTopLevelDecl class; any XBTopLevelDecl instance passes.
		public void check(Object value)
		{
			if(!(value instanceof XBTopLevelDecl))
				throw new InvalidContentObjectException(value, xbTopLevelDeclClass == null ? (xbTopLevelDeclClass = loadClass("com.sun.tools.xjc.xjb.XBTopLevelDecl")) : xbTopLevelDeclClass);
			else
				return;
		}

	}
	;
	private List _Contents;

	/**
	 * Rewraps the checked ClassNotFoundException as NoClassDefFoundError, so the inline ternaries
	 * and field initializers can call it without a try block.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public String version()
	{
		return _Version;
	}

	/**
	 * The check runs before the assignment, so passing "2.0" throws and leaves the old version
	 * unchanged; passing null clears the field and calls invalidate().
	 */
	public void version(String value)
	{
		if(value != null && !value.equals(String.valueOf("1.0")))
			throw new FixedValueException(value, "1.0");
		_Version = value;
		if(value == null)
			invalidate();
	}

	public XBOptions options()
	{
		return _Options;
	}

	/**
	 * Any XBOptions is stored as is; only a null triggers invalidate().
	 */
	public void options(XBOptions value)
	{
		_Options = value;
		if(value == null)
			invalidate();
	}

	public List contents()
	{
		return _Contents;
	}

	/**
	 * Replaces the contents with a new empty list built with the same predicate, unlike
	 * deleteContents, which leaves null.
	 */
	public void emptyContents()
	{
		_Contents = PredicatedLists.createInvalidating(this, pred_Contents, new ArrayList());
	}

	/**
	 * After this, validateThis throws MissingContentException until emptyContents or unmarshal
	 * sets a list again.
	 */
	public void deleteContents()
	{
		_Contents = null;
		invalidate();
	}

	public XJB()
	{
		_Contents = PredicatedLists.createInvalidating(this, pred_Contents, new ArrayList());
	}

	/**
	 * Contents are the only required part, and an empty list is enough to pass.
	 */
	public void validateThis()
		throws LocalValidationException
	{
		if(_Contents == null)
			throw new MissingContentException("contents");
		else
			return;
	}

	/**
	 * Validates options, if present, and then each contents entry through the given Validator.
	 */
	public void validate(Validator $validator)
		throws StructureValidationException
	{
		if(_Options != null)
			$validator.validate(_Options);
		List $l = _Contents;
		Object $i = $l.iterator();
		// Counts down from the size taken at the start, so next() is called exactly size times.
		for(int $limit = $l.size(); $limit-- > 0;)
		{
			ValidatableObject $v = (ValidatableObject)((Iterator) ($i)).next();
			$validator.validate($v);
		}

	}

	public void marshal(Marshaller $m)
		throws IOException
	{
		XMLWriter $w = $m.writer();
		// Writes the start tag, the version attribute, the options child and the contents
		// children, in that order, then the end tag, matching the order unmarshal expects.
		$w.start("dtd-binding");
		if(_Version != null)
			$w.attribute("version", _Version.toString());
		if(_Options != null)
			$m.marshal(_Options);
		if(_Contents != null)
		{
			List $l = _Contents;
			Object $i = $l.iterator();
			for(int $limit = $l.size(); $limit-- > 0;)
			{
				MarshallableObject $o = (MarshallableObject)((Iterator) ($i)).next();
				$m.marshal($o);
			}

		}
		$w.end("dtd-binding");
	}

	public void unmarshal(Unmarshaller $u)
		throws UnmarshalException
	{
		XMLScanner $xs = $u.scanner();
		Validator $v = $u.validator();
		$xs.takeStart("dtd-binding");
		// Consumes attributes until none remain; "version" may appear once and must equal "1.0",
		// and any other name throws InvalidAttributeException.
		do
		{
			if(!$xs.atAttribute())
				break;
			String $an = $xs.takeAttributeName();
			if($an.equals("version"))
			{
				// A second version attribute is caught here because the first one has already set
				// _Version.
				if(_Version != null)
					throw new DuplicateAttributeException($an);
				String $av = $xs.takeAttributeValue();
				if(!$av.equals(String.valueOf("1.0")))
					throw new FixedValueException($av, "1.0");
				_Version = $av;
			} else
			{
				throw new InvalidAttributeException($an);
			}
		} while(true);
		// Options are recognised only as the first child; an options element appearing after a
		// declaration falls through to the generic loop below.
		if($xs.atStart("options"))
			_Options = (XBOptions)$u.unmarshal(xbOptionsClass == null ? (xbOptionsClass = loadClass("com.sun.tools.xjc.xjb.XBOptions")) : xbOptionsClass);
		List $tmpY;
		// Each remaining child start element is unmarshalled generically until none is left; with
		// no children the result is an empty list, not null.
		for($tmpY = new ArrayList(); $xs.atStart(); $tmpY.add($u.unmarshal()));
		// The plain list is wrapped only after reading, with the same predicate used elsewhere.
		_Contents = PredicatedLists.createInvalidating(this, pred_Contents, $tmpY);
		// Requires the matching end tag right after the last child.
		$xs.takeEnd("dtd-binding");
	}

	/**
	 * Chains stream to scanner, scanner to a fresh dispatcher, and the dispatcher to reading with
	 * XJB as the expected root class.
	 */
	public static XJB unmarshal(InputStream $in)
		throws UnmarshalException
	{
		return unmarshal(XMLScanner.open($in));
	}

	public static XJB unmarshal(XMLScanner scanner)
		throws UnmarshalException
	{
		return unmarshal(scanner, newDispatcher());
	}

	public static XJB unmarshal(XMLScanner scanner, Dispatcher $d)
		throws UnmarshalException
	{
		return (XJB)$d.unmarshal(scanner, xjbClass == null ? (xjbClass = loadClass("com.sun.tools.xjc.xjb.XJB")) : xjbClass);
	}

	/**
	 * Registers 17 element names, including "dtd-binding" for this class, then freezes the name
	 * map; each call builds a new dispatcher.
	 */
	public static Dispatcher newDispatcher()
	{
		Dispatcher $_d = new Dispatcher();
		$_d.register("any", xbAnyClass == null ? (xbAnyClass = loadClass("com.sun.tools.xjc.xjb.XBAny")) : xbAnyClass);
		$_d.register("attribute", xbAttributeClass == null ? (xbAttributeClass = loadClass("com.sun.tools.xjc.xjb.XBAttribute")) : xbAttributeClass);
		$_d.register("bind", xbBindClass == null ? (xbBindClass = loadClass("com.sun.tools.xjc.xjb.XBBind")) : xbBindClass);
		$_d.register("choice", xbChoiceClass == null ? (xbChoiceClass = loadClass("com.sun.tools.xjc.xjb.XBChoice")) : xbChoiceClass);
		$_d.register("class", xbClassClass == null ? (xbClassClass = loadClass("com.sun.tools.xjc.xjb.XBClass")) : xbClassClass);
		$_d.register("content", xbContentClass == null ? (xbContentClass = loadClass("com.sun.tools.xjc.xjb.XBContent")) : xbContentClass);
		$_d.register("constructor", xbConstructorClass == null ? (xbConstructorClass = loadClass("com.sun.tools.xjc.xjb.XBConstructor")) : xbConstructorClass);
		$_d.register("conversion", xbConversionClass == null ? (xbConversionClass = loadClass("com.sun.tools.xjc.xjb.XBConversion")) : xbConversionClass);
		$_d.register("convert", xbConvertClass == null ? (xbConvertClass = loadClass("com.sun.tools.xjc.xjb.XBConvert")) : xbConvertClass);
		$_d.register("dtd-binding", xjbClass == null ? (xjbClass = loadClass("com.sun.tools.xjc.xjb.XJB")) : xjbClass);
		$_d.register("element", xbElementClass == null ? (xbElementClass = loadClass("com.sun.tools.xjc.xjb.XBElement")) : xbElementClass);
		$_d.register("element-ref", xbElementRefClass == null ? (xbElementRefClass = loadClass("com.sun.tools.xjc.xjb.XBElementRef")) : xbElementRefClass);
		$_d.register("enumeration", xbEnumerationClass == null ? (xbEnumerationClass = loadClass("com.sun.tools.xjc.xjb.XBEnumeration")) : xbEnumerationClass);
		$_d.register("interface", xbInterfaceClass == null ? (xbInterfaceClass = loadClass("com.sun.tools.xjc.xjb.XBInterface")) : xbInterfaceClass);
		$_d.register("options", xbOptionsClass == null ? (xbOptionsClass = loadClass("com.sun.tools.xjc.xjb.XBOptions")) : xbOptionsClass);
		$_d.register("pcdata", xbPCDataClass == null ? (xbPCDataClass = loadClass("com.sun.tools.xjc.xjb.XBPCData")) : xbPCDataClass);
		$_d.register("sequence", xbSequenceClass == null ? (xbSequenceClass = loadClass("com.sun.tools.xjc.xjb.XBSequence")) : xbSequenceClass);
		$_d.freezeElementNameMap();
		return $_d;
	}

	/**
	 * Compares version, options and contents, treating two nulls as equal and a null against a
	 * non-null as unequal.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(!(obj instanceof XJB))
			return false;
		XJB rhs = (XJB)obj;
		if(_Version != null)
		{
			if(rhs._Version == null)
				return false;
			if(!_Version.equals(rhs._Version))
				return false;
		} else
		if(rhs._Version != null)
			return false;
		if(_Options != null)
		{
			if(rhs._Options == null)
				return false;
			if(!_Options.equals(rhs._Options))
				return false;
		} else
		if(rhs._Options != null)
			return false;
		if(_Contents != null)
		{
			if(rhs._Contents == null)
				return false;
			if(!_Contents.equals(rhs._Contents))
				return false;
		} else
		if(rhs._Contents != null)
			return false;
		return true;
	}

	/**
	 * Folds the three field hashes with multiplier 127, with null counting as 0; for example,
	 * version h, options null and contents null give ((0*127+h)*127+0)*127+0 = 16129*h.
	 */
	public int hashCode()
	{
		int result = 0;
		result = (result = 127 * result + (_Version == null ? 0 : _Version.hashCode())) * 127 + (_Options == null ? 0 : _Options.hashCode());
		result = result * 127 + (_Contents == null ? 0 : _Contents.hashCode());
		return result;
	}

	/**
	 * Lists only the non-null fields; a new instance with version "1.0" prints "<<dtd-binding
	 * version=1.0 contents=" plus the list's own string, then ">>".
	 */
	public String toString()
	{
		StringBuffer $b = new StringBuffer("<<");
		$b.append("dtd-binding");
		if(_Version != null)
		{
			$b.append(' ');
			$b.append("version");
			$b.append('=');
			$b.append(_Version.toString());
		}
		if(_Options != null)
		{
			$b.append(' ');
			$b.append("options");
			$b.append('=');
			$b.append(_Options.toString());
		}
		if(_Contents != null)
		{
			$b.append(' ');
			$b.append("contents");
			$b.append('=');
			$b.append(_Contents.toString());
		}
		$b.append(">>");
		return $b.toString();
	}


}
