package app.logging

/**
 * Arguments are still evaluated at each call site before being discarded.
 */
object DebugLogger {
    // Logging is disabled; calls have no effect
    fun log(tag: String, message: String) {
    }
}
