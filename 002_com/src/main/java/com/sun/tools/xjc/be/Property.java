package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.ArrayCompRef;
import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Class;
import com.sun.tools.xjc.gen.Conditional;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expr;
import com.sun.tools.xjc.gen.Expression;
import com.sun.tools.xjc.gen.FieldRef;
import com.sun.tools.xjc.gen.ForLoop;
import com.sun.tools.xjc.gen.JavaName;
import com.sun.tools.xjc.gen.Method;
import com.sun.tools.xjc.gen.Op;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBBind;

/**
 * Abstract representation of a property.
 */

public abstract class Property {
    /**
     * Kind codes. They also index the name table in kind(int), so these values and that table must
     * stay in the same order.
     */
    static final int PRIMITIVE = 0;
    static final int PRIMITIVE_ARRAY = 1;
    static final int REFERENCE = 2;
    static final int REFERENCE_ARRAY = 3;
    static final int REFERENCE_LIST = 4;
	
	/** Kind of this property: primitive, reference, etc. */
	private int kind;
	
	/** Context that is currently generating this property. */
	Context context;
	
	/** Type of the property. */
	Type type;

	/** Name of this property. */
	String propName;
	
	/** Backing field for this property. */
	Var backingField;

	/** Predicate class for this property. */
	DefinedClass pred;

	/** Predicate variable for this property. */
	Var predicateVar;

	/** Flag which keeps information if the property was set. */
	Var present;

	/** Collection class, if the property was annotated as collection. */
	private Class collection;
	
	/** 
	 * Collection class implementation, if the property was annotated
	 * as collection.
	 */
	private Class collectionClass;
	
	/**
	 * Return the kind of this property.
	 */
	public int getKind() {
		return kind;
	}
		
	/**
	 * Get the property name.
	 */
	public String name() {
		return this.propName;
	}
		
	/**
	 * Construct a new property.
	 * 
	 * @param ctx Context in which the property is generated.
	 */
	public Property(Context ctx) {
		context = ctx;
		type = ctx.type();
		// kind() must run before the switch below, which dispatches on the kind it stores. It
		// reads type, so type has to be set first.
		kind();
		// Must run before the REFERENCE_LIST branch, which declares the backing field with the
		// imported List type. For every other kind, collection stays null.
		collection(ctx);
		this.propName = JavaName.toPropertyName(ctx.bind().name());
		DefinedClass c = this.context.outerClass();
		switch (this.kind) {
			case PRIMITIVE:
			case REFERENCE:
				// Scalar kinds keep the value in a field named "_" plus the property name, so a
				// property foo gets field _foo.
				backingField = c.field(4, this.type, 
					"_" + this.propName);
				if (this.kind == PRIMITIVE) {
					present = c.field(4, Type.BOOLEAN, "has_" + this.propName);
				}
				break;
			case PRIMITIVE_ARRAY:
			case REFERENCE_ARRAY:
				// Array kinds declare the field as an array of the element type.
				backingField = c.field(4, type.array(), 
					"_" + this.propName);
				break;
			case REFERENCE_LIST:
				collectionClass();				
				backingField = c.field(4, collection, 
					"_" + this.propName);
				
				// Generate the predicate class for the list.
				this.pred = Fragment.genPredicate(ctx, type);
				// Each instance gets a predicate field initialised with a new object of the
				// generated predicate class. genEmpty passes it along when it creates the list.
				this.predicateVar = c.field(4,
					c._import("com.velralor.poiwrapperlib.bind", "PredicatedLists.Predicate"),
						"pred_" + this.propName);
				this.predicateVar.init(Expr._new(pred));
				break;
			default:
				throw new UnexpectedKindException(this.kind);
		}
	}
	
	/**
	 * Generate the accessors for this property.
	 */
	public void genProp() {
		// Accessors depend on kind. Only primitives get has, because they track presence in a
		// separate flag. Lists get no setter and are replaced through the empty method.
		switch(this.kind) {
			case PRIMITIVE:
			case REFERENCE:
				genGet(type);
				genSet(type);
				if(this.kind == PRIMITIVE) {
					genHas(type);
					genDelete();
				}
				break;
			case PRIMITIVE_ARRAY:
			case REFERENCE_ARRAY:
				genGet(type.array());
				genSet(type.array());
				break;
			case REFERENCE_LIST:
				genGet(collection);
				genDelete();
				genEmpty();
				break;
			default:
				throw new UnexpectedKindException(this.kind);
		}
	}
	
	/**
	 * Return field generated for this property.
	 */
	public Var field() {
		return backingField;
	}
	
	/**
	 * Determine the kind of this property: primitive reference or array.
	 */
	private void kind() {
		// Without a collection annotation the kind is scalar. LIST gives a list whatever the
		// element type. Any other collection value gives an array, primitive or reference by
		// element type.
		if (context.bind().collection() == null) {
			if (type.isPrimitive()) {
				kind = PRIMITIVE;	
			} else {
				kind = REFERENCE;	
			}	
		} else if (context.bind().collection()
			.equals(XBBind.Collection.LIST)) {
			kind = REFERENCE_LIST;
		} else if (type.isPrimitive()) {
			kind = PRIMITIVE_ARRAY;
		} else {
			kind = REFERENCE_ARRAY;	
		}
	}

	/**
	 * Return a human-readable kind identifier.
	 */
	public static String kind(int kind) {
		// Indexed by the kind constants. A value outside 0..4 throws
		// ArrayIndexOutOfBoundsException.
		String ids[] = new String[] {"PRIMITIVE", "PRIMITIVE_ARRAY",
			"REFERENCE", "REFERENCE_ARRAY", "REFERENCE_LIST"};
		return ids[kind];
	}
	
	/**
	 * Import the collection interface if this property is a list.
	 */
	private void collection(Context ctx) {
		XBBind.Collection coll = ctx.bind().collection();
		// The null check comes first, so a property without a collection annotation leaves
		// collection null.
		if (coll != null && coll.equals(XBBind.Collection.LIST)) {
			collection = ctx.outerClass()._import(com.sun.tools.xjc.gen.Package.UTIL, "List");
		}
	}
	
	/**
	 * The collection class, or null if this property is not a collection.
	 */
	Class collection() {
		return this.collection;	
	}
	
	/**
	 * Query the collection implementation class of the binding.
	 */
	void collectionClass() {
		this.context.outerClass();
		this.context.bind().collectionClass();
	}
	
	/**
	 * Generate a get method for this property.
	 */
	void genGet(Type t) {
		String getMeth = Bind.Method.name(this.context, Bind.Method.GET,
			this.propName);
		Block block = this.context.outerClass().method(1,
			t, getMeth).body();
			
		// A primitive field cannot hold null to mark absence. The generated getter returns the
		// value only when the present flag is set, and otherwise throws NoValueException carrying
		// the context name.
		if(this.kind == PRIMITIVE) {
			// If the member was set, simply return value. Otherwise
			// throw an exception.
			block._if(present)._then()._return(backingField);
			block._throw(Expr._new(
				this.context.outerClass()._import("com.velralor.poiwrapperlib.bind",
					"NoValueException")).arg(Expr.lit(this.context.name())));
		} else if(this.kind == REFERENCE_ARRAY) {
			// The reference-array getter returns a copy, so callers cannot replace elements of the
			// stored array. The elements themselves are shared.
			block._if(Op.eq(backingField, Expr._null()))._then()._return(Expr._null());
			Var v = block.decl(t, "tmp", Expr.newArray(context.type(),
				Expr.ref(backingField, "length")));
				
			block.invoke(this.context.outerClass()._import(com.sun.tools.xjc.gen.Package.LANG,
				"System"), "arraycopy").arg(backingField)
				.arg(Expr.lit(0))
				.arg(v)
				.arg(Expr.lit(0))
				.arg(Expr.ref(backingField, "length"));
			
			block._return(v);
		} else if(this.kind == PRIMITIVE_ARRAY) {
			// Primitive arrays are copied element by element in a generated loop.
			block._if(Op.eq(backingField, Expr._null()))._then()._return(Expr._null());
			Var v = block.decl(t, "tmp", Expr.newArray(context.type(),
				Expr.ref(backingField, "length")));
				
			ForLoop loop = block._for();
			Var i = loop.init(Type.INT, "i", Expr.lit(0));
			loop.test(Op.lt(i, Expr.ref(backingField, "length")));
			loop.update(Op.incr(i));
				
			loop.body().assign(Expr.component(v, i),
				Expr.component(backingField, i));
				
			block._return(v);
		} else {
			// Simply return object.
			block._return(backingField);
		}
	}
	
	/** 
	 * Generate a set method for this property.
	 */
	void genSet(Type t) {
		String setMeth = Bind.Method.name(this.context,	Bind.Method.SET,
			this.propName);

		Method meth = this.context.outerClass().method(1,
				Type.VOID, setMeth);
				
		// The parameter reuses the backing field's name, so the body reaches the field through
		// this-qualified references.
		Var setParam = meth.param(t, this.backingField.name());			
		Block block = meth.body();
		
		if(this.kind == REFERENCE_ARRAY) {
			// Copy the references into a fresh array.
			FieldRef fref = Expr.refthis(this.backingField.name());	
			// The setter stores a fresh copy, so later changes to the caller's array do not reach
			// the object.
			Conditional notNull = block._if(Op.ne(setParam, Expr._null()));
			notNull._else().assign(fref, Expr._null());
			Block copy = notNull._then();
			copy.assign(fref, Expr.newArray(context.type(), 
						Expr.ref(setParam, "length")));
		
			copy.invoke(this.context.outerClass()._import(com.sun.tools.xjc.gen.Package.LANG,
				"System"),"arraycopy").arg(setParam)
				.arg(Expr.lit(0))
				.arg(fref)
				.arg(Expr.lit(0))
				.arg(Expr.ref(setParam, "length"));
		} else if(this.kind == PRIMITIVE_ARRAY) {
			// Do copy manually, since its a primitive array.
			FieldRef fref = Expr.refthis(this.backingField.name());	
			Conditional notNull = block._if(Op.ne(setParam, Expr._null()));
			notNull._else().assign(fref, Expr._null());
			Block copy = notNull._then();
			copy.assign(fref, Expr.newArray(context.type(), 
						Expr.ref(setParam, "length")));
		
			ForLoop loop = copy._for();
			Var i = loop.init(Type.INT, "i", Expr.lit(0));
			loop.test(Op.lt(i, Expr.ref(fref, "length")));
			loop.update(Op.incr(i));
				
			loop.body().assign(Expr.component(fref, i),
				Expr.component(setParam, i));
		} else {		
			// For other kinds, simply copy reference.
			block.assign(Expr.refthis(this.backingField.name()), setParam);
		}
		
		// Primitives always set the present flag and invalidate. For other kinds, the generated
		// setter invalidates only when given null.
		if(this.kind == PRIMITIVE) {
			// Set presence field.
			block.assign(present, Expr.lit(true));

			// Invalidate object.
			block.invoke("invalidate");
		} else {
			// For references and arrays, check for NULL and react.
			block._if(Op.eq(setParam, Expr._null()))._then().invoke("invalidate");
		}	
	}
	
	/**
	 * Generate a has method for this property.
	 */
	void genHas(Type t) {
		DefinedClass c = this.context.outerClass();
		String getMeth = Bind.Method.name(this.context, Bind.Method.HAS,
			this.propName);
	
		Method m = c.method(1, Type.BOOLEAN, getMeth);

		// Simply return presence field.
		Block block = m.body();			
		block._return(this.present);
	}

	/**
	 * Generate a delete method.
	 */
	void genDelete() {
		// Deleting a primitive clears only its present flag and leaves the stored value. Other
		// kinds are cleared by nulling the field. Either way, invalidate is called afterwards.
		String delMeth = Bind.Method.name(this.context,	Bind.Method.DELETE,
			this.propName);
		
		Method meth = this.context.outerClass().method(1,
				Type.VOID, delMeth);

		Block block = meth.body();

		// Reset property.				
		if(this.kind == PRIMITIVE) {
			// Reset presence field.
			block.assign(present, Expr.lit(false));
		} else {
			// For references, simply erase to reset.
			block.assign(backingField, Expr._null());
		}
			
		// Now invalidate object.
		block.invoke("invalidate");
	}

	/**
	 * Generate a empty method.
	 */
	void genEmpty() {
		String emptyMeth = Bind.Method.name(this.context, Bind.Method.EMPTY,
			this.propName);

		Method meth = this.context.outerClass().method(1,
			Type.VOID, emptyMeth);

		Block block = meth.body();

		Class listUtil = this.context.outerClass()._import("com.velralor.poiwrapperlib.bind",
			"PredicatedLists");
		Class list = this.context.outerClass()._import(com.sun.tools.xjc.gen.Package.UTIL,
			"ArrayList");

		// Replaces any earlier list with a fresh ArrayList wrapped by createInvalidating, together
		// with this object and the predicate field.
		block.assign(backingField,
			Expr.invoke(listUtil, "createInvalidating")
				.arg(Expr.ref("this"))
				.arg(predicateVar)
				.arg(Expr._new(list)));
	}
	
	/**
	 * Generate the toString fragment.
	 */
	public void genToString(Block block, Var sb) {
		this.context.outerClass();
				
		// Obtain the toString fragment.
		switch (this.kind) {
			case PRIMITIVE:
			case REFERENCE:
			case REFERENCE_LIST:
				block.invoke(sb, "append").arg(
					Fragment.print(context, backingField, this.kind));
				break;
			case PRIMITIVE_ARRAY:
			case REFERENCE_ARRAY:
				// Arrays are printed only when non-null and non-empty, as " name=[a b c]". The
				// first flag keeps a space from coming before the first element.
				Expression e1 = Op.ne(backingField, Expr._null());
				Expression e2 = Op.gt(Expr.ref(backingField, "length"),
					Expr.lit(0));
				Block b1 = block._if(Op.cand(e1, e2))._then();
				b1.invoke(sb, "append").arg(Expr.lit(" " + this.context.name() +
					"=["));
				Var first = b1.decl(Type.BOOLEAN, "first", Expr.lit(true));
				ForLoop loop = b1._for();
				Var i = loop.init(Type.INT, "i", Expr.lit(0));
				loop.test(Op.lt(i, Expr.ref(backingField, "length")));
				loop.update(Op.incr(i));
				Block b2 = loop.body();
				b2._if(Op.not(first))._then().invoke(sb, "append").arg(
					Expr.lit(" "));
				ArrayCompRef e = Expr.component(backingField, i);
				b2.invoke(sb, "append").arg(
					Fragment.print(context, e, this.kind));
				b2.assign(first, Expr.lit(false));
				b1.invoke(sb, "append").arg(Expr.lit("]"));
				break;
			default:
				throw new UnexpectedKindException(this.kind);
		}
	}	
	
	/**
	 * Generate the equals fragment.
	 */
	public void genEquals(Block block, Var b) {
		this.context.outerClass();
		String ref = Bind.Method.name(this.context,
			Bind.Method.GET,	this.propName);
	
		switch(this.kind) {
			case PRIMITIVE:
				// Both present flags must agree, and values are compared only when both are set.
				// Two unset properties are therefore equal whatever their stored values.
				Conditional ifThen = block._if(present);
				Block thenClause = ifThen._then();
				thenClause._if(Op.not(Expr.ref(b, present)))
					._then()._return(Expr.lit(false));
				thenClause._if(Op.ne(backingField, Expr.ref(b, backingField)))
					._then()._return(Expr.lit(false));
				ifThen._else()._if(Expr.ref(b, present))
					._then()._return(Expr.lit(false));
				break;
			case REFERENCE_ARRAY:
			case PRIMITIVE_ARRAY:
				// Compare arrays.
				block = block.block();
				Var a = block.decl(this.type.array(), "a",
					Expr.invoke(b, ref));
				Conditional nullCheck = block._if(Op.eq(a, Expr._null()));
				nullCheck._then()._if(Op.ne(backingField, Expr._null()))
					._then()._return(Expr.lit(false));
				block = nullCheck._else();
				block._if(Op.eq(backingField, Expr._null()))._then()._return(Expr.lit(false));
							
				// Arrays of different length are unequal before any element is compared.
				block._if(Op.ne(Expr.ref(a, "length"), Expr.ref(backingField,
					"length")))._then()._return(Expr.lit(false));
					
				Block it = Fragment.iterate(this.context, block, backingField, "i");
							
				FieldRef i = Expr.ref("i");
				if(this.kind == PRIMITIVE_ARRAY) {
					it._if(Op.ne(Expr.component(a, i), Expr.component(backingField, i)))
						._then()._return(Expr.lit(false));
					break;
				}
				ifThen = it._if(Op.ne(Expr.component(a, i), Expr._null()));
				thenClause = ifThen._then();
				thenClause._if(Op.eq(Expr.component(backingField, i),
					Expr._null()))._then()._return(Expr.lit(false));
						
				thenClause._if(this.kind == REFERENCE_ARRAY ? 
					Op.not(Expr.invoke(Expr.component(a, i), "equals")
						.arg(Expr.component(backingField, i))) :
					Op.ne(Expr.component(a, i), Expr.component(backingField, i)))
					._then()._return(Expr.lit(false));					
				ifThen._else()._if(Op.ne(Expr.component(backingField, i),
					Expr._null()))._then()._return(Expr.lit(false));
				break;
			case REFERENCE:
			case REFERENCE_LIST:
				// Equal when both fields are null, or when this field's equals accepts the
				// other's. Lists follow the same rule.
				ifThen = block._if(Op.ne(backingField, Expr._null()));
				thenClause = ifThen._then();
				// Not equal if other is null.
				thenClause._if(Op.eq(Expr.ref(b, backingField),
					Expr._null()))._then()._return(Expr.lit(false));		
				thenClause._if(Op.not(Expr.invoke(backingField, "equals")
					.arg(Expr.ref(b, backingField))))._then()._return(Expr.lit(false));
				ifThen._else()._if(Op.ne(Expr.ref(b, backingField),
					Expr._null()))._then()._return(Expr.lit(false));
				break;
			default:
				throw new UnexpectedKindException(this.kind);
		}	
	}

	/**
	 * Generate the hashCode fragment.
	 */
	public void genHashCode(Block block, Var result) {		
		switch(this.kind) {
			case PRIMITIVE:
				genPrimHashCode(block._if(present)._then(), result, backingField);
				break;
			case PRIMITIVE_ARRAY:
				Block b = block._if(Op.ne(backingField,
					Expr._null()))._then();		
				genPrimHashCode(Fragment.iterate(this.context, b, backingField, "i"),
					result, Expr.component(backingField, Expr.ref("i")));
				break;
			case REFERENCE:
			case REFERENCE_LIST:
				// Multiplier 127, with null counting as 0. For example, result 1 and field hash 5
				// give 132.
				block.assign(result, Op.plus(Op.mul(Expr.lit(127), result),
					Op.cond(Op.ne(backingField, Expr._null()),
						Expr.invoke(backingField, "hashCode"), Expr.lit(0))));
				break;
			case REFERENCE_ARRAY:
				b = block._if(Op.ne(backingField,
					Expr._null()))._then();			
				b = Fragment.iterate(this.context, b, backingField, "i");
				b.assign(result, Op.plus(Op.mul(Expr.lit(127), result),
					Op.cond(Op.ne(Expr.component(backingField, Expr.ref("i")), Expr._null()),
						Expr.invoke(Expr.component(backingField, Expr.ref("i")), "hashCode"),
						Expr.lit(0))));
				break;
			default:
				throw new UnexpectedKindException(this.kind);
		}
	}

	/**
	 * Generate hash function fragment for a single primitive value.
	 *
	 * @param block		Code block into which to put the code.
	 * @param result	Result variable.
	 * @param field		Field to produce hash code fragment for.
	 */ 
	void genPrimHashCode(Block block, Var result, Expression field) {
		Expression fragment;
		
		// Each primitive is reduced to an int fragment before mixing. A boolean becomes 137 or
		// 139.
		if(this.type.equals(Type.BOOLEAN)) {
			fragment = Op.cond(field, Expr.lit(137), Expr.lit(139));
		} else if(this.type.equals(Type.BYTE) ||
				  this.type.equals(Type.CHAR) ||
				  this.type.equals(Type.SHORT)) {
			fragment = Expr.cast(Type.INT, field);
		} else if(this.type.equals(Type.INT)) {
			fragment = field;
		} else if(this.type.equals(Type.FLOAT)) {
			fragment = Expr.invoke(context.outerClass()._import(com.sun.tools.xjc.gen.Package.LANG,
				"Float"), "floatToIntBits").arg(field);
		} else if(this.type.equals(Type.LONG)) {
			// XOR of the high and low halves. For example, 4294967298 (high 1, low 2) gives 3. The
			// signed shift here and the unsigned one for double differ only in the upper 32 bits,
			// which the int cast drops.
			fragment = Expr.cast(Type.INT, Op.xor(field, Op.shr(field,
				Expr.lit(32))));
		} else if(this.type.equals(Type.DOUBLE)) {
			fragment = Expr.invoke(context.outerClass()._import(
				com.sun.tools.xjc.gen.Package.LANG, "Double"), "doubleToLongBits").arg(field);
			fragment = Expr.cast(Type.INT, Op.xor(fragment, Op.shrz(fragment,
				Expr.lit(32))));
		} else {
			throw new UnexpectedTypeException(this.type);
		}
		
		// Complete assignment.
		block.assign(result, Op.plus(Op.mul(Expr.lit(31), result), fragment));
	}

	/**
	 * Generate the marshal fragment.
	 */
	public abstract void genMarshal(Block block, Block epi, Var s, Var t);

	/**
	 * Generate the unmarshal fragment.
	 */
	public abstract void genUnmarshal(Block block, Block epi, Var t,
		Var factory, Var bindInfo);
	
	/**
	 * Generate the initial validation fragment.
	 */
	public abstract void genValidate(Block block, Var context);
	
	/** 
	 * Generate the this-validation fragment.
	 */
	public abstract void genValidateThis(Block block);
}
