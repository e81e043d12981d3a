/*
 * Dialog built entirely in its constructor: it sets the themed layout and sends both buttons to
 * one listener, which must tell them apart by view id; nothing here dismisses the dialog.
 */
package lib.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorbenia.xingchengka.R;

/**
 * Asks before logging out; tvCancel and tvExit go to the listener it is given.
 */
public class ExitDialog extends Dialog {
    public ExitDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.exit_dialog);
        findViewById(R.id.tvCancel).setOnClickListener(listener);
        findViewById(R.id.tvExit).setOnClickListener(listener);
    }
}
