/*
 * Each call first copies every matching root asset and only then splices them in one by one. A
 * failed copy therefore throws before the app loader is touched, while a failure during splicing
 * leaves the files handled before it already added.
 */
package com.velralor.exportlib;

import android.content.Context;
import android.content.res.AssetManager;

import app.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * Loads the dex files shipped in the assets (the Excel library) into the app's class loader, so
 * that getClassLoader().loadClass finds their classes: each *.dex, *.jar or *.apk asset is copied
 * to the code cache, opened with a DexClassLoader and its dex elements are appended to the
 * elements of the app's BaseDexClassLoader.
 */
public class Dexter {

    private static final String TAG = "Dexter";

    /**
     * Throws on an unreadable asset, a directory that cannot be created or a missing private
     * field. Each call appends the files' elements again, even if an earlier call already added
     * them.
     */
    public static void loadAllFromAssets(Context context) throws Exception {
        AssetManager assets = context.getAssets();
        String[] names = assets.list("");
        if (names == null) {
            return;
        }
        // The same directory is also handed to each DexClassLoader as its optimized output
        // directory.
        File dir = new File(context.getCodeCacheDir(), "dexter");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        List<File> files = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(".dex") || name.endsWith(".jar") || name.endsWith(".apk")) {
                File out = new File(dir, name);
                // Deleting first is needed because a copy left read-only by an earlier call could
                // not be opened for writing again.
                out.delete();
                try (InputStream in = assets.open(name); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
                // Android 14 refuses to load writable dex files.
                out.setReadOnly();
                // Only files copied in this call are collected, so assets with other extensions
                // are never loaded.
                files.add(out);
            }
        }
        ClassLoader appLoader = context.getClassLoader();
        for (File file : files) {
            // With the app loader as parent, classes that the dex refers to resolve against the
            // app's own classes; no native library path is given.
            DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), dir.getAbsolutePath(), null, appLoader);
            appendDexElements(appLoader, loader);
            AppLog.logInfo(TAG, "loaded " + file.getName());
        }
    }

    /**
     * Old elements come first in the new array, so when both define a class name, the class
     * already in the app is found before the added one.
     */
    private static void appendDexElements(ClassLoader target, ClassLoader source) throws Exception {
        Object targetPathList = field(target, "pathList").get(target);
        Object sourcePathList = field(source, "pathList").get(source);
        Field elementsField = field(targetPathList, "dexElements");
        Object oldElements = elementsField.get(targetPathList);
        Object newElements = field(sourcePathList, "dexElements").get(sourcePathList);
        int oldLen = Array.getLength(oldElements);
        int newLen = Array.getLength(newElements);
        // The array keeps the target's element type; for example, 3 old and 2 new elements give a
        // length of 5, with the new ones at indexes 3 and 4.
        Object all = Array.newInstance(oldElements.getClass().getComponentType(), oldLen + newLen);
        System.arraycopy(oldElements, 0, all, 0, oldLen);
        System.arraycopy(newElements, 0, all, oldLen, newLen);
        elementsField.set(targetPathList, all);
    }

    /**
     * Searches from the runtime class up through its superclasses, because the field may be
     * declared on a parent class; the field found is made accessible.
     */
    private static Field field(Object obj, String name) throws NoSuchFieldException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
