/*
 * Packs a file or folder into a ZIP archive with deflate compression and optional AES-256
 * encryption, and extracts an archive into a folder. Packing logs failures and returns normally,
 * while extracting logs them and rethrows them wrapped in a RuntimeException, so only extraction
 * failures reach the caller.
 */
package com.branovex.core.account;

import app.log.AppLog;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * ZIP 归档。
 */
public class ZipArchive {

    public static void zip(String srcPath, String destPath, String password)
    {
        try
        {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE); // deflate
            parameters.setCompressionLevel(CompressionLevel.NORMAL); // normal
            // An empty password leaves entries unencrypted and opens the archive without one; the
            // password must not be null, since its length is read.
            if (password.length()>0) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES); // AES
                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256); // 256 bit
            }
            ZipFile zipFile = new ZipFile(destPath, password.length() > 0 ? password.toCharArray() : null);
            File srcFile = new File(srcPath);
            // A path that is neither an existing file nor a directory adds nothing.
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
            // The password is applied only when the archive reports encryption, so a plain archive
            // extracts whatever password is passed.
            if (zipFile.isEncrypted())
                zipFile.setPassword(password.toCharArray());
            zipFile.extractAll(destPath);
        }
        catch (Exception ex)
        {
            AppLog.error(null, ex);
            throw new RuntimeException(ex);
        }
    }
}
