/*
 * A click calls PromptDialog.setStopAsking with true for the stored context; the which argument is
 * ignored.
 */
package com.renvenix.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class AlertNeverListener implements DialogInterface.OnClickListener {
    private final Context context;

    AlertNeverListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PromptDialog.setStopAsking(this.context, true);
    }
}
