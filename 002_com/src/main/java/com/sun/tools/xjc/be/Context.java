/*
 * Holds code-generation settings in a tree of contexts, each linked to a parent. Most getters
 * return the local value when it is set and otherwise ask the parent, so a child sees everything
 * its ancestors set until it overrides a value. Three registries (marshallable elements, class
 * names and class property info) live only in the root: setters and getters on any context forward
 * to the root, so the whole tree shares them. Conversions are registered per context and resolved
 * by searching this context first, then its ancestors. The root must come from the
 * writer-and-options constructor, since a child never sets writer, options or package.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.CodeWriter;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBConversion;
import com.sun.tools.xjc.xjb.XBMode;
import com.sun.tools.xjc.xjb.XBOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Context {
	/**
     * Marshallable elements by element name, kept in the root context
     */
	private Map<String, Object> marshallableElements = new TreeMap<String, Object>();
	/**
	 * Maps a key to a class name string; like marshallableElements, only the root's copy is ever
	 * read or written.
	 */
	private Map<String, String> meClsNames = new TreeMap<String, String>();
	/**
	 * Keyed by ClassPropertyKey; it is a HashMap, so printClassProperties lists it in unspecified
	 * order, unlike the sorted TreeMaps.
	 */
	HashMap<ClassPropertyKey, PropertyInfo> classPropertyInfo = new HashMap<ClassPropertyKey, PropertyInfo>();
	
	/**
	 * Conversions registered on this context alone, keyed by conversion name; lookups fall back to
	 * ancestors' maps through conversion1.
	 */
	private Map<String,XBConversion> conversions = new TreeMap<String,XBConversion>();
    /**
     * These four flags are local to each context and, unlike most settings here, are not inherited
     * from the parent.
     */
    private boolean valueReq = false;
	private boolean valueRepeat = false;
	private boolean inline;
	private boolean gc = false;
	
	private String name;
	private String ename;
	private DefinedClass outerClass;
	private XBBind bind;
	/**
	 * Current conversion for this context; when null, conversion() returns the nearest ancestor's.
	 */
	private XBConversion conversion;
	private Type type;
	private int mode;
	private XBOptions options;
	private com.sun.tools.xjc.gen.Package _package;
	private Context parent;
	private CodeWriter writer;

	/**
	 * Only the parent link is set, so every inherited getter falls through to the parent until a
	 * setter overrides it.
	 */
	public Context(Context parent) {
		this.parent(parent);
	}
	
	/**
	 * A null options argument is replaced by a default XBOptions, so options() on a root built
	 * this way does not return null.
	 */
	public Context(CodeWriter writer, XBOptions options) {
		// options class
		if (options != null) {
			this.options = options;
		} else {
			this.options = new XBOptions();
		}

		// code writer
		this.writer = writer;
		// The package comes from the options' default package, or is the package named by the
		// empty string when none is configured.
		String pkg = this.options.defaultPackage();
		if (pkg != null) {
			this._package = this.writer._package(pkg);
		} else {
			this._package = this.writer._package("");
		}
	}

	public Context parent() {
		return parent;
	}

	private void parent(Context parent) {
		this.parent = parent;
	}

	public String name() {
		// Returns the nearest non-null name up the chain, or null if no context on the path has
		// one; the other inherited getters follow the same pattern.
		return name != null ? name : parent() != null ? parent().name() : null;
	}

	public void name(String name) {
		this.name = name;
	}

	public String ename() {
		return ename != null ? ename : parent() != null ? parent().ename() : null;
	}

	public void ename(String ename) {
		this.ename = ename;
	}

	public XBOptions options() {
		return options != null ? options : parent() != null ? parent()
				.options() : null;
	}

	public CodeWriter writer() {
		return writer != null ? writer : parent() != null ? parent().writer()
				: null;
	}

	public com.sun.tools.xjc.gen.Package _package() {
		return _package != null ? _package : parent() != null ? parent()._package()
				: null;
	}

	public DefinedClass outerClass() {
		return outerClass != null ? outerClass : parent() != null ? parent()
				.outerClass() : null;
	}

	public void outerClass(DefinedClass outerClass) {
		this.outerClass = outerClass;
	}

	public XBBind bind() {
		return bind != null ? bind : parent() != null ? parent().bind() : null;
	}

	public void bind(XBBind bind) {
		this.bind = bind;
	}

	public Type type() {
		return type != null ? type : parent() != null ? parent().type() : null;
	}

	public void type(Type type) {
		this.type = type;
	}
	
	/**
	 * The conversion field is set first because Conversion.type(this) reads context.conversion();
	 * if cv is null, the field is cleared and that call sees an ancestor's conversion instead.
	 */
	public void type(XBConversion cv) {
		this.conversion = cv;
		this.type = Conversion.type(this);
	}
	
	/**
	 * Maps the options' default mode to an int: PUBLIC gives 1, PROTECTED 2 and PACKAGE_PRIVATE 0;
	 * any other mode throws UnexpectedModeException.
	 */
	public int mode() {
		XBMode mode = options().defaultMode();
		if (mode.equals(XBMode.PUBLIC)) {
			return 1;
		} else if (mode.equals(XBMode.PROTECTED)) {
			return 2;
		} else if (mode.equals(XBMode.PACKAGE_PRIVATE)) {
			return 0;
		} else {
			throw new UnexpectedModeException(mode);
		}
	}

	/**
	 * Returns the text before the last dot, or the empty string when there is no dot; for example
	 * 'a.b.C#f' gives 'a.b'.
	 */
	public static String pkgName(String name) {
		int i = name.lastIndexOf('.');
		if (i != -1) {
			return name.substring(0, i);
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the text after the last dot, cut before the last '#' if there is one: 'a.b.C#f'
	 * gives 'C' and 'java.util.Date' gives 'Date'. A name without a dot is returned whole, even if
	 * it contains '#'.
	 */
	public static String clsName(String name) {
		int i0 = name.lastIndexOf('.');
		if (i0 != -1) {
			int i1 = name.lastIndexOf('#');
			if(i1 != -1) {
				return name.substring(i0+1, i1);
			} else {
				return name.substring(i0+1);
			}
		} else {
			return name;
		}
	}

	/**
     * Stores the defined class of an element in the root context.
     */
    public void marshallableElement (String key, Object cls) {
    	// Only the root stores; any other context forwards upward until it reaches the context
    	// whose parent is null. A repeated key overwrites the earlier value.
    	if(this.parent() == null)
    		marshallableElements.put(key, cls);
    	else
    		this.parent().marshallableElement(key, cls);
    }
    
    public Map<String, Object> marshallableElements() {
    	return this.parent() == null ? marshallableElements : this.parent().marshallableElements();
    }
    
    public boolean isMarshallableElement(String key) {
    	return marshallableElements().containsKey(key);
    }
    
    /**
     * Entries print in sorted key order because the map is a TreeMap; each non-null value is cast
     * to DefinedClass, so a value of another type raises ClassCastException.
     */
    void printMarshallableElements() {
    	System.out.println("MarshallableElements - "+marshallableElements().size());
        for (String key: marshallableElements().keySet()) {
            Object value = marshallableElements().get(key);
            System.out.print("- "+key+", ");
            if(value == null) {
            	System.out.println("null");
            } else {
            	System.out.println(((DefinedClass) value).name());
            }
        }
    }
    
    public void meClsName(String key, String cls) {
    	if(this.parent() == null)
    		meClsNames.put(key, cls);
    	else
    		this.parent().meClsName(key, cls);
    }
    
    /**
     * Returns null when the root has no entry for the key.
     */
    public String meClsName(String key) {
    	return this.parent() == null ? meClsNames.get(key) : this.parent().meClsName(key);
    }
    
    public Map<String,String> meClsNames() {
    	return this.parent() == null ? meClsNames : this.parent().meClsNames();
    }
    
    void printMEClsNames() {
    	System.out.println("MEClsNames - "+meClsNames().size());
    	for (String key: meClsNames().keySet()) {
    		String value = meClsNames().get(key);
    		System.out.println("- "+key+", "+value);
    	}
    }
    
    public void classPropertyInfo(ClassPropertyKey cpk, PropertyInfo cpi) {
    	if(this.parent() == null) {
    		classPropertyInfo.put(cpk, cpi);
    	} else {
    		this.parent().classPropertyInfo(cpk, cpi);
    	}
    }
    
    public PropertyInfo classPropertyInfo (ClassPropertyKey cpk) {
    	return this.parent() == null ? classPropertyInfo.get(cpk) : this.parent().classPropertyInfo(cpk);
    }

    public HashMap<ClassPropertyKey,PropertyInfo> classProperties() {
    	return this.parent() == null ? classPropertyInfo : this.parent().classProperties();
    }
    
    void printClassProperties() {
    	System.out.println("class/properties - "+classProperties().size());
    	for (ClassPropertyKey cpk: classProperties().keySet()) {
    		PropertyInfo o = classProperties().get(cpk);
    		System.out.println("- "+cpk+", "+o);
    	}
    }
    
	void valueReq(boolean b) {
		valueReq = b;
	}

	boolean valueReq() {
		return valueReq;
	}
	
	void valueRepeat(boolean b) {
		valueRepeat = b;
	}

	boolean valueRepeat() {
		return valueRepeat;
	}
	
	void inline(boolean b) {
		inline = b;
	}

	boolean inline() {
		return inline;
	}

	void gc(boolean b) {
		gc = b;
	}

	boolean gc() {
		return gc;
	}
	
	/**
	 * Registers cv under its name in this context only and returns the conversion it replaced, or
	 * null; a second registration with the same name overwrites the first.
	 */
	public XBConversion conversion(XBConversion cv) {
		return conversions.put(cv.name(), cv);
	}
	
	public XBConversion conversion() {
		return conversion != null ? conversion : parent() != null ? parent().conversion() : null;
	}
	
	/**
	 * Resolves the name and stores the result as this context's current conversion; if no context
	 * on the chain has it, the field becomes null and conversion() then yields an ancestor's
	 * current conversion.
	 */
	public XBConversion conversion(String cvTypeName) {
		conversion = conversion1(cvTypeName);
		return conversion;
	}
	
	private XBConversion conversion1(String cvTypeName) {
		// Null when this context's map lacks the name; the size check only skips the lookup when
		// the map is empty.
		XBConversion cv = conversions.size() > 0 && conversions.get(cvTypeName) != null  ? conversions.get(cvTypeName) : null;
		// Walks up the ancestors until one has the name, returning null past the root if none
		// does.
		return cv != null ? cv : parent() != null ? parent.conversion1(cvTypeName) : null;
	}

	void printConversions() {
    	System.out.println("Conversions - "+conversions.size());
    	for (String key: conversions.keySet()) {
    		XBConversion cv = conversions.get(key);
    		System.out.println("- "+cv);
    	}
	}
}
