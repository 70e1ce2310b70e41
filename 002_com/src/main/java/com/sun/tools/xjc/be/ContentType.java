/*
 * Sorts a content expression into one of five kinds, stored as the string constants below, and
 * records how often it may repeat. Choice, element-ref and sequence take their repeat from the
 * expression, while any and pcdata keep the default ONE. The query methods answer questions from
 * these: whether the content repeats, is required, is mixed or is empty.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.xjb.XBAny;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBContentExpr;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBRepeat;
import com.sun.tools.xjc.xjb.XBSequence;

public final class ContentType
{
    public static final String ANY          = "any";
    public static final String CHOICE       = "choice";
    public static final String ELEMENT_REF  = "element-ref";
    public static final String PCDATA       = "pcdata";
    public static final String SEQUENCE     = "sequence";

    private String type;
    /**
     * Defaults to ONE so that any and pcdata, which carry no repeat of their own, count as
     * occurring exactly once.
     */
    private XBRepeat repeat = XBRepeat.ONE;
    private XBContentExpr contentExpr;

    public ContentType(XBContentExpr expr)
    {
        contentExpr = expr;
        if (expr instanceof XBAny)
            type = ANY;
        else if (expr instanceof XBChoice)
        {
            type = CHOICE;
            repeat = ((XBChoice)expr).repeat();
        }
        else if (expr instanceof XBElementRef)
        {
            type = ELEMENT_REF;
            repeat = ((XBElementRef)expr).repeat();
        }
        else if (expr instanceof XBPCData)
            type = PCDATA;
        else if (expr instanceof XBSequence)
        {
            type = SEQUENCE;
            repeat = ((XBSequence)expr).repeat();
        }
        else
            throw new UnexpectedTypeException(expr);
    }

    public XBRepeat repeat()
    {
        return repeat;
    }

    /**
     * Compares against the stored kind string, so callers should pass one of the constants above.
     */
    public boolean isType(String t)
    {
        return type.equals(t);
    }

    public boolean isRepeatable()
    {
    	// Only ONE and ZERO_OR_ONE are single, so ZERO_OR_MORE or ONE_OR_MORE give true.
    	return (repeat.equals(XBRepeat.ONE) || repeat.equals(XBRepeat.ZERO_OR_ONE)) ? false : true; 
    }

    public boolean isRequired()
    {
    	
    	//empty sequence or choice is not required
    	if (contentExpr instanceof XBSequence)
    		if (((XBSequence) contentExpr).contents().size() == 0)
    			return false;
    	
    	if (contentExpr instanceof XBChoice)
    		if (((XBChoice) contentExpr).contents().size() == 0)
    			return false;
    	
    	boolean required = false;
    	
    	// After the empty cases, only ONE and ONE_OR_MORE demand at least one occurrence, so
    	// ZERO_OR_ONE and ZERO_OR_MORE are optional.
    	if (repeat.equals(XBRepeat.ONE) || repeat.equals(XBRepeat.ONE_OR_MORE))
    		required = true;
    	
    	return required;
    }
    
    public boolean isMixed()
    {
    	if (!(contentExpr instanceof XBChoice) ) {
    		return false;
    	}
    	XBChoice choice = ((XBChoice) contentExpr);
    	if ( ! choice.repeat().equals(XBRepeat.ZERO_OR_MORE) ) {
    		 return false;
    	}
    	if (choice.contents()==null || choice.contents().size()==0) {
    		return false;
    	}
    	// Mixed means a choice repeated ZERO_OR_MORE whose first alternative is pcdata, so text
    	// may be interleaved with the other alternatives.
    	return choice.contents().get(0) instanceof XBPCData;
    }

    public boolean isEmpty()
    {
    	if (contentExpr instanceof XBSequence) 
    		if (((XBSequence) contentExpr).contents().size() == 0)
    			return true;
    	
    	if (contentExpr instanceof XBChoice) 
    		if (((XBChoice) contentExpr).contents().size() == 0)
    			return true;
    	
    	return false;
    }
    
	    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Gives the kind and the repeat separated by a space, with the repeat in its own toString
        // form.
        sb.append(type).append(" ").append(repeat);
        return sb.toString();
    }
}
