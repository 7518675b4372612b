package dev.tallalio.avodot

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
    override val versionCode: Int = 4
    override val type: PlatformType = PlatformType.ANDROID
}
