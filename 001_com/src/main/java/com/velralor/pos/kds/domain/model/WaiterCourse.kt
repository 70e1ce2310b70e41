/*
 * A course snapshot with a number, an optional section label, items and a send status, marked
 * @Immutable for Compose.
 */
package com.velralor.pos.kds.domain.model

import androidx.compose.runtime.Immutable

@Immutable
data class WaiterCourse(
    val id: Long,
    val number: Int,
    val sectionLabel: String?,
    val items: List<WaiterCourseItem>,
    val status: CourseStatus,
)
