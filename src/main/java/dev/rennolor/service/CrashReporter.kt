/*
 * Reporting hook for log messages and recorded exceptions.
 */
package dev.rennolor.service

interface CrashReporter {
    fun log(message: String)
    fun recordException(throwable: Throwable)
}
