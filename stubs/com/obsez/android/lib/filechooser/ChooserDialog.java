// Stand-in for the ChooserDialog of hedzr's android-file-chooser (com.obsez.android.lib.filechooser), which no registry
// here serves. Only the members the app calls: a dialog listing the folders (and, without dirOnly, the files) of the
// current folder, starting at the external storage; a click on a folder opens it, ".." goes up, the positive button
// chooses the current folder (dirOnly) and hands it to the Result. The library's storage-permission request is left out.
package com.obsez.android.lib.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String dir, File dirFile);
    }

    private final Context context;
    private boolean dirOnly;
    private FileFilter fileFilter = f -> true;
    private Result result;
    private File currentDir = Environment.getExternalStorageDirectory();
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog alertDialog;

    public ChooserDialog(Activity activity) {
        this.context = activity;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        fileFilter = f -> (allowHidden || !f.isHidden()) && (f.isDirectory() || (!dirOnly
                && Arrays.stream(suffixes).anyMatch(s -> f.getName().toLowerCase().endsWith(s.toLowerCase()))));
        return this;
    }

    public ChooserDialog withChosenListener(Result r) {
        this.result = r;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File f = entries.get(position);
            if (f.isDirectory()) {
                currentDir = f;
                refresh();
            } else if (!dirOnly && result != null) {
                result.onChoosePath(f.getAbsolutePath(), f);
                alertDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(list).setNegativeButton(android.R.string.cancel, null);
        if (dirOnly) {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                if (result != null) result.onChoosePath(currentDir.getAbsolutePath(), currentDir);
            });
        }
        alertDialog = builder.create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (alertDialog == null) build();
        alertDialog.show();
        return this;
    }

    private void refresh() {
        entries.clear();
        adapter.clear();
        if (currentDir.getParentFile() != null) {
            entries.add(currentDir.getParentFile());
            adapter.add("..");
        }
        File[] files = currentDir.listFiles(fileFilter);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                entries.add(f);
                adapter.add(f.getName());
            }
        }
        alertDialog.setTitle(currentDir.getAbsolutePath());
    }
}
