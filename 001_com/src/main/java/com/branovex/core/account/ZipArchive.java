package com.branovex.core.account;

import app.log.AppLog;

import zipcore.ZipFile;
import zipmodel.ZipParameters;

import java.io.File;

/**
 * ZIP 归档。
 */
public class ZipArchive {

    /**
     * Errors are only logged, so callers cannot tell if the archive was written; a null password
     * writes nothing.
     */
    public static void zip(String srcPath, String destPath, String password)
    {
        try
        {
            ZipParameters parameters = new ZipParameters();
            parameters.compressionMethod = 8; // deflate
            parameters.compressionLevel = 5; // normal
            // An empty password produces an unencrypted archive.
            if (password.length()>0) {
                parameters.encryptFiles = true;
                parameters.encryptionMethod = 99; // AES
                parameters.aesKeyStrength = 3; // 256 bit
                parameters.password = password.toCharArray();
            }
            ZipFile zipFile = new ZipFile(destPath);
            File srcFile = new File(srcPath);
            // A path that is neither a file nor a directory adds nothing.
            if (srcFile.isFile())
                zipFile.addFile(srcFile, parameters);
            else if (srcFile.isDirectory())
                zipFile.addFolder(srcFile, parameters);
        }
        catch (Exception ex)
        {
            AppLog.error(null, ex);
        }
    }

    public static void unzip(String srcFile, String destPath, String password)
    {
        ZipFile zipFile;

        try
        {
            zipFile = new ZipFile(srcFile);
            // The password is applied only to encrypted archives.
            if (zipFile.isEncrypted())
                zipFile.setPassword(password);
            zipFile.extractAll(destPath);
        }
        catch (Exception ex)
        {
            AppLog.error(null, ex);
        }
    }
}
