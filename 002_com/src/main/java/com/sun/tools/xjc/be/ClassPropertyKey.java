/*
 * Key that pairs a class name with a property name for use in hash-based lookups. Either part may
 * be null: equals treats two nulls as equal and a null against a non-null as different. hashCode
 * matches that rule by counting a null part as 0.
 */
package com.sun.tools.xjc.be;

class ClassPropertyKey
{
	private String clsName;
	private String propName;

	public ClassPropertyKey(String cls, String p)
	{
		clsName = cls;
		propName = p;
	}
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof ClassPropertyKey))
			return false;
		ClassPropertyKey that = (ClassPropertyKey) other;
		if (this.clsName != null)
		{
			if (that.clsName == null)
				return false;
			if (!this.clsName.equals(that.clsName))
				return false;
		}
		else // this.clsName == null
		{
			if (that.clsName != null)
				return false;
		}
		if (this.propName != null)
		{
			if (that.propName == null)
				return false;
			if (!this.propName.equals(that.propName))
				return false;
		}
		else // this.propName == null
		{
			if (that.propName != null)
				return false;
		}
		return true;
	}

	public int hashCode()
	{
		int hashCode = 0;
		if (clsName != null)
			hashCode += clsName.hashCode();
		// The class part is multiplied by 127 before the property hash is added, so swapping the
		// two names usually gives a different value; with both parts null the result is 0.
		hashCode = hashCode * 127;
		if (propName != null)
			hashCode += propName.hashCode();
		return hashCode;
	}
	
	public String toString()
	{
		return "<" + clsName + ", " + propName + ">";
	}
}
