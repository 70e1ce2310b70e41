/*
 * Holds an element name and a reference, so that once a name-to-element map exists, patch can set
 * the reference's name to the element mapped under that name.
 */
package com.sun.tools.xjc;

import com.velralor.poiwrapperlib.bind.IdentifiableElement;
import com.sun.tools.xjc.xjb.XBElementRef;

import java.util.Map;

class Patcher {
    public Patcher(String elt, XBElementRef ref) {
        this.elt = elt;
        this.ref = ref;
    }

    public void patch(Map m) {
        ref.name((IdentifiableElement) m.get(elt));
    }

    private String elt;

    private XBElementRef ref;
}
