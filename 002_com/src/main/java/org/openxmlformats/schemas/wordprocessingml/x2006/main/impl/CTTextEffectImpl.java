/*
 * Wraps one element whose only content is the enumerated val attribute in the WordprocessingML
 * main namespace, and reads and writes it through the XmlBeans store inherited from
 * XmlComplexContentImpl. Each accessor locks the object's monitor and runs the orphan check before
 * it touches the store, so getVal, setVal and their x-forms can be called in any order.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextEffect;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTextEffect;

public class CTTextEffectImpl extends XmlComplexContentImpl implements CTTextEffect
{
    /**
     * Qualified name that every accessor uses to find or create the val attribute; the namespace
     * must match the schema, or lookups return null.
     */
    private static final QName VAL$0 = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTTextEffectImpl(final SchemaType sType) {
        super(sType);
    }

    public STTextEffect.Enum getVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            final SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTextEffectImpl.VAL$0);
            // An absent attribute yields null rather than an exception; otherwise the stored text
            // is mapped to its STTextEffect.Enum constant.
            return (STTextEffect.Enum)((target == null) ? null : target.getEnumValue());
        }
    }

    public void setVal(final STTextEffect.Enum val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTextEffectImpl.VAL$0);
            if (target == null) {
                target = (SimpleValue)this.get_store().add_attribute_user(CTTextEffectImpl.VAL$0);
            }
            target.setEnumValue(val);
        }
    }

    public STTextEffect xgetVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            return (STTextEffect)this.get_store().find_attribute_user(CTTextEffectImpl.VAL$0);
        }
    }

    public void xsetVal(final STTextEffect val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            STTextEffect target = (STTextEffect)this.get_store().find_attribute_user(CTTextEffectImpl.VAL$0);
            if (target == null) {
                target = (STTextEffect)this.get_store().add_attribute_user(CTTextEffectImpl.VAL$0);
            }
            target.set(val);
        }
    }
}
