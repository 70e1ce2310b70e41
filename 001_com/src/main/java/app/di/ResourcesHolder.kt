package app.di

import android.content.res.Resources

/** Gives the KDS repositories the app resources (screen size class). */
interface ResourcesHolder {
    val resources: Resources
}
