/*
 * Adds the optional displacedByCustomXml attribute to the tracked-change type it extends, with
 * isSet and unset so that callers can test for the attribute and remove it. Reads return null when
 * the attribute is absent. Both setters create it on first use and otherwise overwrite the
 * existing one, so it is never duplicated.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrackChangeRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDisplacedByCustomXml;

public class CTTrackChangeRangeImpl extends CTTrackChangeImpl implements CTTrackChangeRange
{
    /**
     * Name of the attribute that every accessor here looks up, creates or removes.
     */
    private static final QName DISPLACEDBYCUSTOMXML$0 = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "displacedByCustomXml");

    public CTTrackChangeRangeImpl(final SchemaType sType) {
        super(sType);
    }

    public STDisplacedByCustomXml.Enum getDisplacedByCustomXml() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            final SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
            // A null result means the attribute is not present, which is the same condition that
            // isSetDisplacedByCustomXml reports as false.
            return (STDisplacedByCustomXml.Enum)((target == null) ? null : target.getEnumValue());
        }
    }

    public boolean isSetDisplacedByCustomXml() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // Tests for presence only, without reading the value.
            return this.get_store().find_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0) != null;
        }
    }

    public void setDisplacedByCustomXml(final STDisplacedByCustomXml.Enum displacedByCustomXml) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            SimpleValue target = (SimpleValue)this.get_store().find_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
            if (target == null) {
                target = (SimpleValue)this.get_store().add_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
            }
            // The enum constant is written as the attribute's text value.
            target.setEnumValue(displacedByCustomXml);
        }
    }

    public void unsetDisplacedByCustomXml() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // After removal, getDisplacedByCustomXml and xgetDisplacedByCustomXml return null and
            // isSetDisplacedByCustomXml returns false until a setter adds the attribute again.
            this.get_store().remove_attribute(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
        }
    }

    public STDisplacedByCustomXml xgetDisplacedByCustomXml() {
        synchronized (this.monitor()) {
            this.check_orphaned();
            return (STDisplacedByCustomXml)this.get_store().find_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
        }
    }

    public void xsetDisplacedByCustomXml(final STDisplacedByCustomXml displacedByCustomXml) {
        synchronized (this.monitor()) {
            this.check_orphaned();
            // This find-or-create step mirrors setDisplacedByCustomXml, so an attribute that was
            // unset is recreated rather than duplicated.
            STDisplacedByCustomXml target = (STDisplacedByCustomXml)this.get_store().find_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
            if (target == null) {
                target = (STDisplacedByCustomXml)this.get_store().add_attribute_user(CTTrackChangeRangeImpl.DISPLACEDBYCUSTOMXML$0);
            }
            target.set(displacedByCustomXml);
        }
    }
}
