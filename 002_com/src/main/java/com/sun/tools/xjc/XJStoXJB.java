/*
 * Turns a DTD model (DTDX) and an XJS binding description into an XJB binding schema. generateXJB
 * walks the XJS top-level declarations in order. Each element is merged with the DTD element of
 * the same name, and each interface, enumeration or conversion is translated on its own. While
 * content models are converted, every element reference gets a Patcher, and each converted element
 * is stored by id in xjbelts. After all declarations are done, the patchers are run against that
 * map, and the finished XJB is validated. The patchers and xjbelts are per-instance state, so each
 * conversion should use a fresh instance, as the static generate does.
 */
package com.sun.tools.xjc;

import com.velralor.poiwrapperlib.bind.ValidationException;
import com.sun.tools.xjc.dtdx.DTDX;
import com.sun.tools.xjc.dtdx.DXAny;
import com.sun.tools.xjc.dtdx.DXAttribute;
import com.sun.tools.xjc.dtdx.DXChoice;
import com.sun.tools.xjc.dtdx.DXContent;
import com.sun.tools.xjc.dtdx.DXContentExpr;
import com.sun.tools.xjc.dtdx.DXElement;
import com.sun.tools.xjc.dtdx.DXElementRef;
import com.sun.tools.xjc.dtdx.DXPCData;
import com.sun.tools.xjc.dtdx.DXRepeat;
import com.sun.tools.xjc.dtdx.DXSequence;
import com.sun.tools.xjc.xjb.XBAttribute;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBClass;
import com.sun.tools.xjc.xjb.XBConstructor;
import com.sun.tools.xjc.xjb.XBContent;
import com.sun.tools.xjc.xjb.XBContentExpr;
import com.sun.tools.xjc.xjb.XBConversion;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElement;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBEnumeration;
import com.sun.tools.xjc.xjb.XBInterface;
import com.sun.tools.xjc.xjb.XBMode;
import com.sun.tools.xjc.xjb.XBOptions;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBRepeat;
import com.sun.tools.xjc.xjb.XBSequence;
import com.sun.tools.xjc.xjb.XBTopLevelDecl;
import com.sun.tools.xjc.xjb.XJB;
import com.sun.tools.xjc.xjs.XJS;
import com.sun.tools.xjc.xjs.XSAttribute;
import com.sun.tools.xjc.xjs.XSAttributeOrInternalDecl;
import com.sun.tools.xjc.xjs.XSChoice;
import com.sun.tools.xjc.xjs.XSCollection;
import com.sun.tools.xjc.xjs.XSConstructor;
import com.sun.tools.xjc.xjs.XSContent;
import com.sun.tools.xjc.xjs.XSConversion;
import com.sun.tools.xjc.xjs.XSElement;
import com.sun.tools.xjc.xjs.XSElementRef;
import com.sun.tools.xjc.xjs.XSEnumeration;
import com.sun.tools.xjc.xjs.XSInterface;
import com.sun.tools.xjc.xjs.XSOptions;
import com.sun.tools.xjc.xjs.XSRest;
import com.sun.tools.xjc.xjs.XSSequence;
import com.sun.tools.xjc.xjs.XSTopLevelDecl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XJStoXJB {
  /**
   * Cached Class object for DXPCData, loaded on first use by loadClass and passed to the exception
   * thrown when a VALUE element's content is not PCDATA.
   */
  static Class dxPCDataClass;

  /**
   * Creates a new converter for each call, so the patchers and element map from one conversion
   * never leak into another.
   */
  public static XJB generate(DTDX dtdx, XJS xjs) throws ValidationException {
    return new XJStoXJB().generateXJB(dtdx, xjs);
  }


  /**
   * Holds each Patcher made while content is converted. Each one pairs an element name or id with
   * an XBElementRef that was created before its target element was registered. They are applied in
   * one pass at the end of generateXJB.
   */
  private List patchers = new ArrayList();
  /**
   * Maps XBElement.id() to the XBElement itself. It is filled in convert(DXElement, XSElement) and
   * handed to every Patcher.
   */
  private Map xjbelts = new HashMap();

  public XJB generateXJB(DTDX dtdx, XJS xjs) throws ValidationException {
    // Must run before any content conversion, because the rest and repeated-sequence binds read
    // defCollection.
    defCollection(xjs);
    XJB xjb = new XJB();
    // Any non-null XJS version, whatever its value, yields the fixed version string "1.0".
    if (xjs.version() != null) {
      xjb.version("1.0");
    }
    if (xjs.options() != null) {
      xjb.options(convert(xjs.options()));
    }

    // Output order follows the XJS order. An enumeration adds two entries: the enumeration itself,
    // followed by the conversion generated for it.
    Iterator iter = xjs.contents().iterator();
    while (iter.hasNext()) {
      XSTopLevelDecl decl = (XSTopLevelDecl)iter.next();

      if (decl instanceof XSElement) {
        XSElement elem = (XSElement)decl;
        // Throws MissingElementException when no DTD element has this name.
        DXElement dxEle = findElement(elem.name(), dtdx);
        XBTopLevelDecl xjbDecl = convert(dxEle, elem);
        xjb.contents().add(xjbDecl);
      }
      else if (decl instanceof XSInterface) {
        XSInterface xsInt = (XSInterface)decl;
        XBInterface xbInt = convert(xsInt);
        xjb.contents().add(xbInt);
      }
      else if (decl instanceof XSEnumeration) {
        XSEnumeration xsEnum = (XSEnumeration)decl;
        XBEnumeration xbEnum = convert(xsEnum);
        xjb.contents().add(xbEnum);

        XBConversion xbConvert = generate(xsEnum);
        xjb.contents().add(xbConvert);
      }
      else if (decl instanceof XSConversion) {
        XSConversion xsConvert = (XSConversion)decl;
        XBConversion xbConvert = convert(xsConvert);
        xjb.contents().add(xbConvert);
      }
      else {
        // Any other declaration type stops the whole conversion.
        throw new UnexpectedDeclarationException(decl);
      }
    }

    // Runs only after every top-level element has been converted and put in xjbelts, so references
    // can point to elements declared later in the XJS.
    Iterator iter2 = patchers.iterator();
    while (iter2.hasNext()) {
      Patcher patch = (Patcher)iter2.next();
      patch.patch(xjbelts);
    }

    // May throw ValidationException, the only checked failure this method reports.
    xjb.validate();
    return xjb;
  }


  private XBMode defMode;
  /**
   * Reads the default mode from the options of a freshly built XJB, rather than from the input.
   */
  private void defMode() {
    XJB xjb = new XJB();
    XBOptions xbOpts = xjb.options();
    defMode = xbOpts.defaultMode();
  }

  private XBBind.Collection defCollection;
  /**
   * Falls back to a new XSOptions when the XJS or its options are null. The XS collection value is
   * carried to XBBind.Collection by its string form, so both enums must use the same names.
   */
  private void defCollection(XJS xjs) {
    XSOptions xsOpts = xjs == null || xjs.options() == null
        ? new XSOptions() : xjs.options();
    XSCollection xsColl = xsOpts.defaultReferenceCollectionType();
    defCollection = XBBind.Collection.parse(xsColl.toString());
  }

  /**
   * Collection class set on a bind whenever its collection kind is LIST.
   */
  private static final String defCollClass = "java.util.ArrayList";

  private static final boolean trackBinds = false;

  private String trackBinds(String name, int number) {
    return number + " " + name;
  }

  /**
   * Linear search by exact name: the first DTD element that matches wins, and no match throws
   * MissingElementException.
   */
  private DXElement findElement(String name, DTDX dtdx) {
    Iterator iter = dtdx.elements().iterator();
    DXElement elem;
    while (iter.hasNext()) {
      elem = (DXElement)iter.next();
      if (name.equals(elem.name())) {
        return elem;
      }
    }
    throw new MissingElementException(name);
  }

  /**
   * Copies only the settings the XJS actually gives: the package when non-null, and the three
   * flags when their has* test is true. Anything else keeps the XBOptions defaults.
   */
  private XBOptions convert(XSOptions xs) {
    XBOptions xb = new XBOptions();

    if (xs._package() != null) {
      xb.defaultPackage(xs._package());
    }
    if (xs.hasPropertyGetSetPrefixes()) {
      xb.accessMethodGetSetPrefixes(xs.propertyGetSetPrefixes());
    }
    if (xs.hasMarshallable()) {
      xb.marshallable(xs.marshallable());
    }
    if (xs.hasUnmarshallable()) {
      xb.unmarshallable(xs.unmarshallable());
    }
    return xb;
  }

  /**
   * Builds an XBElement and, for elements of type CLASS, wraps it in an XBClass with the XJS class
   * name and optional root flag. The result is the class when one was made, and otherwise the bare
   * element. Attributes go on the element, while constructors, enumerations and conversions go
   * into the class's internal declarations.
   */
  private XBTopLevelDecl convert(DXElement dxElem, XSElement xsElem) {
    String elemName = xsElem.name();
    XBElement xbElem = new XBElement(elemName);
    XBClass xbClass = null;
    XBTopLevelDecl result = null;

    if (xsElem.type() == XSElement.Type.CLASS) {
      String className = xsElem._class();
      xbClass = new XBClass(className);
      xbClass.mode(defMode);
      if (xsElem.hasRoot()) {
        xbClass.root(xsElem.root());
      }
      result = xbClass;
    }

    // The first list maps to attributeOrBindDecl1 or internalDecl1, and the second list, below,
    // maps to the matching "2" lists, so each entry keeps its position.
    Iterator iter = xsElem.attributeOrInternalDecl1().iterator();
    XSAttributeOrInternalDecl ai1;
    while (iter.hasNext()) {
      ai1 = (XSAttributeOrInternalDecl)iter.next();
      if (ai1 instanceof XSAttribute) {
        XSAttribute xsAttr = (XSAttribute)ai1;
        // The DTD attribute supplies the type and default, and the XJS attribute supplies the
        // property name, collection and conversion. A name missing from the DTD throws
        // MissingAttributeException.
        DXAttribute dxAttr = findAttribute(xsAttr.name(), dxElem);
        XBBind xbAttr = convert(dxAttr, xsAttr);
        xbElem.attributeOrBindDecl1().add(xbAttr);
      }
      else if (ai1 instanceof XSConstructor) {
        XSConstructor xsCons = (XSConstructor)ai1;
        XBConstructor xbCons = convert(xsCons);
        xbClass.internalDecl1().add(xbCons);
      }
      else if (ai1 instanceof XSEnumeration) {
        XSEnumeration xsEnum = (XSEnumeration)ai1;
        XBEnumeration xbEnum = convert(xsEnum);
        xbClass.internalDecl1().add(xbEnum);

        XBConversion xbConvert = generate(xsEnum);
        xbClass.internalDecl1().add(xbConvert);
      }
      else if(ai1 instanceof XSConversion) {
        XSConversion xsConvert = (XSConversion)ai1;
        XBConversion xbConvert = convert(xsConvert);
        xbClass.internalDecl1().add(xbConvert);
      }
      else {
        throw new UnexpectedTypeException(ai1);
      }
    }
    iter = xsElem.attributeOrInternalDecl2().iterator();
    XSAttributeOrInternalDecl ai2;
    while (iter.hasNext()) {
      ai2 = (XSAttributeOrInternalDecl)iter.next();
      if (ai2 instanceof XSAttribute) {
        XSAttribute xsAttr = (XSAttribute)ai2;
        DXAttribute dxAttr = findAttribute(xsAttr.name(), dxElem);
        XBBind xbAttr = convert(dxAttr, xsAttr);
        xbElem.attributeOrBindDecl2().add(xbAttr);
      }
      else if (ai2 instanceof XSConstructor) {
        XSConstructor xsCons = (XSConstructor)ai2;
        XBConstructor xbCons = convert(xsCons);
        xbClass.internalDecl2().add(xbCons);
      }
      else if (ai2 instanceof XSEnumeration) {
        XSEnumeration xsEnum = (XSEnumeration)ai2;
        XBEnumeration xbEnum = convert(xsEnum);
        xbClass.internalDecl2().add(xbEnum);

        XBConversion xbConvert = generate(xsEnum);
        xbClass.internalDecl2().add(xbConvert);
      }
      else if(ai2 instanceof XSConversion) {
        XSConversion xsConvert = (XSConversion)ai2;
        XBConversion xbConvert = convert(xsConvert);
        xbClass.internalDecl2().add(xbConvert);
      }
      else {
        throw new UnexpectedTypeException(ai2);
      }
    }

    XBContent xbContent;
    XSContent xsContent;
    DXContent dxContent;
    DXContentExpr dxExpr;

    // Explicit XJS content is matched against the kind of DTD content expression. When the DTD
    // element has no content, the element is left without content.
    if (xsElem.content() != null) {
      xbContent = new XBContent();
      xsContent = xsElem.content();
      dxContent = dxElem.content();

      if (dxContent != null && dxContent.content() != null) {
        dxExpr = dxContent.content();

        if (dxExpr instanceof DXPCData) {
          xbElem.content(convert((DXPCData)dxExpr, xsContent, xsElem.convert()));
        }
        else if (dxExpr instanceof DXElementRef) {
          xbElem.content(convertContent((DXElementRef)dxExpr, xsContent));
        }
        else if (dxExpr instanceof DXSequence) {
          DXSequence dxSeq = (DXSequence)dxExpr;
          // A sequence whose repeat is not ONE is nested in a fresh DXSequence. The repeated
          // sequence then becomes a single child, converted by the recursive sequence conversion
          // with its own repeat.
          if ( ! dxSeq.repeat().equals(DXRepeat.ONE)) {
            DXSequence extra = new DXSequence();
            extra.contents().add(dxSeq);
            xbElem.content(convertContent(extra, xsContent));
          }
          else {
            xbElem.content(convertContent((DXSequence)dxExpr, xsContent));
          }
        }
        else if (dxExpr instanceof DXChoice) {
          xbElem.content(convertContent((DXChoice)dxExpr, xsContent));
        }
        else if (dxExpr instanceof DXAny) {
          // An ANY content model is not supported and aborts with UnsupportedOperationException.
          throw new UnsupportedOperationException("any");
        }
      }
    }
    else if (xsElem.type().equals(XSElement.Type.VALUE)) {
      xbContent = new XBContent();
      dxContent = dxElem.content();
      if (dxContent.content() == null) {
        throw new UnexpectedContentException("empty");
      }
      dxExpr = dxContent.content();
      if (!(dxExpr instanceof DXPCData)) {
        // Loads the DXPCData class on the first failure and reuses the cached value afterwards.
        throw new UnexpectedTypeException(dxExpr, dxPCDataClass != null
            ? dxPCDataClass : (dxPCDataClass = loadClass("com.sun.tools.xjc.dtdx.DXPCData")));
      }

      // A named conversion wraps the PCDATA, so the text is converted through it instead of being
      // bound as a plain string.
      if (xsElem.convert() != null) {
        String conversion = xsElem.convert();
        XBConvert xbConvert = new XBConvert(conversion);
        xbConvert.content(new XBPCData());
        xbContent.content(xbConvert);
      }
      else {
        xbContent.content(new XBPCData());
      }
      xbElem.content(xbContent);
    }

    // Every converted element is registered by id, whether or not it ends up inside a class, so
    // the patchers can find it.
    xjbelts.put(xbElem.id(), xbElem);

    if (xbClass != null) {
      xbClass.element(xbElem);
    }
    else {
      result = xbElem;
    }

    return result;
  }

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
   * need no throws clause.
   */
  static Class loadClass(String name)  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Produces a bind named by the XJS property around an XBAttribute built from the DTD
   * declaration. The type and default keyword cross from the DTD enums to the XB enums by their
   * string forms. A conversion, when given, sits between the bind and the attribute.
   */
  private XBBind convert(DXAttribute dxAttr, XSAttribute xsAttr) {
    XBBind xbBind = new XBBind(xsAttr.property());
    xbBind.mode(defMode);
    if (xsAttr.collection() != null) {
      xbBind.collection(convert(xsAttr.collection()));
      // A LIST collection also fixes the collection class to java.util.ArrayList. Other collection
      // kinds leave the class unset.
      if (xsAttr.collection().equals(XSCollection.LIST)) {
         xbBind.collectionClass(defCollClass);
      }
    }

    XBAttribute xbAttr = new XBAttribute(xsAttr.name());

    xbAttr.type(XBAttribute.Type.parse(dxAttr.type().toString()));
    // The enum values list is emptied first, so the result holds exactly the DTD values.
    if (dxAttr.enumValues() != null) {
      xbAttr.emptyEnumValues();
      xbAttr.enumValues().addAll(dxAttr.enumValues());
    }
    if (dxAttr._default() != null) {
      xbAttr._default(XBAttribute.Default.parse(dxAttr._default().toString()));
    }
    if (dxAttr.defaultValue() != null) {
      xbAttr.defaultValue(dxAttr.defaultValue());
    }

    if (xsAttr.convert() != null) {
      XBConvert xbConvert = new XBConvert(xsAttr.convert());
      xbConvert.content(xbAttr);
      xbBind.content(xbConvert);
    }
    else {
      xbBind.content(xbAttr);
    }

    return xbBind;
  }

  /**
   * Looks in attributes1 first and then attributes2, returning the first attribute whose name
   * matches. No match throws MissingAttributeException.
   */
  private DXAttribute findAttribute(String name, DXElement elem) {
    Iterator iter = elem.attributes1().iterator();
    DXAttribute attr;
    while (iter.hasNext()) {
      attr = (DXAttribute)iter.next();
      if (name.equals(attr.name())) {
        return attr;
      }
    }
    iter = elem.attributes2().iterator();
    while (iter.hasNext()) {
      attr = (DXAttribute)iter.next();
      if (name.equals(attr.name())) {
        return attr;
      }
    }
    throw new MissingAttributeException(name);
  }

  /**
   * Binds PCDATA content either to the XJS property or, when there is none, to the rest property.
   * The convert argument is applied only in the property case; the rest case always binds plain
   * PCDATA.
   */
  private XBContent convert(DXPCData dxNode, XSContent xsNode,
      String convert) {

    XBContent xbNode = new XBContent();
    XBBind xbBind = new XBBind();
    xbBind.mode(defMode);
    if (xsNode.property() != null) {
      xbBind.name(xsNode.property());
      if (xsNode.collection() != null) {
        xbBind.collection(convert(xsNode.collection()));
        if (xsNode.collection().equals(XSCollection.LIST)) {
          xbBind.collectionClass(defCollClass);
        }
      }

      if (convert != null) {
        XBConvert xbConvert = new XBConvert(convert);
        xbConvert.content(new XBPCData());
        xbBind.content(xbConvert);
      }
      else {
        xbBind.content(new XBPCData());
      }
    }
    else {
      XSRest rest = xsNode.rest();
      xbBind.name(rest.property());
      if (rest.collection() != null) {
        xbBind.collection(convert(rest.collection()));
        if (rest.collection().equals(XSCollection.LIST)) {
          xbBind.collectionClass(defCollClass);
        }
      }
      xbBind.content(new XBPCData());
    }
    xbNode.content(xbBind);
    return xbNode;
  }

  /**
   * Maps an XS collection to the XB one by matching the string forms of the two enums.
   */
  private XBBind.Collection convert(XSCollection xsColl) {
    return XBBind.Collection.parse(xsColl.toString());
  }

  /**
   * Handles DTD content that is a single element reference, in three ways. A content property
   * gives a bind whose collection class is the XJS supertype. A lone XJS element-ref gives a bind
   * named by that ref's property, followed by an optional rest bind. Only a rest gives a rest
   * sequence holding the reference. In all three cases the reference's repeat comes from the DTD.
   * With none of these, the content comes back empty.
   */
  private XBContent convertContent(DXElementRef dxNode, XSContent xsNode)
  {
    XBElementRef xbRef;
    XBContent xbContent = new XBContent();
    List contents = xsNode.contents();
    XBBind xbBind;

    xbRef = new XBElementRef();
    xbRef.repeat(XBRepeat.parse(dxNode.repeat().toString()));
    xbBind = new XBBind();
    if (xsNode.property() != null) {
      // The patcher is keyed by the id of the DTD element name, so the reference is resolved
      // against xjbelts once all elements exist.
      Patcher patch = new Patcher(dxNode.name().id(), xbRef);
      patchers.add(patch);
      xbBind.name(xsNode.property());
      xbBind.collection(convert(xsNode.collection()));
      xbBind.collectionClass(xsNode.supertype());
      xbBind.mode(defMode);
      xbBind.content(xbRef);
      xbContent.content(xbBind);
    }

    else if (contents.size() == 1 && contents.get(0) instanceof XSElementRef) {

      XSElementRef eRef = (XSElementRef)contents.get(0);
      // Here the patcher is keyed by the name given in the XJS element-ref, not by the DTD name.
      Patcher patch = new Patcher(eRef.name(), xbRef);
      patchers.add(patch);
      xbBind.name(eRef.property());

      if (eRef.collection() != null) {
        xbBind.collection(convert(eRef.collection()));
        if (eRef.collection().equals(XSCollection.LIST)) {
          xbBind.collectionClass(defCollClass);
        }
      }
      xbBind.mode(defMode);
      xbBind.content(xbRef);
      xbContent.content(xbBind);

      if (xsNode.rest() != null) {
        // The current content is a bind, so the rest conversion takes its last branch. It returns
        // a new sequence of [this bind, rest bind with an empty sequence], and the null id is
        // never used.
        xbContent.content(convert(xsNode.rest(), xbContent.content(), null));
      }
    }
    else if (xsNode.rest() != null) {
      // The reference goes to the rest conversion, which marks the new sequence as rest, puts the
      // reference inside the rest bind and registers the patcher under the DTD id.
      xbContent.content(convert(xsNode.rest(), xbRef, dxNode.name().id()));
    }
    return xbContent;
  }


  /**
   * Converts a DTD sequence. If the XJS lists items and gives no property, items are paired one to
   * one with the DTD children, and the leftover children go under an optional rest bind. Otherwise
   * all children sit in one bind named by the property or, failing that, by the rest. For example,
   * DTD (a, b, c) with XJS [element-ref a] plus a rest gives [bind a, rest bind containing refs b
   * and c].
   */
  private XBContent convertContent(DXSequence dxNode, XSContent xsNode) {
    XBContentExpr xbExpr;
    XBContent xbContent = new XBContent();
    XBBind xbBind;
    XSRest rest;

    if ( ! xsNode.contents().isEmpty() &&  xsNode.property() == null)
    {
      XBSequence xbSeq = new XBSequence();
      xbSeq.repeat(XBRepeat.parse(dxNode.repeat().toString()));
      Iterator iter = dxNode.contents().iterator();
      Iterator iter2 = xsNode.contents().iterator();
      Object xsObj, dxObj;

      // Both iterators advance together, and a pair whose kinds differ, such as an XJS choice
      // against a DTD element ref, is skipped without output.
      while (iter2.hasNext()) {
        xsObj = iter2.next();
        dxObj = iter.next();

        if (xsObj instanceof XSElementRef && dxObj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)dxObj, (XSElementRef)xsObj);
          xbSeq.contents().add(xbExpr);
        }
        else if (xsObj instanceof XSSequence && dxObj instanceof DXSequence) {
          xbSeq.contents().add(convert((DXSequence)dxObj, (XSSequence)xsObj));
        }
        else if (xsObj instanceof XSChoice && dxObj instanceof DXChoice) {
          xbSeq.contents().add(convert((DXChoice)dxObj, (XSChoice)xsObj));
        }
      }

      if (xsNode.rest() != null) {
        XSRest xsRest = xsNode.rest();
        XBBind bind2 = new XBBind(xsRest.property());
        // The rest bind always takes the default collection from the options, and it gets
        // ArrayList as its class when that default is LIST.
        bind2.collection(defCollection);
        if (bind2.collection().equals(convert(XSCollection.LIST))) {
          bind2.collectionClass(defCollClass);
        }
        XBSequence seq2 = new XBSequence();
        seq2.repeat(XBRepeat.ONE);
        seq2.rest(true);

        // Continues the same DTD iterator, so only children after the paired ones land in the rest
        // sequence. These are converted without XJS data, which makes them unbound refs, sequences
        // or choices.
        while (iter.hasNext()) {
          dxObj = iter.next();
          if (dxObj instanceof DXElementRef) {
            xbExpr = convert((DXElementRef)dxObj, null);
            seq2.contents().add(xbExpr);
          }
          else if (dxObj instanceof DXSequence) {
            xbExpr = convert((DXSequence)dxObj, null);
            seq2.contents().add(xbExpr);
          }
          else if (dxObj instanceof DXChoice) {
            xbExpr = convert((DXChoice)dxObj, null);
            seq2.contents().add(xbExpr);
          }
        }
        bind2.content(seq2);
        xbSeq.contents().add(bind2);
      }

      if (xbSeq != null) {
        xbContent.content(xbSeq);
      }
      else {
        xbContent.content(null);
      }

    }
    else {
      // In this branch the sequence repeat is fixed to ONE, whatever the DTD sequence's repeat is.
      // Empty XJS contents with no property also land here and therefore use the rest.
      xbExpr = null;
      XBSequence xbSeq = new XBSequence();
      xbSeq.repeat(XBRepeat.ONE);

      if (xsNode.property() != null) {
        xbBind = new XBBind(xsNode.property());
        xbBind.collection(convert(xsNode.collection()));
        xbBind.collectionClass(xsNode.supertype());
      }
      else {
        rest = xsNode.rest();
        // Only the rest form marks the sequence as rest. Its collection and class come from the
        // rest's own settings rather than the defaults.
        xbSeq.rest(true);
        xbBind = new XBBind(rest.property());
        xbBind.collection(convert(rest.collection()));
        xbBind.collectionClass(rest.supertype());
      }

      xbBind.mode(defMode);

      Iterator iter = dxNode.contents().iterator();
      Object obj;
      while (iter.hasNext()) {
        obj = iter.next();
        if (obj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          xbExpr = convert((DXSequence)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          xbExpr = convert((DXChoice)obj, null);
          xbSeq.contents().add(xbExpr);
        }
      }
      xbBind.content(xbSeq);
      xbContent.content(xbBind);
    }
    return xbContent;
  }

  /**
   * When the first XS item is a choice, the result is a sequence of the choice bind followed by an
   * optional rest bind with an empty rest sequence. Otherwise it is a single bind around the
   * choice, taken from the property or the rest, or the bare choice when neither is given.
   */
  private XBContent convertContent(DXChoice dxChoice, XSContent xsNode) {
    // Unlike the sequence converters, the choice loops here also turn DTD PCDATA children into
    // XBPCData entries.
    XBContent xbNode = new XBContent();
    XBBind xbBind;
    XSChoice xsChoice;
    XBChoice xbChoice;
    XBContentExpr xbExpr;
    XBSequence xbSeq = null;

    if (xsNode.property() != null) {
      xbBind = new XBBind(xsNode.property());
      xbBind.collection(convert(xsNode.collection()));
      xbBind.collectionClass(xsNode.supertype());
    }
    else if (xsNode.contents().size() > 0 &&
        xsNode.contents().get(0) instanceof XSChoice) {

      xsChoice = (XSChoice)xsNode.contents().get(0);
      xbBind = new XBBind(xsChoice.property());
      // An XJS choice without its own collection falls back to the default collection from the
      // options.
      if (xsChoice.collection() != null) {
        xbBind.collection(convert(xsChoice.collection()));
      }
      else {
        xbBind.collection(defCollection);
      }
      xbBind.collectionClass(xsChoice.supertype());

      xbChoice = new XBChoice();
      xbChoice.repeat(XBRepeat.parse(dxChoice.repeat().toString()));
      Iterator iter = dxChoice.contents().iterator();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          xbExpr = convert((DXSequence)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          xbExpr = convert((DXChoice)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXPCData) {
          xbExpr = convert((DXPCData)obj);
          xbChoice.contents().add(xbExpr);
        }
      }
      xbBind.content(xbChoice);

      // The choice bind goes first in a ONE-repeat sequence. Any rest bind added after it holds an
      // empty sequence marked as rest.
      xbSeq = new XBSequence();
      xbSeq.repeat(XBRepeat.ONE);
      xbSeq.contents().add(xbBind);

      if (xsNode.rest() != null) {
        XSRest xsRest = xsNode.rest();
        xbBind = new XBBind(xsRest.property());
        if (xsRest.collection() != null) {
          xbBind.collection(convert(xsRest.collection()));
        }
        else {
          xbBind.collection(defCollection);
        }

        xbBind.collectionClass(xsRest.supertype());
        XBSequence xbSeqRest = new XBSequence();
        xbSeqRest.rest(true);
        xbBind.content(xbSeqRest);
        xbSeq.contents().add(xbBind);
      }
    }
    else if (xsNode.rest() != null) {
      XSRest xsRest = xsNode.rest();
      xbBind = new XBBind(xsRest.property());
      xbBind.collection(convert(xsRest.collection()));
      xbBind.collectionClass(xsRest.supertype());
    }
    else {
      xbBind = null;
    }

    // This choice becomes the content only when xbSeq is still null. Its children are converted
    // just as in the loop above.
    xbChoice = new XBChoice();
    xbChoice.repeat(XBRepeat.parse(dxChoice.repeat().toString()));
    Iterator iter = dxChoice.contents().iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof DXElementRef) {
        xbExpr = convert((DXElementRef)obj, null);
        xbChoice.contents().add(xbExpr);
      }
      else if (obj instanceof DXSequence) {
        xbExpr = convert((DXSequence)obj, null);
        xbChoice.contents().add(xbExpr);
      }
      else if (obj instanceof DXChoice) {
        xbExpr = convert((DXChoice)obj, null);
        xbChoice.contents().add(xbExpr);
      }
      else if (obj instanceof DXPCData) {
        xbExpr = convert((DXPCData)obj);
        xbChoice.contents().add(xbExpr);
      }
    }
    // With no property, no leading XJS choice and no rest, the choice is returned bare. With a
    // property or a rest alone, it is wrapped in that bind. When a leading XJS choice built a
    // sequence, that sequence is returned instead.
    if (xbSeq == null && xbBind == null) {
      xbNode.content(xbChoice);
    }
    else if (xbSeq == null) {
      xbBind.content(xbChoice);
      xbNode.content(xbBind);
    }
    else {
      xbNode.content(xbSeq);
    }
    return xbNode;
  }

  /**
   * The repeat always comes from the DTD. With XJS data the result is a bind named by its property
   * around the reference, and the patcher is keyed by the XJS name. Without XJS data it is the
   * bare reference, keyed by the DTD element id. Either way, every reference gets exactly one
   * patcher.
   */
  private XBContentExpr convert(DXElementRef dxNode, XSElementRef xsNode) {
    XBContentExpr node;
    XBElementRef ref = new XBElementRef();
    ref.repeat(XBRepeat.parse(dxNode.repeat().toString()));
    if (xsNode != null) {
      Patcher patch = new Patcher(xsNode.name(), ref);
      patchers.add(patch);
      XBBind bind = new XBBind(xsNode.property());
      node = bind;
      bind.mode(defMode);
      if (xsNode.collection() != null) {
        bind.collection(convert(xsNode.collection()));
        if (xsNode.collection().equals(XSCollection.LIST)) {
          bind.collectionClass(defCollClass);
        }
      }
      bind.content(ref);
    }
    else {
      Patcher patch = new Patcher(dxNode.name().id(), ref);
      patchers.add(patch);
      node = ref;
    }
    return node;
  }

  /**
   * Children are always converted without XJS data, so everything nested below the top bind is
   * unbound. Only element refs, sequences and choices are kept; other children produce nothing.
   */
  private XBContentExpr convert(DXSequence dxNode, XSSequence xsNode) {
    XBContentExpr xbExpr;
    XBSequence xbSeq = new XBSequence();
    xbSeq.repeat(XBRepeat.parse(dxNode.repeat().toString()));
    if (xsNode != null) {
      XBBind xbBind = new XBBind(xsNode.property());
      xbBind.mode(defMode);
      // A collection is set only when the DTD sequence repeats, and then it is the default from
      // the options. The ArrayList class below depends only on the XJS collection being LIST.
      if ( ! dxNode.repeat().equals(DXRepeat.ONE)) {
        xbBind.collection(defCollection);
      }

      if (xsNode.collection() != null &&
          xsNode.collection().equals(XSCollection.LIST)) {

        xbBind.collectionClass(defCollClass);
      }

      Iterator iter = dxNode.contents().iterator();
      Object obj;
      while (iter.hasNext()) {
        obj = iter.next();

        if      (obj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          xbExpr = convert((DXSequence)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          xbExpr = convert((DXChoice)obj, null);
          xbSeq.contents().add(xbExpr);
        }
      }

      xbBind.content(xbSeq);
      xbExpr = xbBind;
    }
    else {
      Iterator iter = dxNode.contents().iterator();
      Object obj;
      while (iter.hasNext()) {
        obj = iter.next();

        if (obj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          xbExpr = convert((DXSequence)obj, null);
          xbSeq.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          xbExpr = convert((DXChoice)obj, null);
          xbSeq.contents().add(xbExpr);
        }
      }
      xbExpr = xbSeq;
    }
    return xbExpr;
  }

  /**
   * Mirrors the sequence form. With an XJS choice the result is a bind around the choice, and
   * without one it is the bare choice. PCDATA children are not carried over here, unlike in
   * convertContent for choices.
   */
  private XBContentExpr convert(DXChoice dxChoice, XSChoice xsChoice) {
    XBChoice xbChoice = new XBChoice();
    xbChoice.repeat(XBRepeat.parse(dxChoice.repeat().toString()));
    if (xsChoice != null) {
      XBBind xbBind = new XBBind(xsChoice.property());
      xbBind.mode(defMode);
      if (xsChoice.collection() != null) {
        xbBind.collection(convert(xsChoice.collection()));
        if (xsChoice.collection().equals(XSCollection.LIST)) {
          xbBind.collectionClass(defCollClass);
        }
      }
      Iterator iter = dxChoice.contents().iterator();
      Object obj;
      while (iter.hasNext()) {
        obj = iter.next();

        if (obj instanceof DXElementRef) {
            XBContentExpr xbExpr = convert((DXElementRef)obj, null);
            xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          XBContentExpr xbExpr = convert((DXSequence)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          XBContentExpr xbExpr = convert((DXChoice)obj, null);
          xbChoice.contents().add(xbExpr);
        }
      }
      xbBind.content(xbChoice);
      return xbBind;
    }
    else {
      Iterator iter = dxChoice.contents().iterator();
      Object obj;
      XBContentExpr xbExpr;
      while (iter.hasNext()) {
        obj = iter.next();
        if (obj instanceof DXElementRef) {
          xbExpr = convert((DXElementRef)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXSequence) {
          xbExpr = convert((DXSequence)obj, null);
          xbChoice.contents().add(xbExpr);
        }
        else if (obj instanceof DXChoice) {
          xbExpr = convert((DXChoice)obj, null);
          xbChoice.contents().add(xbExpr);
        }
      }
      return xbChoice;
    }
  }

  /**
   * The DTD node holds nothing that is read; every PCDATA becomes a new, empty XBPCData.
   */
  private XBContentExpr convert (DXPCData dxData) {
    return new XBPCData();
  }

  /**
   * Adds a rest bind, named by the rest property and using the default collection, to the given
   * expression. A sequence is changed in place: the bind, with an empty sequence, is appended to
   * it and the same sequence is returned. An element ref goes inside the bind, in a new sequence
   * marked as rest, and a patcher is registered under id. Anything else becomes a new sequence of
   * [expression, bind].
   */
  private XBSequence convert(XSRest xsRest, XBContentExpr xbExpr, String id) {
    XBSequence xbSeq;
    XBBind xbBind = new XBBind(xsRest.property());
    xbBind.mode(defMode);
    xbBind.collection(defCollection);
    if (xsRest.supertype() != null) {
      xbBind.collectionClass(xsRest.supertype());
    }

    if (xbExpr instanceof XBSequence) {
      xbBind.content(new XBSequence());
      xbSeq = (XBSequence)xbExpr;
      xbSeq.contents().add(xbBind);
    }

    else if (xbExpr instanceof XBElementRef) {
      xbSeq = new XBSequence();
      xbSeq.rest(true);
      XBElementRef xbRef = (XBElementRef)xbExpr;
      Patcher patch = new Patcher(id, xbRef);
      patchers.add(patch);
      xbBind.content(xbRef);
      xbSeq.contents().add(xbBind);
    }
    else {
      xbBind.content(new XBSequence());
      xbSeq = new XBSequence();
      xbSeq.contents().add(xbExpr);
      xbSeq.contents().add(xbBind);
    }
    return xbSeq;
  }

  private XBConstructor convert(XSConstructor xsCons) {
    XBConstructor xbCons = new XBConstructor();
    xbCons.mode(defMode);
    // Properties are emptied only when the XJS lists some, then all XJS properties are appended.
    if (!xsCons.properties().isEmpty()) {
      xbCons.emptyProperties();
    }
    xbCons.properties().addAll(xsCons.properties());
    return xbCons;
  }

  /**
   * Members and properties are each replaced by the XJS lists only when those lists are non-empty;
   * otherwise the XBInterface keeps what its constructor set.
   */
  private XBInterface convert(XSInterface xsInt) {
    XBInterface xbInt = new XBInterface(xsInt.name());
    xbInt.mode(defMode);
    if (!xsInt.members().isEmpty()) {
      xbInt.emptyMembers();
      xbInt.members().addAll(xsInt.members());
    }
    if (!xsInt.properties().isEmpty()) {
      xbInt.emptyProperties();
      xbInt.properties().addAll(xsInt.properties());
    }
    return xbInt;
  }

  private XBEnumeration convert(XSEnumeration xsEnum) {
    XBEnumeration xbEnum = new XBEnumeration(xsEnum.name(), xsEnum.members());
    xbEnum.mode(defMode);
    return xbEnum;
  }

  /**
   * Builds the conversion that every enumeration gets, with its type set to the enumeration name.
   * For an enumeration named Color, the parse method is "Color.parse" and the print method is
   * "toString".
   */
  private XBConversion generate(XSEnumeration xsEnum) {
    String name = xsEnum.name();
    String parse = name + ".parse";
    String print = "toString";
    return new XBConversion(name, name, parse, print);
  }

  /**
   * Missing settings get defaults: the type becomes the conversion's own name, parse becomes "new"
   * and print becomes "toString".
   */
  private XBConversion convert(XSConversion xsConvert) {
    XBConversion xbConvert = new XBConversion(xsConvert.name());

    if (xsConvert.type() != null) {
      xbConvert.type(xsConvert.type());
    }
    else {
      xbConvert.type(xsConvert.name());
    }
    if (xsConvert.parse() != null) {
      xbConvert.parse(xsConvert.parse());
    }
    else {
      String parse = "new";  // default parse method
      xbConvert.parse(parse);
    }
    if (xsConvert.print() != null) {
      xbConvert.print(xsConvert.print());
    }
    else {
      String print = "toString"; // default print method
      xbConvert.print(print);
    }
    // A PRESERVE or NORMALIZE whitespace setting only prints a notice to standard output. It is
    // not stored in the XBConversion.
    if ((xsConvert.whitespace() == XSConversion.Whitespace.PRESERVE) ||
        (xsConvert.whitespace() == XSConversion.Whitespace.NORMALIZE)) {

      System.out.println("Detected <conversion whitespace=" +
          xsConvert.whitespace().toString() + "/> ignoring this directive for the present");
    }

    return xbConvert;
  }

}
