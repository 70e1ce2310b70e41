package com.branovex.core.orm.fields.types;

/**
 * Column type marker of the ORM (see OColumn.getSqlType for its local SQLite type).
 */
public class OFloat {
}
