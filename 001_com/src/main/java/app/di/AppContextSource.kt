package app.di

import android.content.Context

/** Supplies the application context to KDS classes that are built outside an activity. */
interface AppContextSource {
    fun get(): Context
}
