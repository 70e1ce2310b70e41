package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velralor.pos.R
import components.ActionLabelText

/**
 * Composable lambdas used by the order item lists and the update items dialog
 */
object OrderItemLambdas {
    // Staggered grid item
    
    val staggeredItemLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        LoadingFooter()
    }

    
    // Lazy list item
    val lazyItemLambda: @Composable LazyItemScope.() -> Unit = {
        LoadingFooter()
    }
    
    // Second lazy list item
    val lazyItemSecondLambda: @Composable LazyItemScope.() -> Unit = {
        LoadingFooter()
    }

    /**
     * Each value is created once with the object and shared by every caller; this one shows the
     * cancel label.
     */
    val buttonLambda: @Composable RowScope.() -> Unit = {
        ActionLabelText(stringResource(R.string.btn_cancel))
    }

    /**
     * Shows the mark-done label, used as the content of a text button row.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        ActionLabelText(stringResource(R.string.btn_mark_done))
    }
}
