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
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("AvodotCrash", "CRASH DETECTED in thread ${thread.name}", throwable)
        }
        startKoin {
            androidContext(this@AvodotApp)
            modules(commonModule(), platformModule())
        }
    }
}
