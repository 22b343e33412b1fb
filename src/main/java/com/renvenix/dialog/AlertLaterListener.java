package com.renvenix.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {
    private final Context context;

    AlertOkListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PromptDialog.restartCount(this.context);
    }
}
