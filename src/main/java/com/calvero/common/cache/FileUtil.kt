/*
 * Static helpers for reading and writing files, copying, moving, renaming and deleting files and
 * directories, parsing path strings, and finding log files. The class cannot be instantiated, so
 * all members live in the companion object. The writing helpers first call makeParentDirectories
 * so that the parent path exists. copyFile and the File-based moveFile fallback both end in
 * writeStream, which closes the input stream it is given. Failures are reported in different ways:
 * some methods return null, some return an empty string or false, and some throw a
 * RuntimeException that wraps the IOException. Log lookups use the LogSubPath and LogPrefix values
 * from PlatInfo, with "log" as the default prefix.
 */
package com.calvero.common.cache

import android.content.Context
import android.text.TextUtils
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.ObjectUtils
import com.calvero.common.utils.IoUtils
import com.calvero.common.utils.StorageUtils
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections

/**
 * 文件读写工具类
 */
class FileUtil private constructor() {
    /**
     * The constructor is private and the init block throws, so even a reflective instantiation
     * fails; callers go through the companion only.
     */
    init {
        throw AssertionError()
    }

    companion object {
        private const val TAG = "[FileUtil]"
        private const val EXTENSION_SEPARATOR = "."

        /**
         * 读取文件输入流
         * @param inputStream
         * @return
         */
        private fun readStream(inputStream: InputStream?): String? {
            // A null stream gives null, the same result as a read failure, so callers cannot tell
            // the two apart.
            if (inputStream == null) return null
            var out: ByteArrayOutputStream? = null
            try {
                out = ByteArrayOutputStream(4096)
                val buffer = ByteArray(1024)
                var len: Int
                // Copies in 1024-byte chunks until read returns -1; each write uses len so that a
                // short final chunk adds no stale bytes.
                while (inputStream.read(buffer).also { len = it } != -1) out.write(buffer, 0, len)
                // ByteArrayOutputStream.toString() decodes with the platform default charset, so a
                // file in another encoding may come back garbled.
                return out.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // This method closes the input stream itself, so callers hand over ownership of
                // it.
                IoUtils.close(inputStream)
                IoUtils.close(out)
            }
            return null
        }

        /**
         * 读取文件
         * @param file
         * @return
         */
        fun readFileOrNull(file: File): String? {
            // A missing file and a read error both give null; an existing empty file gives "".
            if (!file.exists()) return null
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
                return readStream(fis)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                IoUtils.close(fis)
            }
            return null
        }

        @JvmStatic
        fun readFileText(file: File): String {
            // A missing file, an empty file and an IOException all give "", so the result cannot
            // tell them apart.
            if (!file.exists()) {
                return ""
            }
            var fis: FileInputStream?  = null
            var bufferedReader: BufferedReader? = null
            var line: String?
            try {
                fis = FileInputStream(file)
                bufferedReader = BufferedReader(InputStreamReader(fis))
                val sb = StringBuffer()
                // readLine strips line terminators and nothing is added back, so "a\nb" comes back
                // as "ab".
                while ((bufferedReader.readLine().also { line = it }) != null) {
                    sb.append(line)
                }
                return sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                IoUtils.close(fis)
                IoUtils.close(bufferedReader)
            }
            return ""
        }

        /**
         * 重命名文件，保留原文件后缀名
         * @param file
         * @param newName
         * @return
         */
        fun renameKeepExtension(file: File?, newName: String): File? {
            file ?: return null
            val name = file.name
            // If the name has no extension, getExtension returns the whole name, which is why the
            // check ext == name picks a bare newName; "a.txt" renamed to "b" gives "b.txt", while
            // "README" or "a." gives "b".
            if (TextUtils.isEmpty(name)) return file
            // 获取文件名后缀
            val ext = getExtension(name)
            // 创建新名称的文件
            val newFile = File(file.parent, if (ext == name) newName else "$newName.$ext")
            // If the rename fails, the original File is returned unchanged, so callers should
            // compare the result with the input to detect failure.
            if (file.renameTo(newFile)) {
                if (newFile.absolutePath != file.absolutePath) file.delete()
                return newFile
            }
            return file
        }

        /**
         * 移动文件
         * @param sourceFilePath 源文件路径
         * @param destFilePath   目标文件路径
         * @return 移动后文件对象，移动失败返回源文件对象
         */
        fun moveFile(sourceFilePath: String?, destFilePath: String?): File? {
            // Empty paths give null, while a failed rename gives the source File, so null and an
            // unchanged path are different failure signals.
            if (ObjectUtils.isEmpty(sourceFilePath) || ObjectUtils.isEmpty(destFilePath)) {
                return null
            }
            if (TextUtils.isEmpty(destFilePath)) return null
            val srcFile = File(sourceFilePath)
            val desFile = File(destFilePath)
            if (srcFile.renameTo(desFile)) {
                return desFile
            }
            return srcFile
        }

        /**
         * 根据文件最后修改时间排序文件列表（最近修改的在前）
         * @param fileList
         * @return
         */
        fun sortFileListByModified(fileList: List<File>?): List<File>? {
            if (fileList == null || fileList.isEmpty()) return fileList
            // Sorts the list passed in, in place, so it must be mutable at runtime; for example,
            // o1 modified at 2000 and o2 at 1000 give diff 1000 > 0, so -1 puts o1 first.
            Collections.sort(fileList) { o1, o2 ->
                val diff = o1.lastModified() - o2.lastModified()
                if (diff > 0) {
                    -1
                } else if (diff == 0L) {
                    0
                } else {
                    1
                }
            }
            return fileList
        }


        // 写入文件系列方法 --------------

        /**
         * 写入文件
         * @param file
         * @param inputStream
         * @param append
         * @return
         */
        @JvmOverloads
        fun writeStream(file: File?, inputStream: InputStream, append: Boolean = false): Boolean {
            var fos: FileOutputStream? = null
            try {
                // Creates missing parent directories before the stream is opened; the result of
                // that call is ignored, so a failure surfaces as the FileNotFoundException below.
                file?.absolutePath?.apply { makeParentDirectories(this) }
                fos = FileOutputStream(file, append)
                val buffer = ByteArray(1024)
                var len: Int
                while (inputStream.read(buffer).also { len = it } != -1) fos.write(buffer, 0, len)
                fos.flush()
            } catch (e: FileNotFoundException) {
                // Checked exceptions are rethrown as RuntimeException, so the method returns true
                // or throws and never returns false.
                throw RuntimeException("FileNotFoundException occurred. ", e)
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
            } finally {
                // Both streams are closed here, including the caller's inputStream, even on
                // failure.
                IoUtils.close(fos)
                IoUtils.close(inputStream)
            }
            return true
        }

        /**
         * 写入文件
         * @param filePath
         * @param inputStream
         * @param append
         * @return
         */
        @JvmOverloads
        fun writeStream(filePath: String?, inputStream: InputStream, append: Boolean = false): Boolean {
            // A null path becomes a null File and is passed through to the File overload.
            return writeStream(filePath?.let { File(it) }, inputStream, append)
        }

        @JvmStatic
        @JvmOverloads
        fun writeString(filePath: String, text: String?, append: Boolean = false): Boolean {
            // Null or empty text returns false before the file is touched, so no empty file is
            // created.
            if (TextUtils.isEmpty(text)) return false
            var fos: FileWriter? = null
            try {
                makeParentDirectories(filePath)
                fos = FileWriter(filePath, append)
                fos.write(text)
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
            } finally {
                IoUtils.close(fos)
            }
            return true
        }

        /**
         * 将文本写入文件
         * @param filePath
         * @param lines
         * @param append
         * @return
         */
        @JvmOverloads
        fun writeLines(filePath: String, lines: List<String>?, append: Boolean = false): Boolean {
            if (lines == null || lines.isEmpty()) return false
            var fos: FileWriter? = null
            try {
                makeParentDirectories(filePath)
                fos = FileWriter(filePath, append)
                for ((idx, line) in lines.withIndex()) {
                    // Writes "\r\n" only between lines, with none after the last; ["a","b"]
                    // becomes "a\r\nb", and in append mode the first line joins directly onto the
                    // existing content.
                    if (idx > 0) fos.write("\r\n")
                    fos.write(line)
                }
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
            } finally {
                IoUtils.close(fos)
            }
            return true
        }

        /**
         * 拷贝文件
         * @param srcPath
         * @param destPath
         */
        fun copyFile(srcPath: String?, destPath: String?): Boolean {
            var fis: InputStream
            try {
                // A missing source is rethrown as RuntimeException; the stream is then owned and
                // closed by writeStream, and the destination is overwritten because append
                // defaults to false.
                fis = FileInputStream(srcPath)
            } catch (e: FileNotFoundException) {
                throw RuntimeException("FileNotFoundException occurred. ", e)
            }
            return writeStream(destPath, fis)
        }

        /**
         * 清空数据
         */
        fun clearDirectory(directory: File): Boolean {
            if (!directory.exists()) return false
            if (!directory.isDirectory()) return false
            val files = directory.listFiles()
            if (files != null) {
                for (file in files) {
                    // Only direct children are deleted; File.delete fails on a non-empty
                    // subdirectory, and the method still returns true whatever the deletions
                    // returned.
                    file.delete()
                }
            }
            return true
        }

        /**
         * 删除目录下所有文件
         * @param path
         * @return
         */
        fun deleteChildren(path: String): Boolean {
            var tmpPath = path
            val dir = File(tmpPath)
            if (!dir.exists()) {
                return false
            }
            if (!dir.isDirectory) {
                return false
            }
            val tmpList = dir.list()
            return if (tmpList == null) {
                false
            } else {
                var tmpFile: File
                // status becomes true only when at least one subdirectory is found; a directory
                // that holds only files returns false even though they were deleted.
                var status = false
                for (i in tmpList.indices) {
                    tmpFile = if (!tmpPath.endsWith(File.separator)) {
                        File(tmpPath + File.separator + tmpList[i])
                    } else {
                        File(tmpPath + tmpList[i])
                    }
                    if (tmpFile.isFile) {
                        tmpFile.delete()
                    }
                    if (tmpFile.isDirectory) {
                        // This recurses through deleteFolder, which calls deleteChildren again and
                        // then removes the emptied directory; for "/a" holding "x.txt" and "d",
                        // x.txt is deleted, /a/d is emptied and removed, and the result is true.
                        deleteChildren("$tmpPath/${tmpList[i]}")
                        deleteFolder("$tmpPath/${tmpList[i]}")
                        status = true
                    }
                }
                status
            }
        }

        fun deleteFolder(folderPath: String) {
            // Any exception, including one from the recursive deleteChildren, is printed and
            // swallowed, so callers get no failure signal.
            try {
                //删除完里面所有内容
                deleteChildren(folderPath)
                val myFilePath = File(folderPath)
                myFilePath.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 递归删除目录下的所有子目录和子文件
         * @param dir
         */
        @JvmStatic
        fun deleteRecursively(dir: File) {
            // listFiles returns null when dir is not a directory or cannot be read, and then
            // nothing is deleted, not even dir itself.
            val files = dir.listFiles() ?: return
            for (file in files) {
                // 排除这两个目录
                if (file.name == "." || file.name == "..") {
                    continue
                }
                if (file.isFile) {
                    file.delete()
                }
                if (file.isDirectory) {
                    deleteRecursively(file)
                }
            }
            // The directory itself is removed after its contents, so the call leaves nothing
            // behind when every delete succeeds.
            dir.delete()
        }

        /**
         * 删除文件或目录
         * @param path 文件或目录路径
         * @return 删除成功返回true，否则返回false
         */
        @JvmStatic
        fun deleteFileOrDirectory(path: String?): Boolean {
            // An empty path or a path that does not exist counts as already deleted and returns
            // true.
            if (ObjectUtils.isEmpty(path)) return true
            val file = File(path)
            if (!file.exists()) return true
            if (file.isFile) return file.delete()
            if (!file.isDirectory) return false
            // If the directory cannot be listed, the method just attempts to delete it directly.
            val files = file.listFiles() ?: return file.delete()
            for (f in files) {
                if (f.isFile) {
                    f.delete() // 删除所有文件
                } else if (f.isDirectory) {
                    deleteFileOrDirectory(f.absolutePath) // 递规的方式删除文件夹
                }
            }
            // The result depends only on this final delete; if any child survived, the directory
            // is not empty and this returns false.
            return file.delete() // 删除目录本身
        }

        /**
         * 获取指定目录下所有日志文件
         * @param context
         * @return
         */
        fun getLogFiles(context: Context): List<File>? {
            var logPath: String? = PlatInfo.getValue("LogSubPath")
            if (TextUtils.isEmpty(logPath)) logPath = null
            PlatInfo.getValue("LogSubPath").length
            val path = StorageUtils.getDirectory(context, logPath) ?: return null
            val fileList = path.listFiles()
            // A missing directory or one with no entries gives null, while a directory whose
            // entries all lack the prefix gives an empty list.
            if (fileList == null || fileList.isEmpty()) return null
            val logFileList = ArrayList<File>()
            val logPrefixFileName =
                PlatInfo.getValue("LogPrefix").let { if (it.length > 0) it else "log" }
            for (file in fileList) {
                val fileName = file.name
                if (!fileName.startsWith(logPrefixFileName)) continue
                logFileList.add(file)
            }
            return logFileList
        }

        /**
         * 移动文件。仅支持文件移动,不支持移动文件夹
         * @param sourceFile
         * @param destFile
         */
        fun moveFile(sourceFile: File, destFile: File) {
            // The cheap rename is tried first; if it fails, the file is copied and the source
            // deleted, and copyFile throws a RuntimeException for a missing source before the
            // delete runs.
            if (!sourceFile.renameTo(destFile)) {
                //copy源文件到目标文件并删除源文件
                copyFile(sourceFile.absolutePath, destFile.absolutePath)
                deleteFileOrDirectory(sourceFile.absolutePath)
            }
        }

        // 文件操作工具 --------------
        /**
         * 获取文件后缀名
         * @param fileName
         * @return 文件后缀，无后缀时返回原文件名
         */
        fun getExtension(fileName: String?): String? {
            var ext = fileName
            if (!fileName.isNullOrEmpty()) {
                val pos = fileName.lastIndexOf('.')
                // The dot must exist and must not be the last character: "a.tar.gz" gives "gz",
                // ".bashrc" gives "bashrc", and "a." or "README" is returned unchanged.
                if ((pos > -1) && (pos < (fileName.length - 1))) ext = fileName.substring(pos + 1)
            }
            return ext
        }

        /**
         * 列出目录下所有文件
         * @param context
         * @param directory:注意为子目录，如/log等
         * @return
         */
        @JvmStatic
        fun listFiles(context: Context, directory: String?): List<File>? {
            val dir = StorageUtils.getDirectory(context, directory) ?: return null
            val fileList = dir.listFiles()
            // Null is returned both for an unavailable directory and for an empty one, never an
            // empty list; the array is copied into a read-only list.
            return if (fileList == null || fileList.isEmpty()) null else listOf(*fileList)
        }

        /**
         * 根据文件路径获取文件后缀
         * @param filePath 文件路径
         * @return 返回文件后缀
         */
        fun getFileExtension(filePath: String): String {
            if (ObjectUtils.isEmpty(filePath)) return filePath
            val extPot = filePath.lastIndexOf(".")
            val dirPot = filePath.lastIndexOf(File.separator)
            if (extPot == -1) return ""
            // Only a dot after the last separator counts: "/d/a.txt" gives "txt", while
            // "/dir.v2/file" has its dot at 4 and separator at 7, so it gives "".
            return if (dirPot < extPot) filePath.substring(extPot + 1) else ""
        }

        /**
         * 根据文件路径获取文件名称
         * @param filePath 文件路径
         * @return 返回文件名称
         */
        fun getFileName(filePath: String): String {
            if (TextUtils.isEmpty(filePath)) return filePath
            val pot = filePath.lastIndexOf(File.separator)
            // Returns the text after the last separator, or the whole string if there is none;
            // "/a/b.txt" gives "b.txt".
            return if (pot != -1) filePath.substring(pot + 1) else filePath
        }

        /**
         * 移除扩展名（包括.）
         * @param fileName
         * @return
         */
        fun removeExtension(fileName: String?): String? {
            var permanentFileName = fileName
            if (!fileName.isNullOrEmpty()) {
                val pos = fileName.lastIndexOf('.')
                // Cuts at the last dot, including the dot itself: "a.tar.gz" gives "a.tar", "a."
                // gives "a", and ".bashrc" gives "".
                if (pos > -1 && pos < fileName.length) permanentFileName =
                    fileName.substring(0, pos)
            }
            return permanentFileName
        }

        /**
         * 获取除扩展名的文件名
         * @param filePath 文件路径
         * @return 返回除扩展名的文件路径
         */
        fun getFileNameWithoutExtension(filePath: String): String {
            if (TextUtils.isEmpty(filePath)) return filePath
            val extPot = filePath.lastIndexOf(".")
            val dirPot = filePath.lastIndexOf(File.separator)
            // With no separator, only the extension is cut: "a.txt" gives "a".
            if (dirPot == -1) return if (extPot != -1) filePath.substring(0, extPot) else filePath
            if (extPot == -1) return filePath.substring(dirPot + 1)
            // A dot before the last separator belongs to a directory and is ignored: "/d.v/a"
            // gives "a", and "/d/a.txt" gives "a".
            return if (dirPot < extPot) filePath.substring(dirPot + 1, extPot) else filePath.substring(
                dirPot + 1
            )
        }

        /**
         * 获取文件大小
         * @param filePath 文件路径
         * @return 返回文件大小：单位byte
         */
        @JvmStatic
        fun getFileSize(filePath: String?): Long {
            if (ObjectUtils.isEmpty(filePath)) return -1
            val file = File(filePath)
            // -1 marks an empty path, a missing entry or a directory, which keeps it apart from a
            // real zero-byte file.
            return if (!file.exists() || !file.isFile()) -1 else file.length()
        }

        /**
         * 获取日志文件列表
         * @param context
         * @return 当前日志文件列表，未读取到返回null
         */
        @JvmStatic
        fun getLogFileArray(context: Context): Array<File?>? {
            var logPath: String? = PlatInfo.getValue("LogSubPath")
            if (logPath.isNullOrEmpty()) logPath = null
            val path = StorageUtils.getDirectory(context, logPath) ?: return null
            val files = path.listFiles()
            // Unlike getLogFiles, no prefix filter is applied, so every entry in the log directory
            // is returned, including subdirectories.
            return if (files == null || files.isEmpty()) null else files
        }

        /**
         * 获取父级文件路径信息。不判断是否存在父级路径
         * - 无父级路径返回空字符串
         * @param filePath 文件路径
         * @return
         */
        fun getParentPath(filePath: String): String {
            if (TextUtils.isEmpty(filePath)) return filePath
            val dirPot = filePath.lastIndexOf(File.separator)
            // "/a/b.txt" gives "/a" and "b.txt" gives ""; "/b.txt" also gives "" because the
            // separator sits at index 0.
            return if (dirPot != -1) filePath.substring(0, dirPot) else ""
        }

        /**
         * 过滤日志文件
         * @param logFilePrefix 日志文件前缀
         * @param pathFiles     目录下的文件列表
         * @return              日志文件列表
         */
        @JvmStatic
        fun filterLogFiles(logFilePrefix: String?, pathFiles: Array<File>): List<File> {
            // A non-empty argument takes priority; otherwise the PlatInfo prefix is used, or "log"
            // if that is empty.
            val logFilePrefix = if (!logFilePrefix.isNullOrEmpty()) logFilePrefix else
                PlatInfo.getValue("LogPrefix").let { if (it.isEmpty()) "log" else it }
            val fileList = ArrayList<File>()
            for (file in pathFiles) {
                val fileName = file.name
                if (!fileName.startsWith(logFilePrefix)) continue
                fileList.add(file)
            }
            return fileList
        }

        /**
         * 文件是否存在且为文件
         * @param filePath
         * @return
         */
        fun isFile(filePath: String?): Boolean {
            if (ObjectUtils.isEmpty(filePath)) return false
            val f = filePath?.let { File(it) }
            return (f != null && f.exists() && f.isFile())
        }

        /**
         * 目录是否存在且为目录
         * @param dirPath
         * @return
         */
        fun isDirectory(dirPath: String?): Boolean {
            if (ObjectUtils.isEmpty(dirPath)) return false
            val f = dirPath?.let { File(it) }
            return (f != null && f.exists() && f.isDirectory())
        }

        /**
         * 确保文件的父级目录存在。不存在则创建目录
         * @param filePath
         * @return
         */
        fun makeParentDirectories(filePath: String): Boolean {
            val parentPath = getParentPath(filePath)
            // With no parent part, as for "b.txt" or "/b.txt", false is returned and nothing is
            // created.
            if (TextUtils.isEmpty(parentPath)) return false
            val parentDir = File(parentPath)
            // If the parent path exists as a regular file, this check fails and mkdirs returns
            // false.
            if (parentDir.exists() && parentDir.isDirectory()) return true
            return parentDir.mkdirs()
        }

        /**
         * 同 makeParentDirectories
         */
        fun ensureParentDirectory(filePath: String): Boolean {
            return makeParentDirectories(filePath)
        }

        /**
         * 移动文件。仅支持文件移动,不支持移动文件夹
         * @param sourceFilePath
         * @param destFilePath
         */
        fun moveFileChecked(sourceFilePath: String?, destFilePath: String?) {
            // Both paths are checked up front so the File constructors below never receive null.
            if (TextUtils.isEmpty(sourceFilePath) || TextUtils.isEmpty(destFilePath)) {
                throw RuntimeException("Both sourceFilePath and destFilePath cannot be null.")
            }
            moveFile(File(sourceFilePath), File(destFilePath))
        }

        /**
         * 根据路径按指定字符集读取文件中的内容
         * @param filePath
         * @return
         */
        fun readFileWithCharset(filePath: String?, charsetName: String?): StringBuilder? {
            val file = filePath?.let { File(it) }
            val sb = StringBuilder("")
            // Null is returned only when the path is null or not a regular file; read errors still
            // return the builder.
            if (file == null || !file.isFile()) return null
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(file), charsetName))
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    // A separator is added only once the builder holds text, so empty leading
                    // lines add nothing; "", "a", "b" gives "a\r\nb".
                    if ("" != sb.toString()) sb.append("\r\n")
                    sb.append(line)
                }
            } catch (e: IOException) {
                // An unknown charsetName raises UnsupportedEncodingException, an IOException, so
                // it lands here and the empty builder is returned.
                e.printStackTrace()
            } finally {
                IoUtils.close(reader)
            }
            return sb
        }

        /**
         * 读取文本文件，并按字符集分行
         * @param filePath
         * @return 文件存在时返回读取到的文本列表，文件不存在返回null
         */
        fun readLines(filePath: String?, charsetName: String?): List<String>? {
            val file = filePath?.let { File(it) }
            var reader: BufferedReader? = null
            val lines = ArrayList<String>()
            // Null means the path is null or not a regular file; an existing empty file gives an
            // empty list.
            if (file != null && file.isFile()) {
                try {
                    reader = BufferedReader(InputStreamReader(FileInputStream(file), charsetName))
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        lines.add(line!!)
                    }
                } catch (e: IOException) {
                    // Unlike readFileWithCharset, read errors and unknown charsets are rethrown as
                    // RuntimeException rather than being swallowed.
                    throw RuntimeException("IOException occurred. ", e)
                } finally {
                    IoUtils.close(reader)
                }
                return lines
            }
            return null
        }
    }
}
