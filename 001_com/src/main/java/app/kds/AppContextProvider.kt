/*
 * Exposes the Hilt-injected application Context to code that depends on AppContextSource.
 */
package app.kds

import android.content.Context
import app.di.AppContextSource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Default provider using Hilt application context. */
class AppContextProvider @Inject constructor(
    @ApplicationContext private val context: Context
) : AppContextSource {
    /**
     * Every call returns the same constructor-injected instance.
     */
    override fun get(): Context = context
}
