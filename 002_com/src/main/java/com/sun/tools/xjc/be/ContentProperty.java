/*
 * Generates the Java source that marshals, unmarshals, validates and prints one content-model
 * property of a generated class. The output depends on the inherited integer kind and on a
 * ContentType built from the XBContentExpr. The constructor adds setup for some kinds to the
 * enclosing class, and each gen method appends statements to the Block it is handed. genMarshal
 * and genValidate switch on kind with the case groups 0, 1 with 3, 2, and 4, while genUnmarshal
 * merges 1, 3 and 4; all three throw UnexpectedKindException for any other kind. Mixed content is
 * unmarshalled by genUnmarshalMixed, and findEltRefs supplies the element names that keep a
 * repeated-content loop running.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Array;
import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Cast;
import com.sun.tools.xjc.gen.CatchBlock;
import com.sun.tools.xjc.gen.Class;
import com.sun.tools.xjc.gen.Conditional;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expression;
import com.sun.tools.xjc.gen.FieldRef;
import com.sun.tools.xjc.gen.Invocation;
import com.sun.tools.xjc.gen.Op;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.TryBlock;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAny;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBContentExpr;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBSequence;

import java.util.HashSet;
import java.util.Iterator;

import static com.sun.tools.xjc.gen.Expr._new;
import static com.sun.tools.xjc.gen.Expr._null;
import static com.sun.tools.xjc.gen.Expr.cast;
import static com.sun.tools.xjc.gen.Expr.component;
import static com.sun.tools.xjc.gen.Expr.dotclass;
import static com.sun.tools.xjc.gen.Expr.invoke;
import static com.sun.tools.xjc.gen.Expr.lit;
import static com.sun.tools.xjc.gen.Expr.newArray;
import static com.sun.tools.xjc.gen.Expr.ref;
import static com.sun.tools.xjc.gen.Op.cor;
import static com.sun.tools.xjc.gen.Op.gt;
import static com.sun.tools.xjc.gen.Op.ne;

public class ContentProperty extends Property
{
    /**
     * The raw content expression, kept so that genUnmarshal can pass it to findEltRefs when it
     * builds the loop condition for repeated content.
     */
    private XBContentExpr ce;
    /**
     * The derived view of the content expression that every gen method queries through isRequired,
     * isRepeatable, isMixed, isEmpty and isType("pcdata").
     */
    private ContentType content;

    public ContentProperty(Context context, XBContentExpr ce) {
        super(context);

        this.ce = ce;
        this.content = new ContentType(ce);

        DefinedClass theClass = context.outerClass();

        // For kind 0 the enclosing class gets a boolean field named "has_" plus propName,
        // initialised to false. The generated code sets it in genUnmarshal and tests it in
        // genMarshal, genValidateThis and genToString.
        if (kind == 0) {
            h = theClass.field(4, Type.BOOLEAN,
                "has_" + propName);
            h.init(lit(false));
        }

        // For kind 4 the initializer of f becomes PredicatedLists.createInvalidating(this, new
        // pred(), new ArrayList()), so f already holds a value before any unmarshalling runs.
        if (kind == 4) {
            Class Pred =
                theClass._import("com.velralor.poiwrapperlib.bind", "PredicatedLists");
            Class ArrayList = theClass._import(Package.UTIL, "ArrayList");
            f.init(invoke(Pred, "createInvalidating").arg(ref("this")).arg(
                _new(pred)).arg(_new(ArrayList)));
        }
    }

    @Override
    public void genMarshal(Block body, Block optionalBlock, Var marshaller, Var serializer) {
        Block block;

        // Each case writes output only under a guard when the content may be absent, so nothing is
        // emitted for an unset value.
        switch (kind) {
            case 0:
                // Kind 0 output is guarded by the has_ field, not by a null test. An inline
                // property is written with serializer.leaf(name, text); otherwise it is written
                // with serializer.chars(text).
                block = body._if(h)._then();
                if (c.inline()) {
                    block.invoke(serializer, "leaf").arg(lit(c.name())).arg(
                        Fragment.print(c, f, kind));
                }
                else {
                    block.invoke(serializer, "chars").arg(
                        Fragment.print(c, f, kind));
                }
                break;

            case 1:
            case 3:
                // Optional content is guarded by h for kind 1 and by f != null for kind 3.
                // Required content is marshalled with no guard at all.
                if (!content.isRequired()) {
                    block = body._if((kind == 1)
                        ? h : ne(f, _null()))._then();
                }
                else {
                    block = body;
                }

                // Fragment.iterate returns the loop body, and ref("i") below must match the loop
                // variable name "i" given here. Each element is read as component(f, i).
                Block i = Fragment.iterate(c, block, f, "i");
                FieldRef iter = ref("i");
                // Non-pcdata elements are handed to marshaller.marshal, while pcdata elements are
                // printed as text in the same way as kind 0.
                if (!content.isType("pcdata")) {
                    i.invoke(marshaller, "marshal").arg(component(f, iter));
                }
                else {
                    if (c.inline()) {
                        i.invoke(serializer, "leaf").arg(lit(c.name())).arg(
                            Fragment.print(c, component(f, iter),
                                kind));
                    }
                    else {
                        i.invoke(serializer, "chars").arg(
                            Fragment.print(c, component(f, iter),
                                kind));
                    }
                }

                break;

            case 2:
                // A null guard is added when either the content or the value is optional. Both
                // must be required for f to be marshalled without a check.
                if (!content.isRequired() || !c.valueReq()) {
                    body = body._if(ne(f, _null()))._then();
                }

                if (!content.isType("pcdata")) {
                    body.invoke(marshaller, "marshal").arg(f);
                }
                else {
                    if (c.inline()) {
                        body.invoke(serializer, "leaf").arg(lit(c.name())).arg(
                            Fragment.print(c, f, kind));
                    }
                    else {
                        body.invoke(serializer, "chars").arg(
                            Fragment.print(c, f, kind));
                    }
                }
                break;

            case 4:
                if (!content.isRequired()) {
                    // For kind 4 the optional guard is the generated test f.size() > 0, and the
                    // loop body reads each element with i.next().
                    block = body._if(gt(invoke(f, "size"), lit(0)))._then();
                }
                else {
                    block = body;
                }

                i = Fragment.iterate(c, block, f, "i");
                if (!content.isType("pcdata")) {
                    // Each element taken from the iterator is cast to MarshallableObject, because
                    // next() gives back an untyped Object.
                    Class MarshallableObject =
                        c.outerClass()._import("com.velralor.poiwrapperlib.bind",
                            "MarshallableObject");
                    Invocation arg =
                        invoke(ref("i"), "next");

                    i.invoke(marshaller, "marshal").arg(cast(MarshallableObject, arg));
                }
                else {
                    // Pcdata elements are cast to c.type() before being printed, so Fragment.print
                    // receives the element type and not Object.
                    Cast arg =
                        cast(c.type(), invoke(ref("i"), "next"));

                    if (c.inline()) {
                        i.invoke(serializer, "leaf").arg(lit(c.name())).arg(
                            Fragment.print(c, arg, kind));
                    }
                    else {
                        i.invoke(serializer, "chars").arg(
                            Fragment.print(c, arg, kind));
                    }
                }

                break;

            default:
                throw new UnexpectedKindException(kind);
        }
    }

    @Override
    public void genUnmarshal(
        Block bigBlock,
        Block ignoreAttributes,
        Var parser,
        Var self,
        Var scanner) {
        // Mixed content takes its own path and skips the kind switch entirely, because text and
        // elements must be read in one interleaved loop.
        if (content.isMixed()) {
            genUnmarshalMixed(bigBlock, ignoreAttributes, parser, self, scanner);
            return;
        }

        DefinedClass theClass = c.outerClass();
        Block block;
        switch (kind) {
            case 0: {
                // Each case writes into a new nested block, so the local names s, l, uf and x
                // cannot clash with locals from other properties in bigBlock.
                block = bigBlock.block();

                if (c.inline()) {
                    block.invoke(parser, "takeStart").arg(lit(c.name()));
                }

                Class String = theClass._import(Package.LANG, "String");

                Var s = block.decl(String, "s");

                // use this piece of code for normal XML WS processing
                Class XMLScanner =
                        theClass._import("com.velralor.poiwrapperlib.marshal", "XMLScanner");
                // Text is read only when the parser reports character data, using whitespace
                // collapsing. Otherwise s becomes the empty literal, so an empty element is still
                // passed to Fragment.parse.
                Conditional statement =
                        block._if(invoke(parser, "atChars").arg(
                                ref(XMLScanner, "WS_COLLAPSE")));
                statement._then().assign(
                        s,
                        invoke(parser, "takeChars").arg(
                                ref(XMLScanner, "WS_COLLAPSE")));
                statement._else().assign(s, lit(""));

                TryBlock _try = block._try();
                // Any exception thrown while converting s is rethrown as a ConversionException
                // carrying c.bind().name() and the original cause.
                _try.body().assign(f, Fragment.parse(c, f, kind, s));
                Class Exception = theClass._import(Package.LANG,"Exception");
                CatchBlock _catch = _try._catch(Exception);
                Var x = _catch.param("x");

                Class ConversionException =
                    theClass._import("com.velralor.poiwrapperlib.bind","ConversionException");

                _catch.body()._throw(_new(ConversionException).arg(
                    lit(c.bind().name())).arg(x));

                // The has_ field is set after the try, so it is reached only when parsing did not
                // throw.
                block.assign(h, lit(true));

                if (c.inline()) {
                    block.invoke(parser, "takeEnd").arg(lit(c.name()));
                }

                break;
            }

            case 1:
            case 3:
            case 4: {
                block = bigBlock.block();

                Var l;
                Class List = theClass._import(Package.UTIL,"List");
                Class ArrayList = theClass._import(Package.UTIL,"ArrayList");
                // Kinds 1 and 3, and pcdata under kind 4, collect into a plain ArrayList.
                // Non-pcdata under kind 4 uses PredicatedLists.create(this, p, new ArrayList()).
                if (kind == 1 || kind == 3) {
                    l =
                        block.decl(List, "l", _new(ArrayList));
                }
                else {
                    if (content.isType("pcdata")) {
                        l =
                            block.decl(List, "l", _new(ArrayList));
                    } else {
                        Class PredicatedLists =
                            theClass._import("com.velralor.poiwrapperlib.bind",
                                "PredicatedLists");
                        l =
                            block.decl(List, "l",
                                invoke(PredicatedLists, "create").arg(ref("this")).arg(p).arg(_new(ArrayList)));
                    }
                }

                Block outer;
                HashSet names = null;
                // For repeatable content, the items are read inside a while loop whose condition
                // is built from the element names in ce. With no names it is plain atStart(). With
                // the names {a, b} it is atStart("a") || atStart("b"), in HashSet iteration order.
                if (content.isRepeatable() || c.valueRepeat()) {
                    Expression cond2;
                    names = findEltRefs(ce, new HashSet());
                    if ((names == null) || (names.size() == 0)) {
                        cond2 = invoke(parser, "atStart");
                    }
                    else {
                        if (names.size() == 1) {
                            String[] sa = (String[]) names.toArray(new String[0]);
                            cond2 = invoke(parser, "atStart").arg(lit(sa[0]));
                        }
                        else {
                            String[] sa = (String[]) names.toArray(new String[0]);
                            cond2 = invoke(parser, "atStart").arg(lit(sa[0]));
                            for (int i=1;i<sa.length;i++) {
                                Expression cand = invoke(parser, "atStart").arg(lit(sa[i]));
                                cond2 = cor(cond2,cand);
                            }
                        }
                    }
                    outer = block._while(cond2).body();
                }
                else {
                    outer = block;
                }

                Block b;
                Conditional cond3=null;
                // Required content is read unconditionally. Optional content with no known element
                // names is guarded by atStart(c.name()), while optional content with names relies
                // on the loop condition alone.
                if (content.isRequired() || c.valueReq()) {
                    b = outer;
                }
                else {
                    if ((names==null) || (names.size() == 0)) {
                        cond3 =
                            outer._if(invoke(parser, "atStart").arg(lit(c.name())));
                        b = cond3._then();
                    } else {
                        b = outer;
                    }
                }

                // An inline property replaces any earlier guard with atStart(c.name()) and
                // consumes the start tag inside it. This makes cond3 non-null, so the else-break
                // below can end the loop.
                if (c.inline()) {
                    cond3 =
                        outer._if(invoke(parser, "atStart").arg(lit(c.name())));
                    b = cond3._then();
                    b.invoke(parser, "takeStart").arg(lit(c.name()));
                }

                // Non-pcdata items come from self.unmarshal() cast to c.type(). Pcdata items are
                // parsed into the local uf and then added.
                if (!content.isType("pcdata")) {
                    b.invoke(l, "add").arg(cast(c.type(),
                        invoke(self, "unmarshal")));
                }
                else {
                    Var s = b.decl(theClass._import(Package.LANG,"String"), "s");

                    // use this block for normal XML WS processing
                    Class XMLScanner =
                            theClass._import("com.velralor.poiwrapperlib.marshal", "XMLScanner");
                    Conditional statement =
                            b._if(invoke(parser, "atChars").arg(
                                    ref(XMLScanner, "WS_COLLAPSE")));
                    statement._then().assign(
                        s,
                        invoke(parser, "takeChars").arg(
                                ref(XMLScanner, "WS_COLLAPSE")));
                    statement._else().assign(s, lit(""));

                    Var uf = b.decl(c.type(),"uf");
                    TryBlock _try = b._try();
                    _try.body().assign(uf, Fragment.parse(c, uf, kind, s));
                    Class Exception = theClass._import(Package.LANG,"Exception");
                    CatchBlock _catch = _try._catch(Exception);
                    Var x = _catch.param("x");

                    Class ConversionException =
                        theClass._import("com.velralor.poiwrapperlib.bind",
                            "ConversionException");

                    // The error name is the element name when the property is inline and the
                    // binding name otherwise.
                    Expression en = (c.inline()) ? lit(c.name()) : lit(c.bind().name());
                    _catch.body()._throw(_new(ConversionException).arg(en).arg(x));

                    b.invoke(l, "add").arg(uf);
                }

                if (c.inline()) {
                    b.invoke(parser, "takeEnd").arg(lit(c.name()));
                }

                // After the loop, kinds 1 and 3 convert l into a typed array with toArray(new
                // T[0]). Kind 4 wraps l with createInvalidating(this, p, l).
                Expression rhs;
                if (kind == 1 || kind == 3) {
                    Array array = newArray(c.type());
                    rhs = cast(c.type().array(), invoke(l,
                        "toArray").arg(array));
                }
                else {
                    rhs = invoke(theClass._import("com.velralor.poiwrapperlib.bind",
                            "PredicatedLists"), "createInvalidating")
                        .arg(ref("this")).arg(p).arg(l);
                }

                // f is assigned once, after all items are gathered, in the outer block. When no
                // items match, f becomes an empty array or an empty list, not null.
                block.assign(f, rhs);
                // Inside the repeat loop, a start tag that is not c.name() ends the loop through
                // the else branch, so a loop guarded only by another name's atStart cannot spin.
                if ( (cond3 != null) && (content.isRepeatable() || c.valueRepeat()) ) {
                    cond3._else()._break();
                }

                break;
            }

            case 2: {
                // Required non-pcdata content assigns f directly from self.unmarshal(). Optional
                // content does so only when the parser is at the start tag c.name().
                if (!content.isType("pcdata")) {
                    (content.isRequired() ? bigBlock : bigBlock._if(invoke(parser,
                        "atStart").arg(lit(c.name())))._then())
                        .assign(f, cast(c.type(),
                            invoke(self, "unmarshal")));
                }
                else {
                    block = bigBlock.block();

                    Conditional cond2 = null;

                    // For inline pcdata the start tag is tested first. The value is read only if
                    // it is present, so f keeps its previous value otherwise.
                    if (c.inline()) {
                        cond2 =
                            block._if(invoke(parser, "atStart").arg(lit(c.name())));
                        block = cond2._then();
                        block.invoke(parser, "takeStart").arg(lit(c.name()));
                    }

                    Var s = block.decl(theClass._import(Package.LANG,"String"), "s");
                    // use this piece of code for normal XML WS processing
                    Class XMLScanner =
                            theClass._import("com.velralor.poiwrapperlib.marshal", "XMLScanner");
                    Conditional statement =
                            block._if(invoke(parser, "atChars").arg(
                                    ref(XMLScanner, "WS_COLLAPSE")));
                    statement._then().assign(s, invoke(parser, "takeChars").arg(ref(XMLScanner,"WS_COLLAPSE")));
                    statement._else().assign(s, lit(""));

                    TryBlock _try = block._try();
                    _try.body().assign(f, Fragment.parse(c, f, kind, s));
                    Class Exception = theClass._import(Package.LANG,"Exception");
                    CatchBlock _catch = _try._catch(Exception);
                    Var x = _catch.param("x");

                    Class ConversionException = theClass._import("com.velralor.poiwrapperlib.bind","ConversionException");

                    Expression en = (c.inline()) ? lit(c.name()) : lit(c.bind().name());
                    _catch.body()._throw(_new(ConversionException).arg(en).arg(x));

                    if (c.inline()) {
                        block.invoke(parser, "takeEnd").arg(lit(c.name()));
                    }

                    // This else-break appears only when the property is inline and the content or
                    // value repeats, which ties it to an enclosing loop in the generated code.
                    if ( (cond2 != null) && (content.isRepeatable() || c.valueRepeat()) ) {
                        cond2._else()._break();
                    }
                }

                break;
            }

            default:
                throw new UnexpectedKindException(kind);
        }
    }

    /**
     * Builds one loop that reads a mix of text and elements into a single list, then stores that
     * list into f. Kind 4 wraps the list with PredicatedLists, and every other kind converts it to
     * a c.type() array.
     */
    public void genUnmarshalMixed(
    Block bigBlock,
    Block ignoreAttributes,
    Var parser,
    Var self,
    Var scanner) {
        DefinedClass theClass = c.outerClass();
        Block b = bigBlock.block();
        Class List = theClass._import(Package.UTIL,"List");
        Class ArrayList = theClass._import(Package.UTIL,"ArrayList");
        Class PredicatedLists = theClass._import("com.velralor.poiwrapperlib.bind", "PredicatedLists");
        // For kind 4, l is created by PredicatedLists.create(this, p, new ArrayList()); for any
        // other kind, l is a plain ArrayList.
        Var l = b.decl(List,"l", kind==4 ? invoke(PredicatedLists,"create").arg(ref("this")).arg(p).arg(_new(ArrayList)) : _new(ArrayList));
        Invocation cond = invoke(parser, "atStart");
        Invocation cond2 = invoke(parser,"atChars").arg(ref(theClass._import("com.velralor.poiwrapperlib.marshal",
        "XMLScanner"),"WS_COLLAPSE"));
        // The loop runs while the parser is at an element start or at collapsed character data.
        // The same atChars invocation serves both in the loop condition and as the branch test.
        Conditional branch = b._while(cor(cond,cond2)).body()._if(cond2);
        Block b2 = branch._then();
        // Text is read with self.unmarshal(PCData.class). Anything else is read with
        // self.unmarshal() and cast to MarshallableObject.
        b2.invoke(l,"add").arg(invoke(self,"unmarshal").arg(dotclass(theClass._import("com.velralor.poiwrapperlib.bind","PCData"))));
        b2 = branch._else();
        b2.invoke(l,"add").arg(cast(theClass._import("com.velralor.poiwrapperlib.bind","MarshallableObject"),invoke(self,"unmarshal")));
        Expression rhs = (kind==4) ? invoke(theClass._import("com.velralor.poiwrapperlib.bind","PredicatedLists"),"createInvalidating").arg(ref("this")).arg(p).arg(l) :
            cast(c.type().array(), invoke(l,"toArray").arg(newArray(c.type())));
        b.assign(f,rhs);
    }

    @Override
    public void genValidate(Block body, Var recursive) {
        DefinedClass theClass = c.outerClass();

        Block block;
        switch (kind) {
            // Kind 0 needs no recursive validation, so no code is emitted for it.
            case 0:

                break;

            case 1:
            case 3:
                // Only non-pcdata content is validated recursively: each array component for kinds
                // 1 and 3, the single value for kind 2, and each iterator element cast to
                // ValidatableObject for kind 4.
                if (!content.isType("pcdata")) {
                    Block i = Fragment.iterate(c, body, f, "i");
                    i.invoke(recursive, "validate").arg(
                        component(f, ref("i")));
                }

                break;

            case 2:
                if (!content.isType("pcdata")) {
                    body.invoke(recursive, "validate").arg(f);
                }

                break;

            case 4:
                if (!content.isType("pcdata")) {
                    block = Fragment.iterate(c, body, f, "i");
                    Class ValidatableObject =
                        theClass._import("com.velralor.poiwrapperlib.bind", "ValidatableObject");
                    Invocation arg = invoke(ref("i"), "next");

                    block.invoke(recursive, "validate").arg(cast(
                        ValidatableObject, arg));
                }

                break;

            default:
                throw new UnexpectedKindException(kind);
        }
    }

    @Override
    public void genValidateThis(Block block) {
        // These checks are emitted when the content is not pcdata or the value is required. For
        // pcdata with an optional value, nothing is generated.
        if (!content.isType("pcdata") || c.valueReq()) {
            // A missing required value throws MissingContentException. Missing means the has_
            // field is false for kind 0 and f == null for every other kind.
            if (content.isRequired() || c.valueReq()) {
                Block b =
                    block._if(kind == 0
                            ? Op.not(h)
                            : Op.eq(f, _null()))._then();

                Fragment.throwStr(c, b, "com.velralor.poiwrapperlib.bind",
                        "MissingContentException", c.name());
            }

            // Content declared empty must hold no items. A non-null f whose size() (kind 4) or
            // length (other kinds) is not 0 throws InvalidContentException.
            if (content.isEmpty()) {
                Expression test = Op.ne(f, _null());

                Block b =
                    block
                    ._if(kind == 4
                            ? Op.cand(test, Op.ne(invoke(f, "size"), lit(0)))
                        : Op.cand(test, Op.ne(ref(f, "length"), lit(0))))
                        ._then();
                b._throw(_new(c.outerClass()._import("com.velralor.poiwrapperlib.bind",
                    "InvalidContentException")).arg(
                        lit(c.name())));
            }

            // For inline, non-repeatable kind 1, 3 or 4 content with a non-repeating value, more
            // than one item throws a RuntimeException named after c.name(). For example, a length
            // of 2 fails and a length of 1 passes.
            if (!c.gc() && !content.isRepeatable() && c.inline() &&
                    !c.valueRepeat() &&
                    ((kind == 4) ||
                            (kind == 3) ||
                            (kind == 1))) {

                Block b =
                    block
                    ._if(kind == 4
                            ? Op.gt(invoke(f, "size"), lit(1))
                                    : Op.gt(ref(f, "length"), lit(1)))
                                    ._then();
                b._throw(_new(c.outerClass()._import(Package.LANG,
                        "RuntimeException")).arg(lit(c.name())));
            }
        }
    }

    @Override
    public void genToString(Block block, Var s) {
        c.outerClass();

        Block b;
        // Kinds 1 and 3 go straight to the inherited output. Every other kind is printed only when
        // set (has_ true for kind 0, f non-null otherwise), preceded by " name=".
        if ((kind != 3) && (kind != 1)) {
            b = block._if((kind == 0) ? h
                : ne(f, _null()))._then();

            block = b;

            b.invoke(s, "append").arg(lit(" " + c.name() + "="));
        }

        super.genToString(block, s);
    }

    // Collects the names of all element references within the content expression.
    private HashSet findEltRefs(XBContentExpr ce, HashSet l) {
        if (ce instanceof XBSequence) {
            XBSequence seq = (XBSequence) ce;
            if ( (seq.contents()!=null) && (seq.contents().size() > 0) ) {
                Iterator<XBContentExpr> it = seq.contents().iterator();
                while (it.hasNext()) {
                    XBContentExpr xbCe = (XBContentExpr) it.next();
                    // The recursive call adds to l itself and returns l, so addAll merges the set
                    // into itself and leaves it unchanged.
                    l.addAll(findEltRefs(xbCe,l));
                }
            } else {
                return l;
            }
        } else {
            if (ce instanceof XBChoice) {
                XBChoice cho = (XBChoice) ce;
                if ( (cho.contents()!=null) && (cho.contents().size() > 0)) {
                    Iterator<XBContentExpr> it = cho.contents().iterator();
                    while (it.hasNext()) {
                        XBContentExpr xbCe = (XBContentExpr) it.next();
                        l.addAll(findEltRefs(xbCe,l));
                    }
                } else {
                    return l;
                }
            } else {
                if (ce instanceof XBElementRef) {
                    XBElementRef eltRef = (XBElementRef) ce;
                    l.add(eltRef.name().id());
                } else {
                    if (ce instanceof XBAny) {
                        return l;
                    } else {
                        if (ce instanceof XBPCData) {
                            return l;
                        }
                    }
                }
            }
        }

        // Any other expression type, including null, falls through here and returns l unchanged.
        return l;
    }
}
