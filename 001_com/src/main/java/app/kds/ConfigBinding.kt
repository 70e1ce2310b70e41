/*
 * Implements ConfigProvider through injection; configFile is only a constructor parameter and is
 * never stored.
 */
package app.kds

import app.di.ConfigProvider
import com.velralor.pos.common.ConfigFile
import javax.inject.Inject

class ConfigBinding @Inject constructor(
    configFile: ConfigFile,
) : ConfigProvider
