/*
 * Shows a dimmed confirmation popup with a fixed icon, title and exit message. It reports
 * RESULT_OK or RESULT_CANCELED to the caller depending on which button is pressed. Back uses the
 * default handling, which finishes with RESULT_CANCELED because no result has been set.
 */
package com.torneza.digit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Exit_Activity extends Activity {

    private ImageView exitIcon;
    private ImageView exitTitle;

    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_activity);

        // initLayout sets backgrounds on these two views, so they must be looked up before it
        // runs.
        exitIcon = findViewById(R.id.iv_exit_icon);
        exitTitle = findViewById(R.id.iv_exit_title);

        initLayout();
    }

    private void initLayout() {
        ImageButton btnCancel = findViewById(R.id.ib_cancel);
        btnCancel.setOnClickListener(v -> {
            // The result is set before finish so the caller receives it.
            setResult(RESULT_CANCELED);
            finish();
        });

        ImageButton btnOk = findViewById(R.id.ib_ok);
        btnOk.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });

        TextView msgview = findViewById(R.id.tv_exit_msg);
        String msgString = getString(R.string.exit_msg);
        exitIcon.setBackgroundResource(R.drawable.img_popup_relay_icn);
        exitTitle.setBackgroundResource(R.drawable.img_popup_relay_text);
        msgview.setVisibility(View.VISIBLE);
        msgview.setText(msgString);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

}
