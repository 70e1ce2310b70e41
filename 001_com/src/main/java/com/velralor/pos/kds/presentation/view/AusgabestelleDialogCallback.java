/*
 * Zero-argument callback that reports a dialog choice to AusgabestelleViewModel. The variant fixes
 * both which result method is called and whether it receives true or false.
 */
package com.velralor.pos.kds.presentation.view;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Dialog result callbacks: 0/1 confirm or dismiss the bulk dialog, 2/other confirm or dismiss the toolbar undo dialog.
 */
public final class AusgabestelleDialogCallback implements Function0 {
    public final int variant;
    public final AusgabestelleViewModel viewModel;

    public AusgabestelleDialogCallback(AusgabestelleViewModel viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        // Values other than 0, 1 and 2, such as 3 or -1, all fall to the default branch and report
        // false to onToolbarUndoDialogResult.
        switch (variant) {
            case 0:
                viewModel.onBulkConfirmDialogResult(true);
                return Unit.INSTANCE;
            case 1:
                viewModel.onBulkConfirmDialogResult(false);
                return Unit.INSTANCE;
            case 2:
                viewModel.onToolbarUndoDialogResult(true);
                return Unit.INSTANCE;
            default:
                viewModel.onToolbarUndoDialogResult(false);
                return Unit.INSTANCE;
        }
    }
}
