package com.sun.tools.xjc.be;

import com.sun.tools.xjc.xjb.XBConversion;

/**
 * Stores all necessary information about a property as gathered 
 * from binding declarations.
 */
 
class PropertyInfo {
	/** Name of the property at the bind declaration. */
	private String bindName;
	
	/** Conversion attached to the property, or null. */
	private com.sun.tools.xjc.xjb.XBConversion conversion;
	
	/** Property kind: primitive, reference, etc. */
	private int kind;
	
	/** Property represents an id field. */
	private boolean id;	
	
	/**
	 * Get the bind name of the property.
	 */
	public String bindName() {
		return this.bindName;	
	}

	/**
	 * Return the conversion attached to this property, or null, if there's
	 * none.
	 */
	public com.sun.tools.xjc.xjb.XBConversion conversion() {
		return this.conversion;	
	}
	
	/**
	 * Return the property kind.
	 */
	public int kind() {
		return this.kind;	
	}
	
	/**
	 * Whether this property represents an id field.
	 */
	public boolean id() {
		return this.id;	
	}	

	/**
	 * Set whether this property represents an id field.
	 */
	public void id(boolean id) {
		this.id = id;	
	}	
	
	/**
	 * Construct a new property information object.
	 * @param bindName
	 * @param conversion
	 * @param kind
	 */
	public PropertyInfo(String bindName, XBConversion conversion,
		int kind) {
		this(bindName, conversion, kind, false);
	}

	/**
	 * Construct a new property information object.
	 * @param bindName
	 * @param conversion
	 * @param kind
	 * @param id
	 */
	public PropertyInfo(String bindName, XBConversion conversion,
		int kind, boolean id) {
		this.bindName = bindName;
		this.conversion = conversion;
		this.kind = kind;
		this.id = id;
	}
	
	/**
	 * Implement a value-equality for property descriptions.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
	
		if (!(o instanceof PropertyInfo))
			return false;

		PropertyInfo pi = (PropertyInfo)o;
		
		// Requires a non-null bindName on this object. The other side's bindName may be null and
		// then simply compares unequal.
		if(!this.bindName.equals(pi.bindName))
			return false;
			
		// conversion may be null on either side. Two nulls match, and null against non-null does
		// not.
		if(this.conversion != null) {
			if(pi.conversion == null)
				return false;
			if(!this.conversion.equals(pi.conversion))
				return false;	
		} else if(pi.conversion != null) {
			return false;
		}
		
		if(this.kind != pi.kind) 
			return false;
			
		if(this.id != pi.id) {
			return false;
		}
		return true;
	}
	
	/**
	 * Implement a hashCode() method matching equals().
	 */
	@Override
	public int hashCode() {
		// Mixes the same four fields that equals compares, so equal objects hash equally. A null
		// bindName or conversion contributes 0, and id contributes 137 or 129.
		return (((0 + ((this.bindName != null) ? this.bindName.hashCode() : 0)) * 127 +
			((this.conversion != null) ? this.conversion.hashCode() : 0)) *
			31 + ((this.id) ? 137 : 129)) * 179 + this.kind;
	}
	
	/**
	 * Human-readable representation of property info conversion object.
	 */
	@Override
	public String toString() {
		return "<" + this.bindName + ", " + this.conversion + ", " +
			this.kind + ">";
	}
}
