/*
 * Immutable paging state: size, offset, total count, more-available and loading flags, optional
 * error.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

/**
 * Parameters for pagination
 */
@Immutable
data class PaginationUiState(
  val pageSize: Int = DEFAULT_PAGE_SIZE,
  val hasMore: Boolean = true,
  val isLoadingMore: Boolean = false,
  val currentOffset: Int = 0,
  val totalCount: Int = 0,
  val loadError: String? = null
){
  companion object {
    /**
     * Page size used when none is passed.
     */
    const val DEFAULT_PAGE_SIZE = 100
  }
}
