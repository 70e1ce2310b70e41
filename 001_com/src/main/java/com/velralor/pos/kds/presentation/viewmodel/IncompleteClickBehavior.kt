/*
 * Lists two alternatives, DIALOG and UNDO_SNACKBAR, with no behavior attached.
 */
package com.velralor.pos.kds.presentation.viewmodel

enum class IncompleteClickBehavior { DIALOG, UNDO_SNACKBAR }
