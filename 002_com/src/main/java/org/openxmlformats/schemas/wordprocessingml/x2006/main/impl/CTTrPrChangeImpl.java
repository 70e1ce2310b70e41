/*
 * Adds one trPr child element to the tracked-change type it extends and gives create, read and
 * replace access to it through the store while holding the object's monitor.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPrChange;

public class CTTrPrChangeImpl extends CTTrackChangeImpl implements CTTrPrChange
{
    private static final QName TRPR$0 = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "trPr");

    public CTTrPrChangeImpl(final SchemaType sType) {
        super(sType);
    }

    public CTTrPrBase addNewTrPr() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // Each call appends another trPr element, so two calls leave two children, while
            // getTrPr and setTrPr act only on the first.
            return (CTTrPrBase)this.get_store().add_element_user(CTTrPrChangeImpl.TRPR$0);
        }
    }

    public CTTrPrBase getTrPr() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            final CTTrPrBase target = (CTTrPrBase)this.get_store().find_element_user(CTTrPrChangeImpl.TRPR$0, 0);
            return (CTTrPrBase)((target == null) ? null : target);
        }
    }

    public void setTrPr(final CTTrPrBase trPr) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // Index 0 selects the first trPr; when none exists, one is created before its content
            // is replaced with that of trPr.
            CTTrPrBase target = (CTTrPrBase)this.get_store().find_element_user(CTTrPrChangeImpl.TRPR$0, 0);
            if (target == null) {
                target = (CTTrPrBase)this.get_store().add_element_user(CTTrPrChangeImpl.TRPR$0);
            }
            target.set(trPr);
        }
    }
}
