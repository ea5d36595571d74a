package com.torneza.digit.guideview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class CircleProgressDialog extends Dialog {

    // An indeterminate circular progress bar; a touch outside does not close it.
    public CircleProgressDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCanceledOnTouchOutside(false);
    }
}
