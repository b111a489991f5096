package app.tracking.util

/** Log tag and place of the code that captured a stack. */
object CallerInfo {
    /** The first frame outside Thread: its simple class name as tag, "method(File:line)" as location. */
    fun tagAndLocation(stack: Array<StackTraceElement>): Pair<String, String> {
        val frame = stack.firstOrNull { it.className != Thread::class.java.name }
            ?: return Pair("Flerken", "unknown")
        return Pair(frame.className.substringAfterLast('.'), "${frame.methodName}(${frame.fileName}:${frame.lineNumber})")
    }
}
