/*
 * Pages through eleven help images with back and next buttons or a horizontal swipe. Two stacked
 * image views carry each change: backHelpImg takes the current page and slides out, while
 * mainHelpImg takes the new page and slides in. When the outgoing slide ends, backHelpImg is
 * hidden and the page counter shows imagenum. imagenum stops at the first and last page, and the
 * exit button or back press closes the screen.
 */
package com.torneza.digit;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GuideActivity extends Activity {

	private ImageButton mIbBackImg;
	private ImageButton mIbNextImg;

	private TextView mHelpNumber;

	private Animation mTranslateLeftAnim;
	private Animation mTranslateDisLeftmAnim;
	private Animation mTranslateRightAnim;
	private Animation mTranslateDisRightmAnim;

	private int imagenum=0;


	private ImageView mainHelpImg;
	private ImageView backHelpImg;

	/**
	 * Indices 0 to 10; both navigation paths clamp imagenum into this range.
	 */
	private final int[] backimage = {R.drawable.help0,R.drawable.help1,R.drawable.help2,R.drawable.help3,R.drawable.help4,
									 R.drawable.help5,R.drawable.help6,R.drawable.help7,R.drawable.help8,R.drawable.help9,R.drawable.help10};

	/**
	 * Where the last touch went down, kept until ACTION_UP to measure the swipe.
	 */
	float    xAtDown1 = 0;
	float    yAtDown1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the theme applies when the layout is inflated.
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_activity);

		initLayout();

		mTranslateLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
		mTranslateDisLeftmAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
		mTranslateRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right);
		mTranslateDisRightmAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disrightm);

		// The counter is updated only when the outgoing slide finishes, so it lags the image
		// briefly; it shows the zero-based index, so the first page reads 0.
		mTranslateDisLeftmAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {					
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                backHelpImg.setVisibility(View.INVISIBLE);
                mHelpNumber.setText(String.valueOf(imagenum));
			}
		});

		mTranslateDisRightmAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                backHelpImg.setVisibility(View.INVISIBLE);
                mHelpNumber.setText(String.valueOf(imagenum));
			}
		});

		mIbBackImg.setOnClickListener(view -> {

            int selectnum;
            if(imagenum<0) imagenum=backimage.length - 1; //마지막으로간다.

            // The page now on screen goes into backHelpImg so it can slide out to the right while
            // the previous page slides in.
            selectnum = backimage[imagenum];
            backHelpImg.setImageResource(selectnum);
            backHelpImg.setVisibility(View.VISIBLE); // animation되면서 보여주기
            backHelpImg.startAnimation(mTranslateDisRightmAnim);    //애니메이션시작

            // Stops at 0: on the first page both views show help0 and the slide replays it.
            if(imagenum>0)  	imagenum --;

            selectnum = backimage[imagenum];
            mainHelpImg.setImageResource(selectnum);
            mainHelpImg.startAnimation(mTranslateRightAnim);
        });

		mIbNextImg.setOnClickListener(view -> {

            int selectnum;
            // Leaves an in-range index as it is, e.g. 10 % 11 is 10.
            imagenum=imagenum % (backimage.length);
            selectnum = backimage[imagenum];

            backHelpImg.setImageResource(selectnum);
            backHelpImg.setVisibility(View.VISIBLE);  //animation 되면서 보여주기
            backHelpImg.startAnimation(mTranslateDisLeftmAnim);

            // Stops at the last page: pressing next on page 10 slides page 10 in again.
            if(imagenum<(backimage.length-1))  	imagenum ++;

            selectnum = backimage[imagenum];
            mainHelpImg.setImageResource(selectnum);
            mainHelpImg.startAnimation(mTranslateLeftAnim);

        });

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
	public void onBackPressed() {
		 finish();
		 overridePendingTransition(R.anim.normal_activity,R.anim.translate_disrightm);	
		 super.onBackPressed();
	}
	 
    View.OnClickListener settingsExitOnClickListener = view -> finish();

    private void initLayout()
    {
    	RelativeLayout settingsBody = findViewById(R.id.setting_body);
		settingsBody.setBackgroundResource(R.color.back0);

		mHelpNumber=findViewById(R.id.g_ib_help_number);
		mHelpNumber.setText(String.valueOf(imagenum));

		mIbBackImg=findViewById(R.id.back_image);
		mIbNextImg=findViewById(R.id.next_image);

		mainHelpImg=findViewById(R.id.select_image);
		// Both views start on page 0 so the first slide has a matching outgoing image.
		mainHelpImg.setImageResource(backimage[imagenum]);
		backHelpImg=findViewById(R.id.select_image_back);
		backHelpImg.setImageResource(backimage[imagenum]);

  		ImageButton exitButton = findViewById(R.id.g_ib_title_exit);
  		exitButton.setOnClickListener(settingsExitOnClickListener);
    }

	@Override
	 public boolean onTouchEvent(MotionEvent event)
     {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{	

			xAtDown1= event.getX();
			yAtDown1= event.getY();
			
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) 
		{

			float x = event.getX();
			float y = event.getY();
				    
			 float dxOneByOne = Math.abs(xAtDown1 - x);
			 float dyOneByOne = Math.abs(yAtDown1 - y);		

			 // A swipe counts only when horizontal travel beats vertical; a tap with no movement
			 // fails this and does nothing. Example: down at x=300, up at x=100, dy=20 gives
			 // dx=200, a leftward swipe, so the next page shows.
			 if( dxOneByOne > dyOneByOne)
			 {
				// Rightward movement goes back a page, the same steps as the back button.
				if(x>xAtDown1) 
				{ 
	                int selectnum;
	                selectnum = backimage[imagenum];
	                backHelpImg.setImageResource(selectnum);
	                backHelpImg.setVisibility(View.VISIBLE); // animation되면서 보여주기
	                backHelpImg.startAnimation(mTranslateDisRightmAnim);    //애니메이션시작
				   if(imagenum>0) imagenum--;   

				   selectnum = backimage[imagenum];
				   mainHelpImg.setImageResource(selectnum);
				   mainHelpImg.startAnimation(mTranslateRightAnim);
				}
				else 
				{
					int selectnum;
					imagenum=imagenum % (backimage.length);
					selectnum = backimage[imagenum];

					backHelpImg.setImageResource(selectnum);
					backHelpImg.setVisibility(View.VISIBLE);  //animation 되면서 보여주기
					backHelpImg.startAnimation(mTranslateDisLeftmAnim);

					if(imagenum<(backimage.length-1))   imagenum ++;

					selectnum = backimage[imagenum];
					mainHelpImg.setImageResource(selectnum);
					mainHelpImg.startAnimation(mTranslateLeftAnim);
				
				}	
			}
			
		}			
		
		   return false;
	 
  }

}
