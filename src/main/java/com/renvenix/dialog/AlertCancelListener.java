/*
 * Cancelling the dialog, such as with the back key, calls PromptDialog.restartCount with the
 * stored context, as the Later button does.
 */
package com.renvenix.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class AlertCancelListener implements DialogInterface.OnCancelListener {
    private final Context context;

    AlertCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        PromptDialog.restartCount(this.context);
    }
}
