/*
 * Predicate that casts each tested object to String and passes it to
 * TabellenOperationen.isSqlSelectBons.
 */
package com.velralor.pos.db;

import java.util.function.Predicate;

public final class TableNameFilter implements Predicate<Object>
{
    @Override
    public final boolean test(Object sql)
    {
        return TabellenOperationen.isSqlSelectBons((String) sql);
    }
}
