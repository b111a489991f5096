/*
 * Strips the directory and the last extension. With / as separator, dir/a.b.txt gives a.b, and
 * a.d/file gives file because the dot lies before the separator. Null or blank input comes back
 * unchanged.
 */
package app.text

import java.io.File

/**
 * 取出含文件路径或文件名的 [name] 基本名称
 * 如 path/name.ext 可转为 name
 */
fun getBaseName(name :String?): String? {
    if (name == null || name.isBlank()) return name

    val dot = name.lastIndexOf('.')
    val sep = File.separator
    val sepInd = name.lastIndexOf(sep)
    val from = if (sepInd == -1) {
        // 无路径分隔符
        return if (dot != -1) name.substring(0, dot) else name
    } else if (dot != -1 && sepInd <= dot) {
        sepInd + 1
    } else {
        sepInd + 1
    }
    return if (dot != -1 && sepInd <= dot) {
        name.substring(from, dot)
    } else {
        name.substring(from)
    }
}
