/*
 * Describes a link from a column to another POSModel subclass, stored as that class, the relation
 * table name, an optional reflective Method, and a flag that controls how the table name is turned
 * into a model name. All values are fixed at construction and read through getters.
 */
package com.velralor.pos;

import java.lang.reflect.Method;

public class POSRelation {
    private Class<? extends POSModel> modelClass;
    private String relationTable;
    /**
     * Stays false for the constructors that do not take it, so getRelationModel then replaces only
     * the first underscore.
     */
    private boolean dotUnderscoreWorkaround = false;
    private Method generateRequiredFields;
    public POSRelation(Class<? extends POSModel> modelClass, String relationTable) {
        this.modelClass = modelClass;
        this.relationTable = relationTable;
        this.generateRequiredFields = null;
    }

    public POSRelation(Class<? extends POSModel> modelClass, String relationTable, Method generateRequiredFields) {
        this.modelClass = modelClass;
        this.relationTable = relationTable;
        this.generateRequiredFields = generateRequiredFields;
    }

    public POSRelation(Class<? extends POSModel> modelClass, String relationTable, boolean dotUnderscoreWorkaround) {
        this.modelClass = modelClass;
        this.relationTable = relationTable;
        this.generateRequiredFields = null;
        this.dotUnderscoreWorkaround = dotUnderscoreWorkaround;
    }

    public POSRelation(Class<? extends POSModel> modelClass, String relationTable, Method generateRequiredFields, boolean dotUnderscoreWorkaround) {
        this.modelClass = modelClass;
        this.relationTable = relationTable;
        this.generateRequiredFields = generateRequiredFields;
        this.dotUnderscoreWorkaround = dotUnderscoreWorkaround;
    }

    /**
     * Leaves every reference null and the flag false.
     */
    public POSRelation() {
        this.modelClass = null;
        this.relationTable = null;
        this.generateRequiredFields = null;
    }

    public Class<? extends POSModel> getModelClass() {
        return modelClass;
    }

    public String getRelationTable() {
        return relationTable;
    }

    /**
     * With the flag, every underscore becomes a dot, so sale_order_line gives sale.order.line;
     * without it only the first does, giving sale.order_line.
     */
    public String getRelationModel() {
        if(this.dotUnderscoreWorkaround) {
            return relationTable.replace("_", ".");
        }
        return relationTable.replaceFirst("_", ".");
    }

    public Method getGenerateRequiredFields() {
        return generateRequiredFields;
    }
}
