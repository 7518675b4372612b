/*
 * Supplies the Android Platform, naming it by OS API level, and passes the current activity on to
 * the di layer.
 */
package dev.tallalio.avodot

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import dev.tallalio.avodot.di.setCurrentActivity

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
    /**
     * A fixed literal, not read from the build or device.
     */
    override val versionCode: Int = 4
    override val type: PlatformType = PlatformType.ANDROID
}

/**
 * Each call builds a new instance.
 */
fun getPlatform(): Platform = AndroidPlatform()

fun setActivity(activity: AppCompatActivity) = setCurrentActivity(activity)
