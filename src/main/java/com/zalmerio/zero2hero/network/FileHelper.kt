/*
 * Stateless file helpers, all in a companion object, so callers need no instance. They cover the
 * app's cache and files directories, text reading, recursive deletion, copying a stream into a
 * file, and unpacking a zip archive into a folder. Extraction drops each entry's top-level folder
 * and checks that every target stays inside the destination by comparing canonical paths.
 * Extraction reports failure by returning false, not by throwing.
 */
package com.zalmerio.zero2hero.network

import android.content.Context
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

class FileHelper {
    companion object {
        fun cachePath(context: Context): File {
            return context.cacheDir
        }

        /**
         * Creates the "balance" folder under filesDir on first use, so later calls find it and
         * return it as is.
         */
        fun balanceDir(context: Context): File {
            val file = File(context.filesDir, "balance")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

        fun readFile(file: File): String {
            return file.readText()
        }

        fun deleteDir(dir: File): Boolean {
            return dir.deleteRecursively()
        }

        /**
         * Copies in 8 KiB chunks until read returns -1. Opening FileOutputStream truncates any
         * existing file. use closes only the output, so the caller still owns and must close the
         * input stream.
         */
        fun writeToFile(stream: InputStream, path: String) {
            val file = File(path)
            FileOutputStream(file).use { output ->

                val buffer = ByteArray(8 * 1024)
                var size = 0
                while (true) {
                    size = stream.read(buffer)
                    if (size == -1) {
                        break
                    }
                    output.write(buffer, 0, size)
                }
            }
        }

        /**
         * Returns true only when at least one file entry was written, so an empty or folders-only
         * archive gives false. Any exception, including an entry that escapes the target, is
         * logged and yields false, and files already extracted before the failure stay on disk.
         */
        fun unpackZip(path: String, zipfilePath: String): Boolean {
            val BUFFER_SIZE = 8 * 1024
            val buffer = ByteArray(BUFFER_SIZE)
            try {
                val basePath = File(path, "").canonicalPath
                // The trailing separator stops a sibling such as "/data/outside" from passing a
                // prefix check meant for "/data/out".
                val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
                val stream = BufferedInputStream(FileInputStream(zipfilePath))
                ZipInputStream(stream).use { zis ->
                    var written = false
                    while (true) {
                        val ze = zis.nextEntry ?: break
                        var fileName = ze.name
                        // Drop the archive's top-level folder from the entry path
                        fileName = fileName.substring(fileName.indexOf("/") + 1)
                        // For example, "app/res/a.txt" becomes "res/a.txt". A name without "/" is
                        // kept whole, since indexOf gives -1 and the cut starts at 0. The top
                        // folder entry "app/" becomes "", which maps to the target itself.
                        val file = File(path, fileName)
                        val targetPath = file.canonicalPath
                        // Rejects names such as "../x" that resolve outside the target folder.
                        // Equality with basePath is allowed for the emptied top-level folder
                        // entry.
                        if (targetPath != basePath && !targetPath.startsWith(basePrefix)) {
                            throw IOException("Entry is outside of the target dir: " + ze.name)
                        }
                        // Folder entries create themselves; file entries create their parent,
                        // since archives may list files before or without their folders.
                        val dir = if (ze.isDirectory) file else file.parentFile
                        if (!dir.isDirectory) {
                            dir.mkdirs()
                        }
                        if (ze.isDirectory) {
                            continue
                        }
                        val fout = FileOutputStream(file)
                        try {
                            while (true) {
                                val count = zis.read(buffer)
                                if (count == -1) {
                                    break
                                }
                                fout.write(buffer, 0, count)
                            }
                        } finally {
                            fout.close()
                        }
                        written = true
                    }
                    // Returning from inside use still closes the ZipInputStream and the file
                    // stream beneath it.
                    return written
                }
            } catch (e: Exception) {
                Log.e("UNZIP", e.message, e)
                return false
            }
        }
    }
}
