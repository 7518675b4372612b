package dev.tallalio.avodot

import android.app.Application
import android.util.Log

import dev.tallalio.avodot.di.commonModule
import dev.tallalio.avodot.di.platformModule

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class AvodotApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // The crash is logged and then handed to the handler that was set before, which ends the app.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Installed before startKoin, so an exception thrown while Koin starts is logged too.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("AvodotCrash", "CRASH DETECTED in thread ${thread.name}", throwable)
            previousHandler?.uncaughtException(thread, throwable)
        }
        startKoin {
            // Koin is given the application context, which lives as long as the process.
            androidContext(this@AvodotApp)
            modules(commonModule(), platformModule())
        }
    }
}
