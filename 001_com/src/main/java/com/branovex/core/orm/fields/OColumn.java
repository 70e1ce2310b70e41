package com.branovex.core.orm.fields;

import com.branovex.core.orm.fields.types.OBlob;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OText;

/**
 * One field of a model. Declared as a field of the OModel subclass; the model gives it the Java
 * field's name. A column is either of a type class (OInteger, OVarchar ...) or a relation to
 * another model.
 */
public class OColumn {
    public enum RelationType { ManyToOne, OneToMany, ManyToMany }

    private String name;
    private final String label;
    private final Class<?> type;
    private RelationType relationType = null;
    private Object defaultValue = null;
    private int size = 0;
    private boolean required = false;
    private boolean m2oAllowRemovingLink = false;
    private boolean ownORM = false;
    private boolean skipValueOnFalse = false;
    private boolean skipWhenMissingLink = false;
    private int backupRecordId = 0;
    private String backupPrefKey = null;
    private String relTableName, relBaseColumn, relRelationColumn;

    public OColumn(String label, Class<?> type) {
        this.label = label;
        this.type = type;
    }

    public OColumn(String label, Class<?> relModel, RelationType relationType) {
        this(label, relModel);
        this.relationType = relationType;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public Class<?> getType() { return type; }
    public RelationType getRelationType() { return relationType; }
    public boolean isRelationColumn() { return relationType != null; }
    public Object getDefaultValue() { return defaultValue; }
    public int getSize() { return size; }
    public boolean isRequired() { return required; }
    public boolean isM2OAllowRemovingLink() { return m2oAllowRemovingLink; }
    public boolean isOwnORM() { return ownORM; }
    public boolean isSkipValueOnFalse() { return skipValueOnFalse; }
    public boolean isSkipWhenMissingLink() { return skipWhenMissingLink; }
    public int getBackupRecordId() { return backupRecordId; }
    public String getBackupPrefKey() { return backupPrefKey; }
    public String getRelTableName() { return relTableName; }
    public String getRelBaseColumn() { return relBaseColumn; }
    public String getRelRelationColumn() { return relRelationColumn; }

    public OColumn setDefaultValue(Object value) {
        defaultValue = value;
        return this;
    }

    /** A default worked out when the model is built (machine id, device id ...). */
    public OColumn setDefaultValueRuntime(Object value) {
        return setDefaultValue(value);
    }

    /** A many-to-one default worked out when the model is built; 0 or less means none. */
    public OColumn setDefaultRelationValueRuntime(Object value) {
        if (value instanceof Integer && (Integer) value <= 0) {
            return this;
        }
        return setDefaultValue(value);
    }

    public OColumn setSize(int size) {
        this.size = size;
        return this;
    }

    public OColumn setRequired() {
        required = true;
        return this;
    }

    public OColumn setM2OAllowRemovingLink(boolean allow) {
        m2oAllowRemovingLink = allow;
        return this;
    }

    /** The value of the record with server id recordId is also kept in the preference key. */
    public OColumn setBackupPref(int recordId, String prefKey) {
        backupRecordId = recordId;
        backupPrefKey = prefKey;
        return this;
    }

    /** The relation table is filled by its own model, not by the sync of this column. */
    public OColumn setOwnORM(boolean own) {
        ownORM = own;
        return this;
    }

    /** A value of false from the server is not written locally. */
    public OColumn setSkipValueOnFalse(boolean skip) {
        skipValueOnFalse = skip;
        return this;
    }

    /** A record whose linked record is missing locally is not written. */
    public OColumn setSkippWhenMissingLink(boolean skip) {
        skipWhenMissingLink = skip;
        return this;
    }

    public OColumn setRelTableName(String name) {
        relTableName = name;
        return this;
    }

    public OColumn setRelBaseColumn(String name) {
        relBaseColumn = name;
        return this;
    }

    public OColumn setRelRelationColumn(String name) {
        relRelationColumn = name;
        return this;
    }

    /** The SQLite type of the local column; a many-to-one holds the local _id of the record. */
    public String getSqlType() {
        if (relationType == RelationType.ManyToOne || type == OInteger.class) return "INTEGER";
        if (type == OFloat.class) return "REAL";
        if (type == OText.class) return "TEXT";
        if (type == OBlob.class) return "BLOB";
        return "VARCHAR";
    }

    public boolean isBoolean() {
        return relationType == null && type == OBoolean.class;
    }
}
