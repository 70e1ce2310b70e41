package com.velralor.poiwrapperlib;

import android.content.Context;
import android.database.Cursor;

import com.velralor.shareddb.VariantHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The Excel library ExportService and TestActivity load by name: opens the copied template
 * workbook, writes the export rows on its first sheet ("Data") and the customers on the sheet
 * "Customer", and saves the workbook over the template copy.
 *
 * Column type codes as ExportService passes them: 2 date text, 3 decimal, 5 text, 6 number,
 * 7 id, 8 time text, 0 as the database holds it.
 */
public class ExcelExport {

    private static final String CUSTOMER_SHEET = "Customer";

    private final Context mContext;
    private Workbook mWorkbook;
    private String mPath;
    private HashMap<String, Boolean> mPrivateFields;

    public ExcelExport(Context context) {
        mContext = context;
    }

    /**
     * The directory of the library's resources below the given internal directory of the
     * external storage; it is created when missing.
     */
    public String getXSBPath(String internalDirectory) {
        File dir = new File(VariantHelper.getExternalPath(mContext), internalDirectory);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getXSBPath() {
        return mContext.getCodeCacheDir().getAbsolutePath();
    }

    /**
     * Opens the workbook at path. privateFields names columns to show (true) or hide (false).
     */
    public boolean openExcel(String path, HashMap<String, Boolean> privateFields, String internalDirectory) {
        try (InputStream in = new FileInputStream(path)) {
            mWorkbook = WorkbookFactory.create(in);
            mPath = path;
            mPrivateFields = privateFields;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean openExcel(String path, HashMap<String, Boolean> privateFields) {
        return openExcel(path, privateFields, null);
    }

    /**
     * Writes the cursor's rows from row offset on the data sheet, the column names into row 0 when
     * it is empty. Returns the next free row, or -1 on failure.
     */
    public int writeCellsData(Cursor data, int offset, int[] columnTypes) {
        try {
            Sheet sheet = mWorkbook.getSheetAt(0);
            String[] names = data.getColumnNames();
            header(sheet, names);
            int row = offset;
            if (data.moveToFirst()) {
                do {
                    Row r = sheet.createRow(row++);
                    for (int i = 0; i < names.length; i++) {
                        cell(r, i, data.isNull(i) ? null
                                : columnTypes[i] == 3 ? (Object) data.getDouble(i)
                                : (columnTypes[i] == 6 || columnTypes[i] == 7) ? (Object) data.getLong(i)
                                : columnTypes[i] == 0 && data.getType(i) != Cursor.FIELD_TYPE_STRING ? (Object) data.getDouble(i)
                                : data.getString(i));
                    }
                } while (data.moveToNext());
            }
            return row;
        } catch (Exception e) {
            return -1;
        }
    }

    public int writeCells(Cursor data, int offset, int[] columnTypes) {
        return writeCellsData(data, offset, columnTypes);
    }

    /**
     * Writes the customers (id first, then the values) from row offset on the sheet "Customer",
     * the column names into row 0. Returns the next free row, or -1 on failure.
     */
    public int writeCellsCustomer(HashMap<Long, Object[]> data, int offset, int[] columnTypes, String[] columnNames) {
        try {
            Sheet sheet = mWorkbook.getSheet(CUSTOMER_SHEET);
            if (sheet == null) {
                sheet = mWorkbook.createSheet(CUSTOMER_SHEET);
            }
            header(sheet, columnNames);
            int row = offset;
            for (Object[] values : data.values()) {
                Row r = sheet.createRow(row++);
                for (int i = 0; i < values.length; i++) {
                    cell(r, i, values[i]);
                }
            }
            return row;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Saves the workbook over the opened file and closes it.
     */
    public boolean saveExcel() {
        try (OutputStream out = new FileOutputStream(mPath)) {
            mWorkbook.write(out);
            mWorkbook.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void header(Sheet sheet, String[] names) {
        if (sheet.getRow(0) != null) {
            return;
        }
        Row r = sheet.createRow(0);
        for (int i = 0; i < names.length; i++) {
            r.createCell(i).setCellValue(names[i]);
            Boolean show = mPrivateFields == null ? null : mPrivateFields.get(names[i]);
            sheet.setColumnHidden(i, Boolean.FALSE.equals(show));
        }
    }

    private static void cell(Row row, int column, Object value) {
        if (value == null) {
            return;
        }
        Cell cell = row.createCell(column);
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue(String.valueOf(value));
        }
    }
}
