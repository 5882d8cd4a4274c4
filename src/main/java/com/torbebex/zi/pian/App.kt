package com.torbebex.zi.pian

import android.app.Application
import org.litepal.LitePal
import java.io.File

class App : Application() {
    /** Folder of the photographed and made cards; it exists once the app has started. */
    lateinit var imgPath: String

    override fun onCreate() {
        super.onCreate()
        app = this
        LitePal.initialize(this)
        imgPath = File(getExternalFilesDir(null) ?: filesDir, "img").apply { mkdirs() }.path
    }

    companion object {
        private lateinit var app: App

        fun getContext(): App = app
    }
}
