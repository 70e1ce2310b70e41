/*
 * Stores a whole-number measurement in the val attribute, exposed as a BigInteger through getVal
 * and setVal and as the schema-typed STTwipsMeasure through xgetVal and xsetVal. Every accessor
 * runs under the object's monitor after the orphan check and shares the VAL$0 lookup, so a value
 * written through one form can be read through the other.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import java.math.BigInteger;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTwipsMeasure;

public class CTTwipsMeasureImpl extends XmlComplexContentImpl implements CTTwipsMeasure
{
    private static final QName VAL$0 = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTTwipsMeasureImpl(final SchemaType sType) {
        super(sType);
    }

    public BigInteger getVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            final SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTwipsMeasureImpl.VAL$0);
            // Returns null when the attribute was never set; after setVal(BigInteger.valueOf(720))
            // it returns a BigInteger equal to 720.
            return (target == null) ? null : target.getBigIntegerValue();
        }
    }

    public void setVal(final BigInteger val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTwipsMeasureImpl.VAL$0);
            // The attribute is created only when it is missing, so later calls replace the value
            // of the single val attribute.
            if (target == null) {
                target = (SimpleValue)this.get_store().add_attribute_user(CTTwipsMeasureImpl.VAL$0);
            }
            target.setBigIntegerValue(val);
        }
    }

    public STTwipsMeasure xgetVal() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            return (STTwipsMeasure)this.get_store().find_attribute_user(CTTwipsMeasureImpl.VAL$0);
        }
    }

    public void xsetVal(final STTwipsMeasure val) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            STTwipsMeasure target = (STTwipsMeasure)this.get_store().find_attribute_user(CTTwipsMeasureImpl.VAL$0);
            if (target == null) {
                target = (STTwipsMeasure)this.get_store().add_attribute_user(CTTwipsMeasureImpl.VAL$0);
            }
            target.set(val);
        }
    }
}
