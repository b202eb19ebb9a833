/*
 * Registers one shared CrashReporterImpl with Koin, handed out wherever a CrashReporter is
 * requested.
 */
package dev.rennolor.hexo.di

import dev.rennolor.hexo.firebase.CrashReporterImpl
import dev.rennolor.service.CrashReporter
import org.koin.dsl.bind
import org.koin.dsl.module

val firebaseModule = module {
    single { CrashReporterImpl() } bind CrashReporter::class
}
