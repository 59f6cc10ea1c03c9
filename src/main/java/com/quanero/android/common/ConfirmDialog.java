/*
 * Dialog contract: setOnConfirmListener registers an OnConfirmListener whose no-argument
 * onConfirm() signals confirmation.
 */
package com.quanero.android.common;

/**
 * Interface for confirm dialogs.
 */
public interface ConfirmDialog {

    /**
     * Callback for confirm.
     */
    interface OnConfirmListener {
        void onConfirm();
    }

    void setOnConfirmListener(OnConfirmListener confirmListener);
}
