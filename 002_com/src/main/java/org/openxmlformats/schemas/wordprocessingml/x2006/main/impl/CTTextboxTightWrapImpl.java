/*
 * Holds a single enumerated val attribute for a text box wrap setting and exposes it in two ways:
 * as an STTextboxTightWrap.Enum constant through getVal and setVal, and as the typed XmlBeans
 * value through xgetVal and xsetVal. All four methods reach the same store entry, named by VAL$0,
 * while holding the object's monitor.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextboxTightWrap;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTextboxTightWrap;

public class CTTextboxTightWrapImpl extends XmlComplexContentImpl implements CTTextboxTightWrap
{
    private static final QName VAL$0 = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTTextboxTightWrapImpl(final SchemaType sType) {
        super(sType);
    }

    public STTextboxTightWrap.Enum getVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            final SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTextboxTightWrapImpl.VAL$0);
            return (STTextboxTightWrap.Enum)((target == null) ? null : target.getEnumValue());
        }
    }

    public void setVal(final STTextboxTightWrap.Enum val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // The lookup comes before the add so that repeated setVal calls overwrite one
            // attribute instead of creating a second; xsetVal uses the same find-or-create step.
            SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTextboxTightWrapImpl.VAL$0);
            if (target == null) {
                target = (SimpleValue)this.get_store().add_attribute_user(CTTextboxTightWrapImpl.VAL$0);
            }
            target.setEnumValue(val);
        }
    }

    public STTextboxTightWrap xgetVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // Returns the typed attribute object from the store, or null when the attribute is
            // missing.
            return (STTextboxTightWrap)this.get_store().find_attribute_user(CTTextboxTightWrapImpl.VAL$0);
        }
    }

    public void xsetVal(final STTextboxTightWrap val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            STTextboxTightWrap target = (STTextboxTightWrap)this.get_store().find_attribute_user(CTTextboxTightWrapImpl.VAL$0);
            if (target == null) {
                target = (STTextboxTightWrap)this.get_store().add_attribute_user(CTTextboxTightWrapImpl.VAL$0);
            }
            // set transfers the value of val into the attribute that belongs to this element.
            target.set(val);
        }
    }
}
