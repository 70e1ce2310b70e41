/*
 * Jackson-mapped result of finishing a transaction: the fiscal type, a first-order value and a
 * list of fiscal data strings. The empty constructor lets Jackson create instances while reading.
 */
package com.velralor.shareddb.fiscal.tse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TSEFinishTransationReturn
{
    @JsonProperty("fiscalType")
    public int fiscalType;

    @JsonProperty("firstOrder")
    public String firstOrder;

    public List<String> fiscalData;

    public TSEFinishTransationReturn()
    {
    }

    public TSEFinishTransationReturn(int type)
    {
        fiscalType = type;
    }
}
