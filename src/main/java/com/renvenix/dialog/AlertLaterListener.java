/*
 * Any button wired to this listener calls PromptDialog.restartCount with the stored context; the
 * which argument is ignored.
 */
package com.renvenix.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class AlertLaterListener implements DialogInterface.OnClickListener {
    private final Context context;

    AlertLaterListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PromptDialog.restartCount(this.context);
    }
}
