/*
 * Empty activity-retained builder module, exempted from Hilt's @InstallIn check.
 */
package com.velralor.pos.application;

import dagger.hilt.migration.DisableInstallInCheck;

@DisableInstallInCheck
interface orderup_HiltComponents$ActivityRetainedCBuilderModule {
}
