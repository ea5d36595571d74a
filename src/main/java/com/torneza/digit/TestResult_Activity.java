/*
 * Shows a dimmed result popup whose animated image and comment depend on whether the saved current
 * point reaches UPPOINT. It reports RESULT_OK to the caller when restart is tapped, and
 * RESULT_CANCELED when finish or back is pressed.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.constant.JmiroConstants;
import com.torneza.utility.SettingHelper;

public class TestResult_Activity extends Activity {

	private AnimationDrawable aniGirl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so the title removal and the
		// 50% dimming are set before the layout is loaded.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		params.dimAmount = 0.5f;

		getWindow().setAttributes(params);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		ImageButton mFinish = findViewById(R.id.ib_finish);

		ImageButton mAgain = findViewById(R.id.ib_restart);
		
		mFinish.setOnClickListener(v -> {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		});
		
		mAgain.setOnClickListener((v)->{
				setResult(RESULT_OK, new Intent());
				finish();
			
		});
		
		displayIQ();

	}

	@Override
	public void onBackPressed() {

		setResult(RESULT_CANCELED, new Intent());

		finish();

	}

	@Override
	protected void onDestroy() {

		System.gc();
		
		// Stops the frame animation started in displayIQ before the activity is torn down.
		if (aniGirl != null) {
			aniGirl.stop();
			aniGirl = null;
		}

		super.onDestroy();
	}

	private void displayIQ() {

		String[] girlCommnet = getResources().getStringArray(R.array.comment_list);

		int currentPoint = SettingHelper.getMyCurrentPoint();
		
		TextView explainTest = findViewById(R.id.explain);
		
		ImageView mImageView = findViewById(R.id.image_level);

		int LastResult = 0;
		
		String gString = "";
		
		// Points below UPPOINT choose comment 0 and the angry animation; any other value chooses
		// comment 1 and the happy one, so comment_list needs at least two entries.
		if (currentPoint < JmiroConstants.Extras.UPPOINT){
			LastResult = 0;
			mImageView.setBackgroundResource(R.drawable.girlangry_anim);
		}
		else{
			LastResult = 1;
			mImageView.setBackgroundResource(R.drawable.girlhappy_anim);
		}
		
		gString = girlCommnet[LastResult];

		// The background set above is used as a frame animation and started here.
		aniGirl = (AnimationDrawable) mImageView.getBackground();
		if (aniGirl != null)
			aniGirl.start();

		explainTest.setText(gString);
	}

}
