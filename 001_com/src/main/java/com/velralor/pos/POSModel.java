/*
 * Maps one table in a local POS store to its counterpart on the Odoo side and converts row values
 * in both directions. On first use, it scans this class and its direct superclass by reflection
 * for ColumnDef fields. It sorts them into plain columns, POS relations (value set) and Odoo
 * relations (fallbackValue set), and builds maps from POS name to alias and back. The column-list
 * methods build qualified select names and join clauses, creating related model classes to pull in
 * their columns, and record where each relation starts in the select list. The convert methods
 * walk a cursor, match each column by its unqualified name, and pass it to a switch on ColumnType
 * ordinals that reads one type and writes another. init must set the table names first. Each
 * relation-column method must run before its matching relation converter, because it fills the
 * maps and offsets that converter reads.
 */
package com.velralor.pos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.log.AppLog;
import app.storage.ColumnDef;
import app.storage.ColumnType;
import app.storage.IndexedColumn;

import com.branovex.core.utils.ODateUtils;
import com.velralor.pos.ipc.POSDataProviderTypes;
import com.velralor.pos.rksvhelper.RKSVDepData;
import com.velralor.pos.rksvhelper.Support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete models are subclasses whose ColumnDef fields define the columns. prepareFields reads
 * only getClass() and its direct superclass, so ColumnDef fields declared two or more levels up
 * are never found.
 */
public class POSModel {
    public static final int LIMIT_QUERY = 80;
    /**
     * Added as a fixed third column for every joined Odoo relation table in
     * getOdooRelationColumnsName, right after _id and ob_write_date.
     */
    public static final String LOCAL_SYNC_ID = "htspos_id";
    /**
     * Holds the same text as the odoo_id literal that getPOSRelationColumnsName adds for each POS
     * relation backed by a model class.
     */
    public static final String POS_SYNC_ID = "odoo_id";
    public static final String SYNC_COL_KEY_REMOVE_MODIFIED_DATE = "remove_odoo_modified_date";
    public static final String SYNC_CREATE_DATE = "odoo_create_date";
    /**
     * Holds the same text as the odoo_modified_date literal that getPOSRelationColumnsName adds
     * for each POS relation backed by a model class.
     */
    public static final String SYNC_WRITE_DATE = "odoo_modified_date";
    public static final String TAG = "POSModel";
    /**
     * Only init assigns these four. getOdooFilter and getPOSFilter turn a non-null filter into an
     * AND clause, and getUri, getOdooModel and the column-name builders put the table names in
     * front of every column.
     */
    private String odooFilter;
    private String odooTable;
    private String posFilter;
    private String posTable;
    /**
     * Plain columns only, meaning columns with neither value nor fallbackValue. They come in
     * reflection order, with superclass fields read before the subclass's own. Emptiness here
     * triggers a rescan in getColumns.
     */
    private List<ColumnDef> mColumns = new ArrayList();
    /**
     * Insertion-ordered, so select-list offsets and join order follow the order in which the
     * fields were scanned. The same column can sit in both maps when value and fallbackValue are
     * both set.
     */
    private LinkedHashMap<String, ColumnDef> mPOSRelationColumns = new LinkedHashMap<>();
    private LinkedHashMap<String, ColumnDef> mOdooRelationColumns = new LinkedHashMap<>();
    /**
     * Holds only plain columns, keyed by resolved name. getColumn(String), getDependingModels and
     * the relation builders treat an empty map as "not prepared yet", so a model with no plain
     * columns rescans on each of those calls.
     */
    private HashMap<String, Field> mDeclaredFields = new HashMap<>();
    /**
     * Filled for every ColumnDef, relation or not, by name and alias. When two columns share an
     * alias, mOdooToPOS keeps the one scanned later.
     */
    private HashMap<String, String> mPOSToOdoo = new HashMap<>();
    private HashMap<String, String> mOdooToPOS = new HashMap<>();
    /**
     * Rebuilt from scratch by getPOSRelationColumnsName and getOdooRelationColumnsName. The
     * getters return the live lists, so a later rebuild changes what an earlier caller holds.
     */
    private ArrayList<IndexedColumn> mPOSRelationColumnsIndexes = new ArrayList<>();
    private ArrayList<IndexedColumn> mOdooRelationColumnsIndexes = new ArrayList<>();
    /**
     * The Odoo map is keyed by alias and the POS map by name, both taken from the related models'
     * plain columns. If two related models share a key, the later relation's definition wins.
     */
    private HashMap<String, ColumnDef> mOdooRelationColumnsMap = new HashMap<>();
    private HashMap<String, ColumnDef> mPOSRelationColumnsMap = new HashMap<>();
    /**
     * Chooses how getOdooModel turns underscores in the Odoo table name into dots: all of them
     * when true, only the first when false.
     */
    private boolean dotUnderscoreWorkaround = false;
    /**
     * Counts the extra description columns that the last getPOSColumnsName call added, so callers
     * can shift indexes past them.
     */
    private int mIdxStartCorrection = 0;
    private Context mContext;

    /**
     * createInstance looks up a public constructor with exactly this single Context parameter on
     * each related model class.
     */
    public POSModel(Context context) {
        this.mContext = context;
    }

    /**
     * Only this constructor can turn on dotUnderscoreWorkaround. Models built by createInstance go
     * through the one-argument form and keep it false.
     */
    public POSModel(Context context, boolean dotUnderscoreWorkaround) {
        this.mContext = context;
        this.dotUnderscoreWorkaround = dotUnderscoreWorkaround;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Rebuilds every column collection from reflection. Each ColumnDef field becomes a plain
     * column, a POS relation, an Odoo relation, or both relation kinds. Fields that cannot be read
     * are logged and skipped, so a failing field never stops the scan.
     */
    private void prepareFields() {
        this.mColumns.clear();
        this.mPOSRelationColumns.clear();
        this.mOdooRelationColumns.clear();
        this.mPOSToOdoo.clear();
        this.mOdooToPOS.clear();
        // Superclass fields are read first, so their columns come before the subclass's in
        // mColumns and in both relation maps.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
        arrayList.addAll(Arrays.asList(getClass().getDeclaredFields()));
        this.mDeclaredFields.clear();
        Iterator it = arrayList.iterator();
        while (true) {
            // Reset at the top of every pass so one field's Odoo relation does not carry over to
            // the next. hasPOSRelation is declared fresh inside the branch instead.
            boolean hasOdooRelation = false;
            if (!it.hasNext()) {
                return;
            }
            Field field = (Field) it.next();
            // Passes any field whose declared type can hold a ColumnDef. The actual cast happens
            // in getColumn(Field), which logs and returns null if the value is not a ColumnDef.
            if (field.getType().isAssignableFrom(ColumnDef.class)) {
                field.getName();
                try {
                    // Returns null when the field holds null, because the name check throws inside
                    // getColumn and is caught there. The field then contributes nothing.
                    ColumnDef column = getColumn(field);
                    if (column != null) {
                        String name = column.name;
                        // value and fallbackValue decide the category on their own. A column with
                        // both goes into both relation maps, and a column with neither is plain.
                        boolean hasPOSRelation = column.value != null;
                        if (column.fallbackValue != null) {
                            hasOdooRelation = true;
                        }
                        if (hasPOSRelation) {
                            this.mPOSRelationColumns.put(name, column);
                        }
                        if (hasOdooRelation) {
                            this.mOdooRelationColumns.put(name, column);
                        }
                        // Only plain columns are registered by name; relation columns are handled separately
                        if (!hasPOSRelation && !hasOdooRelation) {
                            this.mColumns.add(column);
                            this.mDeclaredFields.put(name, field);
                        }
                        // Runs for every category, so the alias maps also cover relation columns
                        // that getColumn(String) cannot return.
                        this.mPOSToOdoo.put(name, column.alias);
                        this.mOdooToPOS.put(column.alias, name);
                    }
                } catch (Exception e) {
                    AppLog.logException(null, e);
                }
            }
        }
    }

    /**
     * Cuts off everything up to and including the first dot. "pos_order.amount" becomes "amount"
     * and "a.b.c" becomes "b.c". A name without a dot, or one whose only dot is the last character
     * such as "amount.", is returned as it is.
     */
    private String removeTableFromColumn(String column) {
        int indexOf = column.indexOf(".");
        return (indexOf == -1 || indexOf >= column.length() + (-1)) ? column : column.substring(indexOf + 1);
    }

    /**
     * Reads the ColumnDef stored in the field on this instance. When it has no name, the field's
     * own name is written into the shared object, so later reads and the maps see the same name. A
     * null field returns null, and any reflection or cast failure is logged and also returns null.
     */
    private ColumnDef getColumn(Field field) {
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            ColumnDef column = (ColumnDef) field.get(this);
            if (column.name == null) {
                column.name = field.getName();
            }
            return column;
        } catch (Exception e) {
            AppLog.logException(null, e);
            AppLog.warn(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The allow* methods are overridable defaults. Every create, update and delete permission is
     * true here, except permanent local delete.
     */
    public boolean allowCreateRecordOnPOS() {
        return true;
    }

    public boolean allowUpdateRecordOnPOS() {
        return true;
    }

    public boolean allowDeleteRecordOnPOS() {
        return true;
    }

    public boolean allowCreateRecordOnLocal() {
        return true;
    }

    public boolean allowUpdateRecordOnLocal() {
        return true;
    }

    public boolean allowDeleteRecordOnLocal() {
        return true;
    }

    /**
     * The only permission that defaults to false. A subclass must override it to allow permanent
     * local deletes.
     */
    public boolean allowPermDeleteRecordOnLocal() {
        return false;
    }

    /**
     * Prepares on first use and then looks the name up among plain columns only. A relation
     * column's name, or an unknown name, gives a null field and so returns null.
     */
    public ColumnDef getColumn(String name) {
        if (this.mDeclaredFields.size() <= 0) {
            prepareFields();
        }
        return getColumn(this.mDeclaredFields.get(name));
    }

    /**
     * Returns the live internal list, so changes a caller makes to it show up in every later
     * column-name build and conversion.
     */
    public List<ColumnDef> getColumns() {
        if (this.mColumns.size() == 0) {
            prepareFields();
        }
        return this.mColumns;
    }

    /**
     * Joins POSDataProviderTypes.CONTENT_BASIC, a slash and posTable. Before init has run, the
     * table part is the text "null".
     */
    public Uri getUri() {
        return Uri.parse(POSDataProviderTypes.CONTENT_BASIC + "/" + this.posTable);
    }

    /**
     * Reads mPOSRelationColumns without preparing it first, so it returns an empty set until
     * something else has run prepareFields. The set merges relations that point at the same class.
     */
    public Set<Class<? extends POSModel>> calculateDependingModels() {
        HashSet hashSet = new HashSet();
        for (Map.Entry<String, ColumnDef> entry : this.mPOSRelationColumns.entrySet()) {
            hashSet.add((Class) entry.getValue().value.wrapped);
        }
        return hashSet;
    }

    /**
     * Prepares fields first, then returns the distinct model classes named by value.wrapped across
     * all POS relations.
     */
    public Set<Class<? extends POSModel>> getDependingModels() {
        if (this.mDeclaredFields.size() <= 0) {
            prepareFields();
        }
        return calculateDependingModels();
    }

    public String getPOSTable() {
        return this.posTable;
    }

    public String getOdooTable() {
        return this.odooTable;
    }

    /**
     * Both branches build the model name from odooTable. With the workaround, "pos_order_line"
     * gives "pos.order.line"; without it, only the first underscore changes, giving
     * "pos.order_line". Each call logs the mapping.
     */
    public String getOdooModel() {
        String model;
        if (this.dotUnderscoreWorkaround) {
            model = this.odooTable.replace("_", ".");
        } else {
            model = this.odooTable.replaceFirst("_", ".");
        }
        AppLog.info(TAG, this.odooTable + " -> " + model);
        return model;
    }

    /**
     * Valid only after getPOSColumnsName, which resets and recounts it. Calling getPOSColumnsName
     * on a related instance changes that instance's count, not this one.
     */
    public int getStartIdxCorrection() {
        return this.mIdxStartCorrection;
    }

    /**
     * Lists each plain column as posTable.name, and right after it posTable.description when one
     * is set. For table t with columns a and b, where b has description b_old, the result is t.a,
     * t.b, t.b_old, and the correction becomes 1.
     */
    public String[] getPOSColumnsName() {
        this.mIdxStartCorrection = 0;
        List<ColumnDef> columns = getColumns();
        ArrayList arrayList = new ArrayList();
        for (ColumnDef columnDef : columns) {
            arrayList.add(this.posTable + "." + columnDef.name);
            if (columnDef.description != null) {
                arrayList.add(this.posTable + "." + columnDef.description);
                this.mIdxStartCorrection++;
            }
        }
        // The array is sized to the column count. When descriptions add entries, toArray allocates
        // a larger array instead, so the result always holds every name.
        return (String[]) arrayList.toArray(new String[columns.size()]);
    }

    /**
     * Builds the select list for POS relations and records each relation's start offset. It also
     * refills mPOSRelationColumnsMap, which convertPOSToOdooRelation needs, so this must run
     * before that converter.
     */
    public String[] getPOSRelationColumnsName() {
        if (this.mDeclaredFields.size() <= 0) {
            prepareFields();
        }
        this.mPOSRelationColumnsMap.clear();
        this.mPOSRelationColumnsIndexes.clear();
        ArrayList arrayList = new ArrayList();
        int i = 0;
        for (Map.Entry<String, ColumnDef> entry : this.mPOSRelationColumns.entrySet()) {
            ColumnDef value = entry.getValue();
            Class cls = (Class) value.value.wrapped;
            String table;
            // A relation backed by a model class pulls in that model's whole POS column set.
            // Without one, the relation is a single column read from the table named in
            // value.store.
            if (value.fallbackValue != null) {
                // A throwaway POSModel supplies this model's context to createInstance. The new
                // instance is built from the relation's value.wrapped class.
                POSModel createInstance = new POSModel(this.mContext).createInstance(cls);
                String[] pOSColumnsName = createInstance.getPOSColumnsName();
                table = createInstance.getPOSTable();
                // Four fixed columns come before the related model's own columns. Their order
                // fixes the positions: pk_auto_increment sits at the relation's offset,
                // odoo_modified_date at offset plus 1, odoo_id at plus 2 and _id at plus 3.
                arrayList.add(table + ".pk_auto_increment");
                arrayList.add(table + ".odoo_modified_date");
                arrayList.add(table + ".odoo_id");
                arrayList.add(table + "._id");
                Collections.addAll(arrayList, pOSColumnsName);
                // Keyed by plain column name, so a name found in two related models keeps the
                // definition from the later relation in map order.
                for (ColumnDef columnDef : createInstance.getColumns()) {
                    this.mPOSRelationColumnsMap.put(columnDef.name, columnDef);
                }
            } else {
                // The single column is qualified with value.store, but the recorded table is this
                // model's POS table.
                arrayList.add(((String) value.value.store) + "." + value.name);
                table = getPOSTable();
            }
            // size is how many entries this relation added, so i ends up equal to the list length.
            // A first relation whose model has three columns adds 4 + 3 = 7 entries at offset 0,
            // and a following single-column relation then starts at offset 7.
            int size = arrayList.size() - i;
            this.mPOSRelationColumnsIndexes.add(new IndexedColumn(table, i, value));
            i += size;
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    public ArrayList<IndexedColumn> getPOSRelationIndex() {
        return this.mPOSRelationColumnsIndexes;
    }

    public ArrayList<IndexedColumn> getOdooRelationIndex() {
        return this.mOdooRelationColumnsIndexes;
    }

    /**
     * Lists each plain column as odooTable.alias, and right after it odooTable.text when text is
     * set. These are the fields that convertPOSToOdoo writes as keys.
     */
    public String[] getOdooColumnsName() {
        List<ColumnDef> columns = getColumns();
        ArrayList arrayList = new ArrayList();
        for (ColumnDef columnDef : columns) {
            arrayList.add(this.odooTable + "." + columnDef.alias);
            if (columnDef.text != null) {
                arrayList.add(this.odooTable + "." + columnDef.text);
            }
        }
        return (String[]) arrayList.toArray(new String[columns.size()]);
    }

    /**
     * Builds the Odoo-side select list for every Odoo relation, using each related model's own
     * table and columns. It records where each relation starts and refills the alias map that
     * convertOdooToPOSRelation reads.
     */
    public String[] getOdooRelationColumnsName() {
        if (this.mDeclaredFields.size() <= 0) {
            prepareFields();
        }
        this.mOdooRelationColumnsMap.clear();
        this.mOdooRelationColumnsIndexes.clear();
        ArrayList arrayList = new ArrayList();
        int i = 0;
        HashSet hashSet = new HashSet();
        int aliasCount = 0;
        for (Map.Entry<String, ColumnDef> entry : this.mOdooRelationColumns.entrySet()) {
            ColumnDef value = entry.getValue();
            // The related class comes from fallbackValue.wrapped, unlike the POS side, which uses
            // value.wrapped.
            POSModel createInstance = new POSModel(this.mContext).createInstance((Class) value.fallbackValue.wrapped);
            String[] odooColumnsName = createInstance.getOdooColumnsName();
            String odooTable = createInstance.getOdooTable();
            String repeatedTable = null;
            // A table joined more than once gets a numbered alias
            if (hashSet.contains(odooTable)) {
                // The counter is shared across all tables: the first repeat of any table gets _0
                // and the next repeat of any table gets _1. These aliases must match those in
                // getOdooRelationJoins, which numbers repeated tables the same way.
                repeatedTable = odooTable;
                odooTable = odooTable + "_" + aliasCount;
                aliasCount++;
            }
            // The set receives the alias, not the base name. A third join of "item" therefore
            // still finds "item" in the set and gets "item_1", following "item_0" from the second
            // join.
            hashSet.add(odooTable);
            // Three fixed columns come before the related model's columns, so a relation starting
            // at offset s has _id at s, ob_write_date at s + 1 and htspos_id at s + 2.
            arrayList.add(odooTable + "._id");
            arrayList.add(odooTable + ".ob_write_date");
            arrayList.add(odooTable + "." + LOCAL_SYNC_ID);
            for (String columnName : odooColumnsName) {
                if (repeatedTable != null) {
                    // The table prefix is swapped for the alias, so "item.name" becomes
                    // "item_0.name".
                    columnName = odooTable + columnName.substring(repeatedTable.length());
                }
                arrayList.add(columnName);
            }
            // Keys come from the related model's plain columns by alias, matching how
            // convertOdooToPOSRelation strips the table prefix before its lookup.
            for (ColumnDef columnDef : createInstance.getColumns()) {
                this.mOdooRelationColumnsMap.put(columnDef.alias, columnDef);
            }
            // The recorded table is the alias when the table repeats, so it matches the names the
            // joins give to repeated tables.
            this.mOdooRelationColumnsIndexes.add(new IndexedColumn(odooTable, i, value));
            i += arrayList.size() - i;
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Emits one join per Odoo relation whose related class is set. Each join links the related
     * table's _id to this row's alias column. A table that was already joined gets a numbered
     * alias, table_0 then table_1, so it lines up with the column names built for the select list.
     */
    public String[] getOdooRelationJoins() {
        if (this.mDeclaredFields.size() <= 0) {
            prepareFields();
        }
        ArrayList arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        int aliasCount = 0;
        for (Map.Entry<String, ColumnDef> entry : this.mOdooRelationColumns.entrySet()) {
            ColumnDef value = entry.getValue();
            // A relation with no model class gets no join and is not added to the set, so it uses
            // no alias number.
            if (((Class) value.fallbackValue.wrapped) != null) {
                // The joined table comes from fallbackValue.store. For its alias to match the
                // select list, the store value must equal the related model's Odoo table name.
                String table = (String) value.fallbackValue.store;
                String joinColumn = value.alias;
                boolean contains = hashSet.contains(table);
                if (contains) {
                    table = table + "_" + aliasCount;
                    aliasCount++;
                    // With store product_product and alias product_id, the first relation yields
                    // "OUTER LEFT JOIN product_product ON product_product._id=product_id". A
                    // second relation to the same table, with alias product_id2, yields "OUTER
                    // LEFT JOIN product_product AS product_product_0 ON
                    // product_product_0._id=product_id2".
                    arrayList.add("OUTER LEFT JOIN " + ((String) value.fallbackValue.store) + " AS " + table + " ON " + table + "._id=" + joinColumn);
                } else {
                    arrayList.add("OUTER LEFT JOIN " + table + " ON " + table + "._id=" + joinColumn);
                }
                hashSet.add(table);
            }
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * maxColumns limits how many leading cursor columns are read, and 0 or less reads all of them. Names
     * are matched by Odoo alias after any table prefix is removed. The result is keyed by POS
     * column name.
     */
    public ContentValues convertOdooToPOS(Cursor cursor, int maxColumns) {
        ContentValues contentValues = new ContentValues();
        // The loop bound is recomputed on every pass. A positive maxColumns is used as given, so
        // it must not be larger than the cursor's column count.
        for (int index = 0; index < (maxColumns <= 0 ? cursor.getColumnCount() : maxColumns); index++) {
            String columnName = cursor.getColumnName(index);
            // mOdooToPOS is filled only by prepareFields. If nothing has prepared this model yet,
            // every lookup misses and the result is empty.
            String posColumn = this.mOdooToPOS.get(removeTableFromColumn(columnName));
            if (posColumn != null) {
                // getColumn looks only among plain columns, so a relation alias that reaches this
                // point gets no ColumnDef.
                ColumnDef column = getColumn(posColumn);
                if (column.text != null) {
                    int columnIndex = cursor.getColumnIndex(column.text);
                    // When the text column reads "true" and flag is false, or reads "false" or
                    // null and flag is true, the XOR is true. The value is then stored as null and
                    // the typed conversion is skipped.
                    if (columnIndex != -1 && (Boolean.parseBoolean(cursor.getString(columnIndex)) ^ column.flag)) {
                        contentValues.putNull(posColumn);
                        continue;
                    }
                }
                // fallbackType is the type being read and type is the type being written.
                // convertPOSToOdoo passes the same two in the reverse order.
                convertOdooToPOSTypes(contentValues, posColumn, cursor, index, column.fallbackType, column.type);
            }
        }
        return contentValues;
    }

    /**
     * Converts the count columns starting at offset start, as recorded in getOdooRelationIndex.
     * getOdooRelationColumnsName must have built the alias map first.
     */
    public ContentValues convertOdooToPOSRelation(Cursor cursor, int start, int count) {
        ContentValues contentValues = new ContentValues();
        for (int index = start; index < start + count; index++) {
            // The lookup uses the map built by getOdooRelationColumnsName, so columns from
            // different relations that share an alias resolve to the same ColumnDef.
            ColumnDef columnDef = this.mOdooRelationColumnsMap.get(removeTableFromColumn(cursor.getColumnName(index)));
            if (columnDef != null) {
                if (columnDef.text != null) {
                    int columnIndex = cursor.getColumnIndex(columnDef.text);
                    if (columnIndex != -1 && (Boolean.parseBoolean(cursor.getString(columnIndex)) ^ columnDef.flag)) {
                        contentValues.putNull(columnDef.name);
                        continue;
                    }
                }
                convertOdooToPOSTypes(contentValues, columnDef.name, cursor, index, columnDef.fallbackType, columnDef.type);
            }
        }
        return contentValues;
    }

    // Column types are matched by their ordinal: 0 int, 1 long, 2 float, 3 string, 4 blob,
    // 5 boolean, 6 date-time, 7 time, 10 date
    public void convertOdooToPOSTypes(ContentValues contentValues, String str, Cursor cursor, int i, ColumnType columnType, ColumnType columnType2) {
        // Blob cells never go through getString. string stays null for them, so the "false" checks
        // below never match a blob.
        String string = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i);
        // The null put is kept only when a branch writes nothing else, such as the default branch
        // or an unmatched target ordinal. Any later put under the same key replaces it.
        if (cursor.isNull(i)) {
            contentValues.putNull(str);
        }
        // The outer switch picks the source type and each inner switch picks the target type. An
        // ordinal not listed writes nothing.
        switch (columnType.ordinal()) {
            case 0:
                Integer valueOf = Integer.valueOf(0);
                // A text value "false" becomes 0 instead of being read with getInt. The long and
                // float branches below do the same.
                if (string == null || !string.equals("false")) {
                    valueOf = Integer.valueOf(cursor.getInt(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, valueOf);
                        return;
                    case 1:
                        // Target ordinal 1 still stores an Integer here, not a Long.
                        contentValues.put(str, Integer.valueOf(valueOf.intValue()));
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf(valueOf.intValue()));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf));
                        return;
                    case 4:
                        // writeInt stores four big-endian bytes, so 258 becomes 00 00 01 02. The
                        // matching readInt in the blob branch restores it.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        try {
                            dataOutputStream.writeInt(valueOf.intValue());
                            dataOutputStream.close();
                            contentValues.put(str, byteArrayOutputStream.toByteArray());
                            return;
                        } catch (IOException e) {
                            AppLog.logException(null, e);
                            return;
                        }
                    case 5:
                        // Only strictly positive values count as true, so 0 and negatives both
                        // give false.
                        contentValues.put(str, Boolean.valueOf(valueOf.intValue() > 0));
                        return;
                    case 6:
                        // The int is taken as milliseconds since the epoch and formatted in the
                        // default time zone, so it reaches only about 24.8 days past the epoch.
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(valueOf.intValue())));
                        return;
                    case 7:
                        contentValues.put(str, new SimpleDateFormat("HH:mm").format(new Date(valueOf.intValue())));
                        return;
                    default:
                        return;
                    case 10:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(new Date(valueOf.intValue())));
                        return;
                }
            case 1:
                // Follows the integer branch, but with 64-bit values. Targets 0 and 1 both store a
                // Long, and the blob target holds eight bytes from writeLong.
                Long valueOf2 = 0L;
                if (string == null || !string.equals("false")) {
                    valueOf2 = Long.valueOf(cursor.getLong(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, Long.valueOf(valueOf2.longValue()));
                        return;
                    case 1:
                        contentValues.put(str, valueOf2);
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf((float) valueOf2.longValue()));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf2));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream2);
                        try {
                            dataOutputStream2.writeLong(valueOf2.longValue());
                            dataOutputStream2.close();
                            contentValues.put(str, byteArrayOutputStream2.toByteArray());
                            return;
                        } catch (IOException e2) {
                            AppLog.logException(null, e2);
                            return;
                        }
                    case 5:
                        contentValues.put(str, Boolean.valueOf(valueOf2.longValue() > 0));
                        return;
                    case 6:
                        // The long is taken as milliseconds since the epoch and formatted in the
                        // default time zone, so the text shown depends on the device zone.
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(valueOf2.longValue())));
                        return;
                    case 7:
                        contentValues.put(str, new SimpleDateFormat("HH:mm").format(new Date(valueOf2.longValue())));
                        return;
                    default:
                        return;
                    case 10:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(new Date(valueOf2.longValue())));
                        return;
                }
            case 2:
                Float valueOf3 = Float.valueOf(0.0f);
                if (string == null || !string.equals("false")) {
                    valueOf3 = Float.valueOf(cursor.getFloat(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        // Math.round goes half up: 2.5f stores 3 and -2.5f stores -2. Target
                        // ordinal 1 also stores an Integer.
                        contentValues.put(str, Integer.valueOf(Math.round(valueOf3.floatValue())));
                        return;
                    case 1:
                        contentValues.put(str, Integer.valueOf(Math.round(valueOf3.floatValue())));
                        return;
                    case 2:
                        contentValues.put(str, valueOf3);
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf3));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream3 = new DataOutputStream(byteArrayOutputStream3);
                        try {
                            dataOutputStream3.writeFloat(valueOf3.floatValue());
                            dataOutputStream3.close();
                            contentValues.put(str, byteArrayOutputStream3.toByteArray());
                            return;
                        } catch (IOException e3) {
                            AppLog.logException(null, e3);
                            return;
                        }
                    case 5:
                        contentValues.put(str, Boolean.valueOf(valueOf3.floatValue() > 0.0f));
                        return;
                    default:
                        return;
                }
            case 3:
                // A text value "false" becomes an empty string. Numeric targets then fail to parse
                // it and store 0, and the string target stores "".
                if (string != null && string.equals("false")) {
                    string = "";
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        try {
                            // "12" stores 12. The catch sends "true" to 1 and "", "abc" or a null
                            // cell to 0, because parseInt rejects null with NumberFormatException.
                            contentValues.put(str, Integer.valueOf(Integer.parseInt(string)));
                            return;
                        } catch (NumberFormatException unused) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, (Integer) 1);
                            } else {
                                contentValues.put(str, (Integer) 0);
                            }
                            return;
                        }
                    case 1:
                        try {
                            // A parse failure here stores an Integer 1 or 0, not a Long, while a
                            // successful parse stores a Long.
                            contentValues.put(str, Long.valueOf(Long.parseLong(string)));
                            return;
                        } catch (NumberFormatException unused2) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, (Integer) 1);
                            } else {
                                contentValues.put(str, (Integer) 0);
                            }
                            return;
                        }
                    case 2:
                        try {
                            contentValues.put(str, Float.valueOf(Float.parseFloat(string)));
                            return;
                        } catch (NumberFormatException unused3) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, Float.valueOf(1.0f));
                            } else {
                                contentValues.put(str, Float.valueOf(0.0f));
                            }
                            return;
                        }
                    case 3:
                        contentValues.put(str, string);
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream4 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream4 = new DataOutputStream(byteArrayOutputStream4);
                        try {
                            // writeUTF emits a two-byte length followed by modified UTF-8, so
                            // "ab" becomes four bytes and readUTF can read it back.
                            dataOutputStream4.writeUTF(string);
                            dataOutputStream4.close();
                            contentValues.put(str, byteArrayOutputStream4.toByteArray());
                            return;
                        } catch (IOException e4) {
                            AppLog.logException(null, e4);
                            return;
                        }
                    case 5:
                        // parseBoolean ignores case, so "TRUE" stores true. Any other text,
                        // including null, stores false.
                        contentValues.put(str, Boolean.valueOf(Boolean.parseBoolean(string)));
                        return;
                    // The date-time, time and date targets copy the text as it is, without
                    // checking it against a pattern.
                    case 6:
                        contentValues.put(str, string);
                        return;
                    case 7:
                        contentValues.put(str, string);
                        return;
                    case 10:
                        contentValues.put(str, string);
                        return;
                    default:
                        return;
                }
            case 4:
                // Cell text "false" means no bytes and a stored null. Real blob cells always reach
                // getBlob, because string is null for them.
                byte[] blob = (string == null || !string.equals("false")) ? cursor.getBlob(i) : null;
                if (blob == null) {
                    contentValues.putNull(str);
                    return;
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        try {
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                            // A blob shorter than four bytes makes readInt throw EOFException. It
                            // is logged and nothing is written for this key.
                            contentValues.put(str, Integer.valueOf(dataInputStream.readInt()));
                            dataInputStream.close();
                            return;
                        } catch (IOException e5) {
                            AppLog.logException(null, e5);
                            return;
                        }
                    case 1:
                        try {
                            ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream2 = new DataInputStream(byteArrayInputStream2);
                            contentValues.put(str, Long.valueOf(dataInputStream2.readLong()));
                            dataInputStream2.close();
                            return;
                        } catch (IOException e6) {
                            AppLog.logException(null, e6);
                            return;
                        }
                    case 2:
                        try {
                            ByteArrayInputStream byteArrayInputStream3 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream3 = new DataInputStream(byteArrayInputStream3);
                            contentValues.put(str, Float.valueOf(dataInputStream3.readFloat()));
                            dataInputStream3.close();
                            return;
                        } catch (IOException e7) {
                            AppLog.logException(null, e7);
                            return;
                        }
                    case 3:
                        try {
                            ByteArrayInputStream byteArrayInputStream4 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream4 = new DataInputStream(byteArrayInputStream4);
                            contentValues.put(str, dataInputStream4.readUTF());
                            dataInputStream4.close();
                            return;
                        } catch (IOException e8) {
                            AppLog.logException(null, e8);
                            return;
                        }
                    // The raw bytes are stored unchanged. This is the only blob target that needs
                    // no particular byte layout.
                    case 4:
                        if (blob != null) {
                            contentValues.put(str, blob);
                            return;
                        } else {
                            contentValues.putNull(str);
                            return;
                        }
                    case 5:
                        try {
                            ByteArrayInputStream byteArrayInputStream5 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream5 = new DataInputStream(byteArrayInputStream5);
                            // readBoolean gives true when the first byte is nonzero. An empty blob
                            // throws and is logged.
                            contentValues.put(str, Boolean.valueOf(dataInputStream5.readBoolean()));
                            dataInputStream5.close();
                            return;
                        } catch (IOException e9) {
                            AppLog.logException(null, e9);
                            return;
                        }
                    default:
                        return;
                }
            case 5:
                // Only the exact, lower-case text "true" gives TRUE. "True", "1" and null all give
                // FALSE.
                Boolean bool = Boolean.FALSE;
                if (string != null && !string.equals("false") && string.equals("true")) {
                    bool = Boolean.TRUE;
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, Integer.valueOf(bool.booleanValue() ? 1 : 0));
                        return;
                    case 1:
                        contentValues.put(str, Integer.valueOf(bool.booleanValue() ? 1 : 0));
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf(bool.booleanValue() ? 1.0f : 0.0f));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(bool));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream5 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream5 = new DataOutputStream(byteArrayOutputStream5);
                        try {
                            dataOutputStream5.writeBoolean(bool.booleanValue());
                            dataOutputStream5.close();
                            contentValues.put(str, byteArrayOutputStream5.toByteArray());
                            return;
                        } catch (IOException e10) {
                            AppLog.logException(null, e10);
                            return;
                        }
                    case 5:
                        contentValues.put(str, bool);
                        return;
                    default:
                        return;
                }
            case 6:
                try {
                    // The pattern parses in the default time zone. Text such as "false" or a null
                    // cell stores null. Text that does not match is logged through the
                    // ParseException catch and writes nothing.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (string != null && !string.equals("false")) {
                        Date parse = simpleDateFormat.parse(string);
                        switch (columnType2.ordinal()) {
                            case 0:
                                // Targets 0 and 1 both store the parsed instant as a Long number
                                // of milliseconds.
                                contentValues.put(str, Long.valueOf(parse.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse.getTime()));
                                return;
                            case 3:
                                // Targets 3 and 6 pass the original text through. Targets 7 and 10
                                // reformat the parsed value to just its time or just its date
                                // part.
                                contentValues.put(str, string);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream6 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream6 = new DataOutputStream(byteArrayOutputStream6);
                                try {
                                    dataOutputStream6.writeLong(parse.getTime());
                                    dataOutputStream6.close();
                                    contentValues.put(str, byteArrayOutputStream6.toByteArray());
                                    return;
                                } catch (IOException e11) {
                                    AppLog.logException(null, e11);
                                    return;
                                }
                            case 5:
                                // True only for instants after the epoch.
                                contentValues.put(str, Boolean.valueOf(parse.getTime() > 0));
                                return;
                            case 6:
                                contentValues.put(str, string);
                                return;
                            case 7:
                                contentValues.put(str, new SimpleDateFormat("HH:mm").format(parse));
                                return;
                            default:
                                return;
                            case 10:
                                contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(parse));
                                return;
                        }
                    }
                    contentValues.putNull(str);
                    return;
                } catch (ParseException e12) {
                    AppLog.logException(null, e12);
                    return;
                }
            case 7:
                try {
                    // "10:30" parses to ten thirty on the epoch day in the default zone. With UTC
                    // as that zone, targets 0 and 1 store 37,800,000 ms.
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
                    if (string != null && !string.equals("false")) {
                        Date parse2 = simpleDateFormat2.parse(string);
                        switch (columnType2.ordinal()) {
                            case 0:
                                contentValues.put(str, Long.valueOf(parse2.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse2.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse2.getTime()));
                                return;
                            case 3:
                                contentValues.put(str, string);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream7 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream7 = new DataOutputStream(byteArrayOutputStream7);
                                try {
                                    dataOutputStream7.writeLong(parse2.getTime());
                                    dataOutputStream7.close();
                                    contentValues.put(str, byteArrayOutputStream7.toByteArray());
                                    return;
                                } catch (IOException e13) {
                                    AppLog.logException(null, e13);
                                    return;
                                }
                            case 5:
                                contentValues.put(str, Boolean.valueOf(parse2.getTime() > 0));
                                return;
                            case 6:
                                contentValues.put(str, string);
                                return;
                            case 7:
                                contentValues.put(str, string);
                                return;
                            case 10:
                                contentValues.put(str, string);
                                return;
                            default:
                                return;
                        }
                    }
                    contentValues.putNull(str);
                    return;
                } catch (ParseException e14) {
                    AppLog.logException(null, e14);
                    return;
                }
            case 9:
                // Reads text just like source ordinal 3, but only an integer target is handled.
                if (string != null && string.equals("false")) {
                    string = "";
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        try {
                            // Leading zeros parse away, so "0042" stores 42. That is the reverse
                            // of the "%04d" formatting used for target 9 in convertPOSToOdooTypes.
                            contentValues.put(str, Integer.valueOf(Integer.parseInt(string)));
                            return;
                        } catch (NumberFormatException unused4) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, (Integer) 1);
                                return;
                            } else {
                                contentValues.put(str, (Integer) 0);
                                return;
                            }
                        }
                    // Any target other than ordinal 0 writes nothing for this source.
                    default:
                        return;
                }
            case 10:
                try {
                    // Only a day is parsed, so targets 0 and 1 store midnight of that day in the
                    // default zone, in milliseconds. Targets 3, 6, 7 and 10 pass the text through.
                    SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
                    if (string != null && !string.equals("false")) {
                        Date parse3 = string != null ? simpleDateFormat3.parse(string) : null;
                        switch (columnType2.ordinal()) {
                            case 0:
                                contentValues.put(str, Long.valueOf(parse3.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse3.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse3.getTime()));
                                return;
                            case 3:
                                contentValues.put(str, string);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream8 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream8 = new DataOutputStream(byteArrayOutputStream8);
                                try {
                                    dataOutputStream8.writeLong(parse3.getTime());
                                    dataOutputStream8.close();
                                    contentValues.put(str, byteArrayOutputStream8.toByteArray());
                                    return;
                                } catch (IOException e15) {
                                    AppLog.logException(null, e15);
                                    return;
                                }
                            case 5:
                                contentValues.put(str, Boolean.valueOf(parse3.getTime() > 0));
                                return;
                            case 6:
                                contentValues.put(str, string);
                                return;
                            case 7:
                                contentValues.put(str, string);
                                return;
                            default:
                                return;
                            case 10:
                                contentValues.put(str, string);
                                return;
                        }
                    }
                    contentValues.putNull(str);
                    return;
                } catch (ParseException e16) {
                    AppLog.logException(null, e16);
                    return;
                }
            default:
                // The null check repeats the one at the top of the method, so this branch adds no
                // new value.
                if (cursor.getType(i) == Cursor.FIELD_TYPE_NULL) {
                    contentValues.putNull(str);
                    return;
                }
                return;
        }
    }

    /**
     * maxColumns limits the columns read, as in convertOdooToPOS. Only plain columns are converted, and
     * results are keyed by Odoo alias.
     */
    public ContentValues convertPOSToOdoo(Cursor cursor, int maxColumns) {
        ContentValues contentValues = new ContentValues();
        for (int index = 0; index < (maxColumns <= 0 ? cursor.getColumnCount() : maxColumns); index++) {
            // getColumn prepares the fields on first use and matches only plain columns, so
            // relation columns in the cursor are skipped.
            ColumnDef column = getColumn(removeTableFromColumn(cursor.getColumnName(index)));
            if (column != null) {
                if (column.text != null) {
                    // Writes the opposite of what convertOdooToPOS reads. A null POS value with
                    // flag false sends "true", and reading "true" back with the same flag restores
                    // null.
                    contentValues.put(column.text, String.valueOf(cursor.isNull(index) ^ column.flag));
                }
                // Sends the difference between the column and its description column under the
                // note key. A value of 12.5 with a description of 10 sends 2.5. If no cursor
                // column is named like description, no note is sent.
                if (column.note != null && column.description != null) {
                    int columnIndex = cursor.getColumnIndex(column.description);
                    if (columnIndex != -1) {
                        contentValues.put(column.note, Float.valueOf(cursor.getFloat(index) - cursor.getFloat(columnIndex)));
                    }
                }
                // The types are passed in the reverse order from convertOdooToPOS: the POS type is
                // read and fallbackType is written.
                convertPOSToOdooTypes(contentValues, column.alias, cursor, index, column.type, column.fallbackType);
            }
        }
        return contentValues;
    }

    public ContentValues convertPOSToOdooRelation(Cursor cursor, int start, int count) {
        ContentValues contentValues = new ContentValues();
        for (int index = start; index < start + count; index++) {
            // Uses the map that getPOSRelationColumnsName builds, so that method must run first.
            // Unlike convertPOSToOdoo, this does not send a note difference.
            ColumnDef columnDef = this.mPOSRelationColumnsMap.get(removeTableFromColumn(cursor.getColumnName(index)));
            if (columnDef != null) {
                if (columnDef.text != null) {
                    contentValues.put(columnDef.text, String.valueOf(cursor.isNull(index) ^ columnDef.flag));
                }
                convertPOSToOdooTypes(contentValues, columnDef.alias, cursor, index, columnDef.type, columnDef.fallbackType);
            }
        }
        return contentValues;
    }

    // Same ordinal scheme as convertOdooToPOSTypes; ordinal 8 holds serialized RKSV DEP data
    public void convertPOSToOdooTypes(ContentValues contentValues, String str, Cursor cursor, int i, ColumnType columnType, ColumnType columnType2) {
        // As on the inbound side, this null survives only where the chosen branch writes nothing
        // else.
        if (cursor.isNull(i)) {
            contentValues.putNull(str);
        }
        switch (columnType.ordinal()) {
            case 0: {
                // The text is read only to spot "false", which stands for 0. Otherwise getInt
                // supplies the value.
                String string = cursor.getString(i);
                Integer valueOf = Integer.valueOf(0);
                if (string == null || !string.equals("false")) {
                    valueOf = Integer.valueOf(cursor.getInt(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, valueOf);
                        return;
                    case 1:
                        contentValues.put(str, Integer.valueOf(valueOf.intValue()));
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf(valueOf.intValue()));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        try {
                            dataOutputStream.writeInt(valueOf.intValue());
                            dataOutputStream.close();
                            contentValues.put(str, byteArrayOutputStream.toByteArray());
                            return;
                        } catch (IOException e) {
                            AppLog.logException(null, e);
                            return;
                        }
                    case 5:
                        // Boolean targets are sent as the strings "true" or "false" here, while
                        // the inbound direction stores Boolean objects.
                        contentValues.put(str, valueOf.intValue() > 0 ? "true" : "false");
                        return;
                    case 6:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(valueOf.intValue())));
                        return;
                    case 7:
                        contentValues.put(str, new SimpleDateFormat("HH:mm").format(new Date(valueOf.intValue())));
                        return;
                    case 9:
                        // Zero-pads to four characters, so 42 sends "0042" and -5 sends "-005".
                        // Values with more digits are sent in full.
                        contentValues.put(str, String.format("%04d", valueOf));
                        return;
                    case 10:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(new Date(valueOf.intValue())));
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                String string = cursor.getString(i);
                // Like the integer branch, but with 64-bit values. Boolean targets are sent as the
                // strings "true" or "false", and there is no target 9.
                Long valueOf2 = 0L;
                if (string == null || !string.equals("false")) {
                    valueOf2 = Long.valueOf(cursor.getLong(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, Long.valueOf(valueOf2.longValue()));
                        return;
                    case 1:
                        contentValues.put(str, valueOf2);
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf((float) valueOf2.longValue()));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf2));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream2);
                        try {
                            dataOutputStream2.writeLong(valueOf2.longValue());
                            dataOutputStream2.close();
                            contentValues.put(str, byteArrayOutputStream2.toByteArray());
                            return;
                        } catch (IOException e2) {
                            AppLog.logException(null, e2);
                            return;
                        }
                    case 5:
                        contentValues.put(str, valueOf2.longValue() > 0 ? "true" : "false");
                        return;
                    case 6:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(valueOf2.longValue())));
                        return;
                    case 7:
                        contentValues.put(str, new SimpleDateFormat("HH:mm").format(new Date(valueOf2.longValue())));
                        return;
                    default:
                        return;
                    case 10:
                        contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(new Date(valueOf2.longValue())));
                        return;
                }
            }
            case 2: {
                String string = cursor.getString(i);
                Float valueOf3 = Float.valueOf(0.0f);
                if (string == null || !string.equals("false")) {
                    valueOf3 = Float.valueOf(cursor.getFloat(i));
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        // Math.round rounds half up, so 2.5f sends 3. Both target 0 and target 1
                        // send an Integer.
                        contentValues.put(str, Integer.valueOf(Math.round(valueOf3.floatValue())));
                        return;
                    case 1:
                        contentValues.put(str, Integer.valueOf(Math.round(valueOf3.floatValue())));
                        return;
                    case 2:
                        contentValues.put(str, valueOf3);
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(valueOf3));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream3 = new DataOutputStream(byteArrayOutputStream3);
                        try {
                            dataOutputStream3.writeFloat(valueOf3.floatValue());
                            dataOutputStream3.close();
                            contentValues.put(str, byteArrayOutputStream3.toByteArray());
                            return;
                        } catch (IOException e3) {
                            AppLog.logException(null, e3);
                            return;
                        }
                    case 5:
                        contentValues.put(str, valueOf3.floatValue() > 0.0f ? "true" : "false");
                        return;
                    default:
                        return;
                }
            }
            case 3: {
                // "false" becomes an empty string, which numeric targets turn into 0. A null cell
                // reaching parseInt or parseLong also falls into the catch and sends 0.
                String string = cursor.getString(i);
                if (string != null && string.equals("false")) {
                    string = "";
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        try {
                            contentValues.put(str, Integer.valueOf(Integer.parseInt(string)));
                            return;
                        } catch (NumberFormatException unused) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, (Integer) 1);
                            } else {
                                contentValues.put(str, (Integer) 0);
                            }
                            return;
                        }
                    case 1:
                        try {
                            contentValues.put(str, Long.valueOf(Long.parseLong(string)));
                            return;
                        } catch (NumberFormatException unused2) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, (Integer) 1);
                            } else {
                                contentValues.put(str, (Integer) 0);
                            }
                            return;
                        }
                    case 2:
                        try {
                            contentValues.put(str, Float.valueOf(Float.parseFloat(string)));
                            return;
                        } catch (NumberFormatException unused3) {
                            if (string != null && string.equals("true")) {
                                contentValues.put(str, Float.valueOf(1.0f));
                            } else {
                                contentValues.put(str, Float.valueOf(0.0f));
                            }
                            return;
                        }
                    case 3:
                        contentValues.put(str, string);
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream4 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream4 = new DataOutputStream(byteArrayOutputStream4);
                        try {
                            // writeUTF, as in convertOdooToPOSTypes, so readUTF can read it back.
                            dataOutputStream4.writeUTF(string);
                            dataOutputStream4.close();
                            contentValues.put(str, byteArrayOutputStream4.toByteArray());
                            return;
                        } catch (IOException e4) {
                            AppLog.logException(null, e4);
                            return;
                        }
                    case 5:
                        // Unlike the inbound direction, a boolean target gets the text as it is,
                        // not a parsed Boolean.
                        contentValues.put(str, string);
                        return;
                    case 6:
                        contentValues.put(str, string);
                        return;
                    case 7:
                        contentValues.put(str, string);
                        return;
                    case 10:
                        contentValues.put(str, string);
                        return;
                    default:
                        return;
                }
            }
            case 4: {
                String string = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i);
                // Blob cells skip the getString call, so only a text "false" leads to the null
                // put.
                byte[] blob = (string == null || !string.equals("false")) ? cursor.getBlob(i) : null;
                if (blob == null) {
                    contentValues.putNull(str);
                    return;
                }
                switch (columnType2.ordinal()) {
                    case 0:
                        try {
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                            contentValues.put(str, Integer.valueOf(dataInputStream.readInt()));
                            dataInputStream.close();
                            return;
                        } catch (IOException e5) {
                            AppLog.logException(null, e5);
                            return;
                        }
                    case 1:
                        try {
                            ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream2 = new DataInputStream(byteArrayInputStream2);
                            contentValues.put(str, Long.valueOf(dataInputStream2.readLong()));
                            dataInputStream2.close();
                            return;
                        } catch (IOException e6) {
                            AppLog.logException(null, e6);
                            return;
                        }
                    case 2:
                        try {
                            ByteArrayInputStream byteArrayInputStream3 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream3 = new DataInputStream(byteArrayInputStream3);
                            contentValues.put(str, Float.valueOf(dataInputStream3.readFloat()));
                            dataInputStream3.close();
                            return;
                        } catch (IOException e7) {
                            AppLog.logException(null, e7);
                            return;
                        }
                    case 3:
                        try {
                            ByteArrayInputStream byteArrayInputStream4 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream4 = new DataInputStream(byteArrayInputStream4);
                            contentValues.put(str, dataInputStream4.readUTF());
                            dataInputStream4.close();
                            return;
                        } catch (IOException e8) {
                            AppLog.logException(null, e8);
                            return;
                        }
                    case 4:
                        if (blob != null) {
                            contentValues.put(str, blob);
                            return;
                        } else {
                            contentValues.putNull(str);
                            return;
                        }
                    case 5:
                        try {
                            ByteArrayInputStream byteArrayInputStream5 = new ByteArrayInputStream(blob);
                            DataInputStream dataInputStream5 = new DataInputStream(byteArrayInputStream5);
                            contentValues.put(str, Boolean.valueOf(dataInputStream5.readBoolean()));
                            dataInputStream5.close();
                            return;
                        } catch (IOException e9) {
                            AppLog.logException(null, e9);
                            return;
                        }
                    default:
                        return;
                }
            }
            case 5:
                // Any positive stored integer counts as true. Target 5 sends the string "true" or
                // "false", and target 3 sends the same text.
                boolean z = cursor.getInt(i) > 0;
                switch (columnType2.ordinal()) {
                    case 0:
                        contentValues.put(str, Integer.valueOf(z ? 1 : 0));
                        return;
                    case 1:
                        contentValues.put(str, Integer.valueOf(z ? 1 : 0));
                        return;
                    case 2:
                        contentValues.put(str, Float.valueOf(z ? 1.0f : 0.0f));
                        return;
                    case 3:
                        contentValues.put(str, String.valueOf(z));
                        return;
                    case 4:
                        ByteArrayOutputStream byteArrayOutputStream5 = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream5 = new DataOutputStream(byteArrayOutputStream5);
                        try {
                            dataOutputStream5.writeBoolean(z);
                            dataOutputStream5.close();
                            contentValues.put(str, byteArrayOutputStream5.toByteArray());
                            return;
                        } catch (IOException e10) {
                            AppLog.logException(null, e10);
                            return;
                        }
                    case 5:
                        contentValues.put(str, Boolean.toString(z));
                        return;
                    default:
                        return;
                }
            case 6:
                try {
                    // A null cell, "false" or an empty string sends null.
                    String string2 = cursor.getString(i);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (string2 == null || string2.equals("false")) {
                        contentValues.putNull(str);
                        return;
                    } else if (string2 == null || string2.length() <= 0) {
                        contentValues.putNull(str);
                        return;
                    } else {
                        // The text goes through ODateUtils.convertToUTC with the same pattern, and
                        // the result is parsed in the default zone. Target 3 sends the text as it
                        // was read, while target 6 and the numeric, time and date targets all use
                        // the converted value.
                        Date parse = simpleDateFormat.parse(ODateUtils.convertToUTC(string2, "yyyy-MM-dd HH:mm:ss"));
                        switch (columnType2.ordinal()) {
                            case 0:
                                contentValues.put(str, Long.valueOf(parse.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse.getTime()));
                                return;
                            case 3:
                                contentValues.put(str, string2);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream6 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream6 = new DataOutputStream(byteArrayOutputStream6);
                                try {
                                    dataOutputStream6.writeLong(parse.getTime());
                                    dataOutputStream6.close();
                                    contentValues.put(str, byteArrayOutputStream6.toByteArray());
                                    return;
                                } catch (IOException e11) {
                                    AppLog.logException(null, e11);
                                    return;
                                }
                            case 5:
                                // Stores a Boolean that is true only for instants after the epoch.
                                contentValues.put(str, parse.getTime() > 0);
                                return;
                            case 6:
                                contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parse));
                                return;
                            case 7:
                                contentValues.put(str, new SimpleDateFormat("HH:mm").format(parse));
                                return;
                            default:
                                return;
                            case 10:
                                contentValues.put(str, new SimpleDateFormat("yyyy-MM-dd").format(parse));
                                return;
                        }
                    }
                } catch (ParseException e12) {
                    AppLog.logException(null, e12);
                    return;
                }
            case 7:
                try {
                    // Parses "HH:mm" with no zone conversion, unlike the date-time branch. Targets
                    // 3, 6, 7 and 10 send the text as it was read.
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
                    String string3 = cursor.getString(i);
                    if (string3 != null && !string3.equals("false")) {
                        Date parse2 = simpleDateFormat2.parse(string3);
                        switch (columnType2.ordinal()) {
                            case 0:
                                contentValues.put(str, Long.valueOf(parse2.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse2.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse2.getTime()));
                                return;
                            case 3:
                                contentValues.put(str, string3);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream7 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream7 = new DataOutputStream(byteArrayOutputStream7);
                                try {
                                    dataOutputStream7.writeLong(parse2.getTime());
                                    dataOutputStream7.close();
                                    contentValues.put(str, byteArrayOutputStream7.toByteArray());
                                    return;
                                } catch (IOException e13) {
                                    AppLog.logException(null, e13);
                                    return;
                                }
                            case 5:
                                contentValues.put(str, parse2.getTime() > 0);
                                return;
                            case 6:
                                contentValues.put(str, string3);
                                return;
                            case 7:
                                contentValues.put(str, string3);
                                return;
                            case 10:
                                contentValues.put(str, string3);
                                return;
                            default:
                                return;
                        }
                    }
                    contentValues.putNull(str);
                    return;
                } catch (ParseException e14) {
                    AppLog.logException(null, e14);
                    return;
                }
            case 8:
                // Only a string target is handled. The blob is deserialized with
                // Support.deserializearray, cast to RKSVDepData, and its mSignedJWSCompactRep
                // string is sent. Any other target writes nothing.
                if (columnType2.ordinal() != 3) {
                    return;
                }
                byte[] depBlob = cursor.getBlob(i);
                if (depBlob != null) {
                    contentValues.put(str, ((RKSVDepData) Support.deserializearray(depBlob)).mSignedJWSCompactRep);
                    return;
                }
                contentValues.putNull(str);
                return;
            case 10:
                try {
                    // Parses "yyyy-MM-dd" with no zone conversion. Numeric targets get midnight of
                    // that day in the default zone, and the text targets get the original string.
                    String string4 = cursor.getString(i);
                    SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
                    if (string4 != null && !string4.equals("false")) {
                        Date parse3 = simpleDateFormat3.parse(string4);
                        switch (columnType2.ordinal()) {
                            case 0:
                                contentValues.put(str, Long.valueOf(parse3.getTime()));
                                return;
                            case 1:
                                contentValues.put(str, Long.valueOf(parse3.getTime()));
                                return;
                            case 2:
                                contentValues.put(str, Float.valueOf((float) parse3.getTime()));
                                return;
                            case 3:
                                contentValues.put(str, string4);
                                return;
                            case 4:
                                ByteArrayOutputStream byteArrayOutputStream8 = new ByteArrayOutputStream();
                                DataOutputStream dataOutputStream8 = new DataOutputStream(byteArrayOutputStream8);
                                try {
                                    dataOutputStream8.writeLong(parse3.getTime());
                                    dataOutputStream8.close();
                                    contentValues.put(str, byteArrayOutputStream8.toByteArray());
                                    return;
                                } catch (IOException e16) {
                                    AppLog.logException(null, e16);
                                    return;
                                }
                            case 5:
                                contentValues.put(str, parse3.getTime() > 0);
                                return;
                            case 6:
                                contentValues.put(str, string4);
                                return;
                            case 7:
                                contentValues.put(str, string4);
                                return;
                            default:
                                return;
                            case 10:
                                contentValues.put(str, string4);
                                return;
                        }
                    }
                    contentValues.putNull(str);
                    return;
                } catch (ParseException e17) {
                    AppLog.logException(null, e17);
                    return;
                }
            default:
                // Sources without a branch, including ordinal 9 in this direction, send nothing
                // unless the cell is null.
                if (cursor.getType(i) == Cursor.FIELD_TYPE_NULL) {
                    contentValues.putNull(str);
                    return;
                }
                return;
        }
    }

    /**
     * Must run before any method that builds names or URIs, because those methods put the table
     * names in front of columns and use them in joins. A null filter means no extra condition.
     */
    public void init(String odooTable, String posTable, String odooFilter, String posFilter) {
        this.odooTable = odooTable;
        this.posTable = posTable;
        this.odooFilter = odooFilter;
        this.posFilter = posFilter;
    }

    /**
     * A filter of "active=1" gives " AND active=1", ready to append after an existing condition.
     * Without a filter it returns the empty string.
     */
    public String getPOSFilter() {
        if (this.posFilter != null) {
            return " AND " + this.posFilter;
        }
        return "";
    }

    public String getOdooFilter() {
        if (this.odooFilter != null) {
            return " AND " + this.odooFilter;
        }
        return "";
    }

    /**
     * Reflectively calls the class's public one-argument Context constructor with this model's
     * context. Any failure, including a missing constructor or a class that is not a POSModel, is
     * logged and returns null.
     */
    public POSModel createInstance(Class<?> cls) {
        try {
            return (POSModel) cls.getConstructor(Context.class).newInstance(this.mContext);
        } catch (Exception e) {
            AppLog.logException(null, e);
            return null;
        }
    }

    private String addTableToColumn(String table, String column) {
        return table + "." + column;
    }
}
