/*
 * Logs the batch of status updates and then hands it to the database through the data source of
 * KitchenOrderRepositoryImpl, which the repository must be. A null list is logged first and then
 * throws NullPointerException at the !! before any write.
 */
package com.velralor.pos.kds.domain.usecase

import app.kds.DatabaseRepository
import app.log.AppLog
import com.branovex.core.orm.OModel
import com.velralor.pos.kds.data.model.BestellungStatusUpdate
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl

class SetOrderStatusFlagsUseCase(
    private val repository: KdsRepositoryMarker
) {
    fun setOrderStatusFlags(updates: MutableList<BestellungStatusUpdate>?) {
        val impl = repository as KitchenOrderRepositoryImpl
        AppLog.log(
            OModel.TAG,
            "setOrderStatusFlags updates=" + updates
        )
        val dbRepo = impl.dataSource as DatabaseRepository
        dbRepo.db.updateBestellungChangeStatus(updates!!)
    }
}
