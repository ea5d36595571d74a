/*
 * Runs the start menu, where the player picks a stage image, toggles settings and launches the
 * game, quiz, coin and ranking screens. readConfig binds the views and restores saved choices from
 * SettingHelper; onCreate must call it before attaching listeners, since those listeners use the
 * view fields it fills. Each launch through resultLauncher first stores a code with
 * SettingHelper.setActivityResult, and the result callback branches on that code to refresh the
 * grade image and the point count. Swipes and the arrow buttons step currentimg through
 * 0..MAXLEVEL, reloading the front image and sliding the back layer.
 */
package com.torneza.digit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.torneza.constant.JmiroConstants;
import com.torneza.constant.JmiroContextHolder;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

/**
 * Besides the layout, it holds the stage carousel position (currentimg), the indexes restored from
 * settings (backcolor, start mode, image set) and the point and level values shown on screen.
 */
public class StartActivity extends AppCompatActivity {

	private ImageButton mSound;
	private Button mIvPoint;
	private TextView mIbTitle;
	private Button mIbContinue;
	private Button mIbRelay, mRanking;
	private ImageView stageImg, stageImgBack;
	private RelativeLayout mLayout;
	private RelativeLayout mContainer;
	private RelativeLayout sLayout;
	private RelativeLayout stageLayout;
	private RelativeLayout stageBackLayout;
	private ImageButton btnLeft, btnNext;
	private Animation mTranslateLeftAnim;

	private Animation mTranslateRightAnim;

	private Animation mTranslateDisLeftmAnim;

	private Animation mTranslateDisRightmAnim;
	private ImageView backMask, imageMask, scoreView;

	/**
	 * Touch-down coordinates, kept until the matching ACTION_UP so onTouchEvent can measure the
	 * swipe.
	 */
	float xAtDown1 = 0f;
	float yAtDown1 = 0f;

	private String[] sword = new String[5];
	private String[] startlist = new String[2];
	/**
	 * Index into startlist, only ever 0 or 1; the continue button flips it.
	 */
	private int startvalue = 0;
	/**
	 * Image-set index passed to Jmiroutility.getImageFileNew and into sword; the title listener
	 * keeps it at 0 or 1.
	 */
	private int iexplain = 0;
	/**
	 * Level read from controlLevel minus the 10000 offset; the quiz button checks it against
	 * MAXLEVEL.
	 */
	private int ilevel = 0;
	private int ibackcolor = 0;
	private int mPoint;
	/**
	 * Mask drawables, indexed with the same background-colour index as JmiroConstants.backcolor in
	 * setBackColor.
	 */
	private final int[] imagemask = { R.drawable.img_roundmask_normal0,
			R.drawable.img_roundmask_normal1, R.drawable.img_roundmask_normal2,
			R.drawable.img_roundmask_normal3, R.drawable.img_roundmask_normal4 };
	private String appath;

	private ActivityResultLauncher<Intent> resultLauncher;

	/**
	 * Carousel position, kept in 0..MAXLEVEL inclusive by LeftMove and RightMove, which wrap at
	 * both ends.
	 */
	private int currentimg = 0;
	private int icurrentgrade = 0;

	private boolean isound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// Must run before the listener setup below, because sLayout, mIbContinue, mRanking,
		// btnLeft and btnNext are only assigned inside readConfig.
		readConfig();

		if (!Jmiroutility.checkNetwork())
			Jmiroutility.jmiroToast(getString(R.string.adnetwork_off), Toast.LENGTH_LONG)
					.show();

		// 애니메이션 효과를 설정한다.
		mTranslateLeftAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_left);
		mTranslateDisLeftmAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disleftm);

		mTranslateRightAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_right);
		mTranslateDisRightmAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disrightm);

		sLayout.setOnClickListener(v -> {
            // Cycles through the palette and saves it; for example, with five colours, index 4
            // wraps to 0.
            ibackcolor = (ibackcolor + 1) % JmiroConstants.backcolor.length;
            setBackColor();
            SettingHelper.setBackColor(ibackcolor);
        });

		 mIbContinue.setOnClickListener((v) -> {

             if (startvalue == 0)
                 startvalue = 1;
             else
                 startvalue = 0;

             mIbContinue.setText(startlist[startvalue]);
             SettingHelper.setStartLevel(startvalue);
         });

		 mRanking.setOnClickListener((v) -> {
             startActivity(new Intent(StartActivity.this,
                     AccessServer_Activity.class));
             overridePendingTransition(R.anim.translate_right,
                     R.anim.normal_activity);

         });

		 btnLeft.setOnClickListener((v)->{
			 LeftMove();
		 });

		 btnNext.setOnClickListener((v)->{
			 RightMove();
		 });


		 // Registered during onCreate, as the Activity Result API requires, so the launchers in
		 // the click listeners can use it later.
		 resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {

                        // Branches on the code stored before the launch: 1024 comes from the game,
                        // first-relay and quiz buttons, and 2345 from the coin button.
                        switch (SettingHelper.getActivityResult()) {

                            case 1024:

                                icurrentgrade = SettingHelper.getGradeLevel();
                                // Grades above 21 are capped so the name resolves to an existing
                                // drawable, e.g. grade 25 becomes "grade21".
                                if (icurrentgrade > 21)
                                    icurrentgrade = 21;
                                String lastgrage = "grade" + icurrentgrade;

                                // getIdentifier looks the drawable up by name at runtime and
                                // returns 0 when no resource matches.
                                int newid = getResources().getIdentifier(
                                        lastgrage, "drawable", getPackageName());

                                scoreView.setBackgroundResource(newid);

                                mPoint = SettingHelper.getRelayPoint();

                                mIvPoint.setText(String.valueOf(mPoint));
                                break;

                            case 2345:
                                mIvPoint.startAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(), R.anim.point_ani));

                                mPoint = SettingHelper.getRelayPoint();
                                mIvPoint.setText(String.valueOf(mPoint));

                                break;
                            default:
                                break;
                        }

                        // Runs for every RESULT_OK, so in the 2345 case the point animation is
                        // started twice.
                        mIvPoint.startAnimation(AnimationUtils.loadAnimation(
                                JmiroContextHolder.getContext(), R.anim.point_ani));

                    }
                });
	}

	private void setBackColor() {

		// Takes the modulus again so any stored value still lands inside backcolor; imagemask and
		// buttoncolor are read with the same index, so they need at least as many entries as
		// backcolor.
		int i = ibackcolor % JmiroConstants.backcolor.length;
		mLayout.setBackgroundResource(JmiroConstants.backcolor[i]);
		imageMask.setBackgroundResource(imagemask[i]);
		backMask.setBackgroundResource(imagemask[i]);

		mIbRelay.setBackgroundResource(JmiroConstants.buttoncolor[i]);

	}

	private void readConfig() {

		mContainer = findViewById(R.id.effect_container);
		mLayout = findViewById(R.id.start_body);
		sLayout = findViewById(R.id.rl_title);
		imageMask = findViewById(R.id.g_rl_basic_image);
		backMask = findViewById(R.id.select_image_mask);
		stageLayout = findViewById(R.id.g_rl_stage_image);
		stageBackLayout = findViewById(R.id.g_rl_stage_image_back);
		btnLeft = findViewById(R.id.btn_left);
		btnNext = findViewById(R.id.btn_right);

		mIbContinue = findViewById(R.id.g_continue);
		startlist = getResources().getStringArray(R.array.continue_list);
		// The saved value is used straight as an index into continue_list, so it must be 0 or 1.
		startvalue = SettingHelper.getStartLevel();
		mIbContinue.setText(startlist[startvalue]);

		mIbRelay = findViewById(R.id.ib_main_relay);
		ImageButton dic_search = findViewById(R.id.g_dic_search);
		ImageButton setting = findViewById(R.id.ib_main_setting);
		mIbTitle = findViewById(R.id.ib_main_level);
		stageImg = findViewById(R.id.select_image);
		stageImgBack = findViewById(R.id.select_image_back);
		scoreView = findViewById(R.id.ib_main_cscore);
		icurrentgrade = SettingHelper.getGradeLevel();
		if (icurrentgrade > 21)
			icurrentgrade = 21;

		String lastgrage = "grade" + icurrentgrade;
		// Same capped grade-name lookup as in the result callback, done here for the first
		// display.
		int newid = getResources().getIdentifier(lastgrage, "drawable",
				getPackageName());
		scoreView.setBackgroundResource(newid);

		dic_search.setOnClickListener(dicOnclickListener);
		setting.setOnClickListener(settingOnclickListener);
		mIbRelay.setOnClickListener(relayOnclickListener);
        mIbTitle.setOnClickListener(titleOnclickListener);

		iexplain = SettingHelper.getTourImage();
		sword = getResources().getStringArray(R.array.image_list);
		mIbTitle.setText(sword[iexplain]);

		mSound = findViewById(R.id.g_dic_sound);
		mSound.setOnClickListener(soundOnclickListener);

		isound = SettingHelper.isUseSound();
		if (!isound)
			mSound.setBackgroundResource(R.drawable.n_sound_off);
		else
			mSound.setBackgroundResource(R.drawable.n_sound_on);

		mIvPoint = findViewById(R.id.g_joker);

		ImageButton mStar = findViewById(R.id.tb_settings_relay_quiz);
		ImageButton mFollow = findViewById(R.id.tb_settings_relay_first);
		Button mCoin = findViewById(R.id.tb_settings_get_coin);

		mFollow.setOnClickListener(gameSetOnClickListener);
		mStar.setOnClickListener(gameSetOnClickListener);
		mCoin.setOnClickListener(gameSetOnClickListener);

		ibackcolor = SettingHelper.getBackColor();
		ibackcolor = ibackcolor % JmiroConstants.backcolor.length;
		setBackColor();
		appath = getApplicationContext().getFilesDir().getAbsolutePath();

		try {
			// The stored level carries a 10000 offset, e.g. "10003" gives level 3; if parsing
			// fails for any reason, level 0 is used.
			ilevel = Integer.parseInt(Jmiroutility.controlLevel(0, null, appath)) - 10000;

		} catch (Exception e) {
			e.printStackTrace();
			ilevel = 0;
		}

		mRanking = findViewById(R.id.tb_settings_ranking);

		mPoint = SettingHelper.getRelayPoint();
		mIvPoint.setText(String.valueOf(mPoint).trim());

        TextView rankingView = findViewById(R.id.ranking_data);
        rankingView.setText(getPersonRankText());

	}

	private String getPersonRankText() {

		String viewRanking = "";

		// Ranks above 10000 are shown as a fixed label instead of a number.
		if (SettingHelper.getPersonRank() > 10000)
			viewRanking = "  등외";
		else
			viewRanking = "  " + SettingHelper.getPersonRank() + " 등";

		return viewRanking;
	}

	private void displayStageImage(int imgnum) {

		// The stage number is shifted by two before the file lookup, so carousel position 0 asks
		// for image 2; a result of "-1" means there is no file.
		String sname = Jmiroutility
				.getImageFileNew(imgnum + 2, iexplain, appath);

		try {
			if (sname.equals("-1"))
				stageImg.setVisibility(View.INVISIBLE);
			else {
				Bitmap mImage = BitmapFactory.decodeFile(sname);
				stageImg.setVisibility(View.VISIBLE);
				stageImg.setScaleType(ImageView.ScaleType.FIT_XY);
				// Clearing the bitmap first detaches the old image before the new one is set.
				stageImg.setImageBitmap(null);
				stageImg.setImageBitmap(mImage);

			}

		} catch (Exception e) {
			stageImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the outgoing image into the back layer so it can animate away; a negative index is
	 * ignored.
	 */
	private void displayStageBackImage(int imgnum) {
		if (imgnum < 0)
			return;

		String sname = Jmiroutility
				.getImageFileNew(imgnum + 2, iexplain, appath);

		try {
			if (sname.equals("-1"))
				stageBackLayout.setVisibility(View.INVISIBLE);
			else {
				Bitmap mImage = BitmapFactory.decodeFile(sname);
				stageImgBack.setScaleType(ImageView.ScaleType.FIT_XY);
				stageImgBack.setImageBitmap(null);
				stageImgBack.setImageBitmap(mImage);

			}

		} catch (Exception e) {
			stageBackLayout.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	protected void onDestroy() {
		if (mContainer != null)
			mContainer = null;
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	/**
	 * Puts the current image on the back layer and starts its slide-out, then steps back one
	 * position (0 wraps to MAXLEVEL) and slides the new front image in from the left.
	 */
	private void LeftMove() {
		displayStageBackImage(currentimg);
		stageBackLayout.setVisibility(View.VISIBLE);
		stageBackLayout.startAnimation(mTranslateDisRightmAnim);

		--currentimg;
		if (currentimg < 0)
			currentimg = JmiroConstants.Extras.MAXLEVEL;

		displayStageImage(currentimg);

		stageBackLayout.setVisibility(View.VISIBLE);
		stageLayout.startAnimation(mTranslateRightAnim);
		stageBackLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Mirror of LeftMove: steps forward one position, wrapping past MAXLEVEL to 0, and slides the
	 * front image in from the right.
	 */
	private void RightMove() {
		displayStageBackImage(currentimg);
		stageBackLayout.setVisibility(View.VISIBLE);
		stageBackLayout.startAnimation(mTranslateDisRightmAnim);

		++currentimg;
		if (currentimg > JmiroConstants.Extras.MAXLEVEL)
			currentimg = 0;

		displayStageImage(currentimg);

		stageBackLayout.startAnimation(mTranslateDisLeftmAnim);
		stageLayout.startAnimation(mTranslateLeftAnim);
		stageBackLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only records the start point; the swipe is judged on ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 화면을 한번 터치했을 경우
			xAtDown1 = event.getX();
			yAtDown1 = event.getY();
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			float xDiff = Math.abs(xAtDown1 - x);
			float yDiff = Math.abs(yAtDown1 - y);

			// Moves of under 20 pixels across count as taps and do nothing.
			if (20 > xDiff) { /* 수평 이동거리가 20픽셀 미만이면 */
				return false;
			}

			// Only mostly-horizontal moves count: a drag from x=100,y=200 to x=160,y=210 gives
			// xDiff 60 and yDiff 10, so it is a left-to-right swipe and calls LeftMove.
			if (xDiff > yDiff) { /* 수평 이동거리가 수직 이동거리보다 크면 */
				if (x > xAtDown1) { /* 왼쪽에서 오른쪽 */
                    LeftMove();
				} else { /* 오른쪽에서 왼쪽 */
                    RightMove();
				}
				// Re-applies the current colour set after each swipe.
				setBackColor();
			}
		}
		return false;
	}

	View.OnClickListener soundOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isound) {
				isound = true;
				mSound.setBackgroundResource(R.drawable.n_sound_on);
			} else {
				isound = false;
				mSound.setBackgroundResource(R.drawable.n_sound_off);
			}

			// The new choice is saved at once, so it is restored on the next launch.
			SettingHelper.setUseSound(isound);
		}
	};

	/** 사전 부분 **/
	View.OnClickListener dicOnclickListener = v -> {

        // If starting the https view fails with an exception, the same page is retried over http.
        try {

            Intent boardIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://community.example/board/16"));
            startActivity(boardIntent);
        } catch (Exception e) {
            Intent boardIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://community.example/board/16"));
            startActivity(boardIntent);
        }

    };

	View.OnClickListener titleOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches between image sets 0 and 1 and redraws the current stage from the chosen
			// set.
			iexplain++;
			iexplain = iexplain % 2;
			mIbTitle.setText(sword[iexplain]);
			SettingHelper.setTourImage(iexplain);
			displayStageImage(currentimg);

		}
	};

	View.OnClickListener settingOnclickListener = v -> {

        startActivity(new Intent(StartActivity.this,
                Settings_Activity.class));
        overridePendingTransition(R.anim.translate_left,
                R.anim.normal_activity);

    };

	/**
	 * Stores 1024 before launching so the result callback refreshes the grade and points.
	 */
	View.OnClickListener relayOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SettingHelper.setActivityResult(1024);
			Intent relayActivity = new Intent(getApplicationContext(),
					MainGameActivity.class);
			resultLauncher.launch(relayActivity);
		}

	};

	View.OnClickListener gameSetOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = null;

			switch (v.getId()) {

			case R.id.tb_settings_relay_first:

				SettingHelper.setActivityResult(1024);
				i = new Intent(getApplicationContext(),
						TorneZaActivity.class);
				resultLauncher.launch(i);

				overridePendingTransition(R.anim.translate_right,
						R.anim.normal_activity);
				break;

			case R.id.tb_settings_relay_quiz:

				// Once the level reaches MAXLEVEL it restarts at 0, and the raw value 10000, the
				// same offset readConfig subtracts, is written back.
				if (ilevel >= JmiroConstants.Extras.MAXLEVEL) {
					ilevel = 0;
					Jmiroutility.controlLevel(1, "" + (10000), appath);
				}

				SettingHelper.setActivityResult(1024);
				i = new Intent(getApplicationContext(),
						AddQuizActivity.class);
				resultLauncher.launch(i);

				overridePendingTransition(R.anim.translate_left,
						R.anim.normal_activity);

				break;

			case R.id.tb_settings_get_coin:
				// Without a network connection a toast is shown and nothing is launched.
				if (!Jmiroutility.checkNetwork()) {
					Jmiroutility.jmiroToast(getString(R.string.internet_off),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Code 2345 makes the result callback animate and refresh the point count when the
				// coin screen returns.
				SettingHelper.setActivityResult(2345);
				i = new Intent(getApplicationContext(),
						FreeCoin_Activity.class);
				resultLauncher.launch(i);
				break;

			default:
				break;
			}
		}

	};

}
