/*
 * Links one element name to a DXElementRef so the ref's target can be set once converted elements
 * are available.
 */
package com.sun.tools.xjc.dtd;

import com.velralor.poiwrapperlib.bind.IdentifiableElement;
import com.sun.tools.xjc.dtdx.DXElementRef;

import java.util.Map;

public class Patcher {

   public Patcher( String elt, DXElementRef target ) {
     this.elt = elt;
     this.ref = target;
   }
   public void patch( Map idTable ) {
     // Looks elt up in idTable; the value must be an IdentifiableElement, and a name not in the
     // table passes null.
     ref.name( (IdentifiableElement)idTable.get(elt));
   }
   private String elt;
   private DXElementRef ref;
}
