/*
 * Reads file metadata and moves files on the host file system through java.nio.file, converting
 * paths with toNioPath. readAttributes reads basic attributes without following symbolic links and
 * maps them into a FileMetadata, turning zero timestamps into null. move performs an atomic,
 * replacing move and turns two nio exceptions into java.io ones.
 */
package filesystem.nio

import app.dexloader.DexLoader
import app.dialog.FileMetadata
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.FileTime

internal class NioSystemFileSystem : FileSystemBase() {

    override fun toString(): String {
        return "NioSystemFileSystem"
    }

    override fun readAttributes(path: FilePath): FileMetadata? {
        val javaPath = path.toNioPath()
        // Any nio FileSystemException, such as a missing path or denied access, yields null
        // instead of throwing.
        val attrs = try {
            Files.readAttributes(
                javaPath,
                java.nio.file.attribute.BasicFileAttributes::class.java,
                LinkOption.NOFOLLOW_LINKS,
            )
        } catch (e: java.nio.file.FileSystemException) {
            return null
        }

        // Because links are not followed, a link reports its own attributes rather than its
        // target's.
        if (attrs.isSymbolicLink) {
            val target = Files.readSymbolicLink(javaPath)
            // The link target is parsed, but the metadata does not keep it.
            DexLoader.stringToBuffer(target.toString(), false)
        }

        val isRegularFile = attrs.isRegularFile
        val isDirectory = attrs.isDirectory
        val size = attrs.size()
        val createdAt = attrs.creationTime()?.toNullableMillis()
        val modifiedAt = attrs.lastModifiedTime()?.toNullableMillis()
        val accessedAt = attrs.lastAccessTime()?.toNullableMillis()

        return FileMetadata(isRegularFile, isDirectory, size, createdAt, modifiedAt, accessedAt)
    }

    override fun move(source: FilePath, target: FilePath) {
        try {
            // ATOMIC_MOVE makes the move all-or-nothing, and REPLACE_EXISTING lets it overwrite an
            // existing target.
            Files.move(
                source.toNioPath(),
                target.toNioPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        } catch (e: java.nio.file.NoSuchFileException) {
            // A missing source reaches callers as java.io.FileNotFoundException carrying the nio
            // message.
            throw java.io.FileNotFoundException(e.message)
        } catch (e: java.lang.UnsupportedOperationException) {
            throw java.io.IOException("atomic move not supported")
        }
    }

    private fun FileTime.toNullableMillis(): Long? {
        // A time of exactly the epoch, 0 ms, is treated as unknown.
        val millis = this.toMillis()
        return if (millis == 0L) null else millis
    }
}
