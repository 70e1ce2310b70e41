/*
 * Exposes the repeated footnote child elements of a footnote document-properties XML bean and
 * inherits its other properties from CTFtnPropsImpl. Each accessor takes the object's monitor lock
 * and first checks that the object is not orphaned. It then finds, counts, inserts or removes
 * elements matching the footnote QName by zero-based index in the XMLBeans store. getFootnoteList
 * returns a view whose methods call back into these indexed accessors, so it reads the store on
 * every call instead of holding a snapshot.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnDocProps;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdnSepRef;

public class CTFtnDocPropsImpl extends CTFtnPropsImpl implements CTFtnDocProps {
    /**
     * Children are matched by namespace plus the local name "footnote", so the index used by every
     * method here counts only footnote elements.
     */
    private static final QName FOOTNOTE_QNAME = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "footnote");

    public CTFtnDocPropsImpl(SchemaType sType) {
        super(sType);
    }

    public CTFtnEdnSepRef addNewFootnote() {
        CTFtnEdnSepRef target;
        synchronized (monitor()) {
            check_orphaned();
            target = (CTFtnEdnSepRef) get_store().add_element_user(FOOTNOTE_QNAME);
        }
        return target;
    }

    public CTFtnEdnSepRef getFootnoteArray(int i) {
        CTFtnEdnSepRef target;
        synchronized (monitor()) {
            check_orphaned();
            target = (CTFtnEdnSepRef) get_store().find_element_user(FOOTNOTE_QNAME, i);
            // The store yields null when there is no i-th footnote, and that is reported as an
            // index error rather than a null result.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
        }
        return target;
    }

    public CTFtnEdnSepRef[] getFootnoteArray() {
        CTFtnEdnSepRef[] result;
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            // Matches are gathered into a fresh list and copied into a typed array, so the array's
            // length is fixed at the count found under the lock.
            get_store().find_all_element_users(FOOTNOTE_QNAME, targetList);
            result = new CTFtnEdnSepRef[targetList.size()];
            targetList.toArray(result);
        }
        return result;
    }

    public List<CTFtnEdnSepRef> getFootnoteList() {
        synchronized (monitor()) {
            // The lock covers only the orphan check; each later call on the returned view takes
            // the lock again through the accessor it delegates to.
            check_orphaned();
        }
        return new FootnoteList();
    }

    /**
     * Live list view backed by the footnote elements of this object.
     */
    private final class FootnoteList extends AbstractList<CTFtnEdnSepRef> {
        @Override
        public void add(int i, CTFtnEdnSepRef fe) {
            // A new empty element is inserted at i and fe's content is copied into it, so fe
            // itself is not attached to this object.
            CTFtnDocPropsImpl.this.insertNewFootnote(i).set(fe);
        }

        @Override
        public CTFtnEdnSepRef get(int i) {
            return CTFtnDocPropsImpl.this.getFootnoteArray(i);
        }

        @Override
        public CTFtnEdnSepRef remove(int i) {
            // The element is fetched before removal so it can be returned; removing index 1 of
            // three footnotes leaves two, with the former third now at index 1.
            CTFtnEdnSepRef old = CTFtnDocPropsImpl.this.getFootnoteArray(i);
            CTFtnDocPropsImpl.this.removeFootnote(i);
            return old;
        }

        @Override
        public CTFtnEdnSepRef set(int i, CTFtnEdnSepRef fe) {
            CTFtnEdnSepRef old = CTFtnDocPropsImpl.this.getFootnoteArray(i);
            CTFtnDocPropsImpl.this.setFootnoteArray(i, fe);
            return old;
        }

        @Override
        public int size() {
            return CTFtnDocPropsImpl.this.sizeOfFootnoteArray();
        }
    }

    public CTFtnEdnSepRef insertNewFootnote(int i) {
        CTFtnEdnSepRef target;
        synchronized (monitor()) {
            check_orphaned();
            // The new element goes before the current i-th footnote, so inserting at 0 makes it
            // the first.
            target = (CTFtnEdnSepRef) get_store().insert_element_user(FOOTNOTE_QNAME, i);
        }
        return target;
    }

    public void removeFootnote(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(FOOTNOTE_QNAME, i);
        }
    }

    public void setFootnoteArray(int i, CTFtnEdnSepRef fe) {
        synchronized (monitor()) {
            check_orphaned();
            CTFtnEdnSepRef target = (CTFtnEdnSepRef) get_store().find_element_user(FOOTNOTE_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // The existing element keeps its place and takes a copy of fe's content rather than
            // being swapped for fe.
            target.set(fe);
        }
    }

    public void setFootnoteArray(CTFtnEdnSepRef[] footnoteArray) {
        synchronized (monitor()) {
            check_orphaned();
            // The whole run of footnote elements is replaced so that it matches the given array in
            // length and order.
            arraySetterHelper(footnoteArray, FOOTNOTE_QNAME);
        }
    }

    public int sizeOfFootnoteArray() {
        int count_elements;
        synchronized (monitor()) {
            check_orphaned();
            count_elements = get_store().count_elements(FOOTNOTE_QNAME);
        }
        return count_elements;
    }
}
