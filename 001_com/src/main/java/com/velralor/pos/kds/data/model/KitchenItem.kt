package com.velralor.pos.kds.data.model

import androidx.compose.runtime.Immutable

@Immutable
data class KitchenItem(
    val id: Long,
    val name: String,
    val quantity: Int,
    val modifiers: List<String>,
    val comment: String?,
    val sectionLabel: String?,
    val isStorno: Boolean,
    val isDone: Boolean,
    val type: KitchenItemType,
    val produktOptionId: Long,
    val gangId: Long,
    val zielId: Long,
    val printCount: Int,
    /** Name of the routing target this item belongs to. */
    val ausgabestelleName: String? = null,
    @Suppress("unused") val variantName: String? = null,
    /** Order of the course this item belongs to. */
    val gangOrder: Int = 0
)
