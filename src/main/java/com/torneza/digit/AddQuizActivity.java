/*
 * Runs a timed digit-sum puzzle. Each round fills an imax-by-imax grid with random digits,
 * highlights several cells whose digits are summed, and shows a target total; the player must tap
 * a free cell whose digit completes that total. StartGame builds a round through makeDigitTable
 * and DecidePosition, which write the shared ibox digit table and the checkbox state array that
 * BoxAdapter reads to choose each cell's image. Taps go through CheckAnswer, which adjusts score
 * and lives and either schedules the next round or ends play. Play ends when the timer runs out,
 * lives drop below zero or the score reaches UPPOINT; checkRewardAd may then offer a rewarded ad
 * to continue, and displayLevelTest opens the result screen, whose reply in onActivityResult
 * either restarts the game or returns to the main screen.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.torneza.constant.JmiroConstants;
import com.torneza.constant.JmiroContextHolder;
import com.torneza.utility.GridImageView;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AddQuizActivity extends Activity {
    /**
     * Background music player. bgmPlayer() replaces it with a new looping track whenever it is not
     * playing, so this first instance only serves the isPlaying checks.
     */
    private MediaPlayer bgmPlayer;
    /**
     * Whole seconds left on the countdown before the rewarded ad, rounded up in createTimer.
     */
    private long timeRemaining;
    /**
     * Countdown shown on the reward overlay; either close control cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Rewarded interstitial loaded by loadRewardedInterstitialAd. While it is null, checkRewardAd
     * goes straight to the results.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Grid adapter, recreated by SelectMatrix for each puzzle.
     */
    private BoxAdapter adapter;
    /**
     * Normal image for each digit 0-9, indexed by the digit. It is used for free cells (state 0)
     * and as the hint image of the answer cell.
     */
    private final int[] g_digit0 = {
            R.drawable.btn_tt_0_normal, R.drawable.btn_tt_1_normal, R.drawable.btn_tt_2_normal, R.drawable.btn_tt_3_normal, R.drawable.btn_tt_4_normal,
            R.drawable.btn_tt_5_normal, R.drawable.btn_tt_6_normal, R.drawable.btn_tt_7_normal, R.drawable.btn_tt_8_normal, R.drawable.btn_tt_9_normal};

    /**
     * Images for cells already counted into the shown total (state 1).
     */
    private final int[] g_digit1 = {
            R.drawable.btn_tt_0_correct, R.drawable.btn_tt_1_correct, R.drawable.btn_tt_2_correct,
            R.drawable.btn_tt_3_correct, R.drawable.btn_tt_4_correct, R.drawable.btn_tt_5_correct,
            R.drawable.btn_tt_6_correct, R.drawable.btn_tt_7_correct, R.drawable.btn_tt_8_correct, R.drawable.btn_tt_9_correct};

    /**
     * Images for a cell the player has tapped (state 2).
     */
    private final int[] g_digit2 = {
            R.drawable.btn_tt_0_hint, R.drawable.btn_tt_1_hint, R.drawable.btn_tt_2_hint,
            R.drawable.btn_tt_3_hint, R.drawable.btn_tt_4_hint, R.drawable.btn_tt_5_hint,
            R.drawable.btn_tt_6_hint, R.drawable.btn_tt_7_hint, R.drawable.btn_tt_8_hint, R.drawable.btn_tt_9_hint};

    /**
     * Background colours cycled by tapping the title bar. Index 0 also selects a different pair of
     * bar colours in changeBackColor.
     */
    private final int [] backcolor = { R.color.explain_normal, R.color.back0, R.color.back1, R.color.back2, R.color.back3};
    private RelativeLayout adLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout sumLayout;

    /**
     * Current score: plus 10 for each correct tap, minus 11 for each wrong one, and reset to 0 in
     * restartGame.
     */
    private int iscore = 0;
    private final int iscoreplus = 10;
    /**
     * Digit of every cell, indexed [column][row]. Grid position p maps to column p % imax and row
     * p / imax.
     */
    private final int [][] ibox = new int[JmiroConstants.Extras.MAX_MATRIX][JmiroConstants.Extras.MAX_MATRIX];
    /**
     * Display and click state for each grid position: 0 free, 1 counted into the total, 2 tapped,
     * 3 blank, 4 joker, 5 used joker, 6 answer hint. Positions run up to imax * imax - 1, so the
     * grid has to fit in these 36 slots.
     */
    private final int [] checkbox = new int [36];
    /**
     * Grid positions picked for the puzzle. The first numberofPosition - 1 are counted, the next
     * one is the answer cell, and the one after that is the joker cell.
     */
    private final int [] poscheck = new int [13];
    private RelativeLayout gridLayout, mLayout;
    private GridView gridview;
    private ToggleButton bgmOnOff;
    private TextView score, explainText;
    private Button joker_life, adcancel;

    private ImageView timerClock;
    private TextView timerTime;
    private ImageButton key_pass;

    /**
     * Fixed blank-cell positions for specific levels. DecidePosition marks them as state 3 and
     * keeps its picks off them.
     */
    private final int [] nullbox1 = { 1, 7 };
    private final int [] nullbox3 = { 0, 3, 12, 15 };
    private final int [] nullbox4 = { 4, 7, 8, 11 };
    private final int [] nullbox5 = { 1, 2, 13,14 };
    private final int [] nullbox7 = { 0, 1, 3, 4, 5, 9, 15, 19, 20, 21, 23, 24 };
    private final int [] nullbox8 = { 5, 9, 10,11, 13,14,15, 19 };
    private final int [] nullbox9 = { 1, 2, 3, 7, 17, 21, 22, 23 };
    private final int [] nullbox10 = { 0, 4, 20, 24 };
    private final int [] nullbox11 = { 2, 10, 14, 22 };
    private final int [] nullbox13 = { 0,1,4,5, 6,11,24,29,30,31,34,35 };
    private final int [] nullbox14 = { 0, 5, 30, 35 };
    /**
     * For levels 0-20, how many entries of the blank list DecidePosition excludes when picking
     * cells; level 21 and above use 6.
     */
    private final int [] nullindex = {2,2,0,4,4,4,0,12,8,8,4,4,0,12,4,4,4,4,4,4,4,0 };
    /**
     * For each level, numberofPosition: the count of counted cells plus the answer cell, with one
     * more pick taken for the joker. Entry 21 serves every level from 21 up.
     */
    private final int [] cellindex = {2,2,3,3,3,4,4,4,5,5,6,6,7,7,8,9,9,10,10,11,11,12 };
    /**
     * Position of the last tapped cell. CheckAnswer sets it back to state 0 after a wrong answer.
     */
    private int selpos;
    private int ioriginal;
    private int selnum;
    /**
     * sum is the target total shown to the player; subsum is the total of the counted cells, which
     * is added to the tapped digit before comparing.
     */
    private int sum;
    private int subsum;
    private int iMATRIX = JmiroConstants.Extras.MATRIX;
    /**
     * Game timer length in ms, set from the level by setTimeInterval.
     */
    private int timeProgress = 61000;
    /**
     * Saved start-level setting. A value of 1 makes onCreate start at the saved puzzle level; any
     * other value starts at level 0.
     */
    private int startvalue = 0;
    /**
     * Level being played. DecidePosition uses it to select the grid size, the blanks and the pick
     * count.
     */
    private int ilevel;
    /**
     * Column and row count of the current grid, set by DecidePosition.
     */
    private int imax = 0;

    private int ibackcolor=0;
    private CountDownTimer gametime = null;

    /**
     * Seconds left, decremented on each tick by runprogress; reaching 10 starts the clock shake.
     */
    private int progress = 0;
    /**
     * Ticks since the last grid tap; at 17 the answer cell is hinted.
     */
    private int idletime = 0;
    /**
     * Level value read from the level file at start-up, minus 10000. The saved level only rises
     * when the level being played is at least this value.
     */
    private int currentlevel = 0;
    /**
     * Lives, which are also spent on jokers; stored through SettingHelper after each change.
     */
    private int mPoint = 0;
    /**
     * Music switch: 0 means on, 1 means off.
     */
    public int bgmTag = 1;

    /**
     * Set by taps and by an OK from the result screen; restartGame does nothing while it is false.
     */
    private boolean isGameStart = false;
    /**
     * True while a joker is shown for the current puzzle, so only one joker can be bought per
     * puzzle. StartGame and a correct answer clear it.
     */
    private boolean isJoker = false;


    /**
     * joker_cell and answercell are grid positions taken from poscheck, and answerimage is the
     * normal image of the answer digit.
     */
    private int joker_cell, joker_image, answercell,answerimage;
    /**
     * Correct answers this session. Under 2, back goes straight home; over 5, an interstitial is
     * shown on leaving.
     */
    private int itry = 0;
    private int best_grade;

    /**
     * Set once a rewarded ad has granted a continue; after that, checkRewardAd goes straight to
     * the results.
     */
    boolean continueGame = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);

        // Both branches load the interstitial; the rewarded interstitial is loaded only when the
        // ad setting is nonzero.
        if(SettingHelper.getSelectAd() == 0){
            fullAd();
        } else {
            fullAd();
            fullRewardAd();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.digitactivity);

        // Views must be bound before anything below uses them. initLayout also reads startvalue,
        // which decides the starting level a few steps later.
        initLayout();

        gridLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);

        callAdMob();

        // The level file is read from the app's files directory. Any exception while reading or
        // parsing leaves currentlevel at 0.
        String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
        try {
            currentlevel =  Integer.parseInt(Jmiroutility.controlLevel(0,"0",filePath)) - 10000;
        } catch (Exception e){
            e.printStackTrace();
            currentlevel = 0;
        }

        ioriginal = SettingHelper.getPuzzleLevel();
        mPoint = SettingHelper.getRelayPoint();
        joker_image = R.drawable.null_joker;
        joker_life.setText(String.valueOf(mPoint).trim());

        if (startvalue == 1){
            ilevel = ioriginal;
        } else {
            ilevel = 0;
        }

        // Must run before setTimer, which builds the game timer from timeProgress.
        setTimeInterval();

        checkDisplayMatrics();

        setWordLevelImage(ilevel);

        iMATRIX = JmiroConstants.Extras.MATRIX;

        bgmPlayer = new MediaPlayer();
        bgmPlayer.reset();
        // A provisional column count; SelectMatrix sets the real one once DecidePosition has
        // chosen imax.
        gridview.setNumColumns(iMATRIX);

        adapter = new BoxAdapter(getApplicationContext());

        setTimer();

        timerClock.clearAnimation();
        timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);
        displayHelp();
        gametime.start();

        // Builds the first puzzle after the timer has started.
        StartGame();

        // The joker costs one life and turns the joker cell into a tappable joker image. With no
        // lives left it is refused with a toast, and it is ignored while a joker is already
        // showing.
        key_pass.setOnClickListener(v -> {

            if (mPoint < 1){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.help_joker), Toast.LENGTH_LONG).show();
                return;
            }

            if(isJoker) {
                return;
            }
            isJoker = true;
            mPoint = mPoint - 1;
            SettingHelper.setRelayPoint(mPoint);

            checkbox[joker_cell] = 4;
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            joker_life.setText(String.valueOf(mPoint).trim());
            SettingHelper.setRelayPoint(mPoint);
        });

        // A tap on the shown joker counts as a correct answer (CheckAnswer with -1). Any other tap
        // counts only on a free cell.
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            isGameStart = true;
            if(isJoker){
                if(checkbox[position] == 4) {
                    checkbox[joker_cell] = 5;
                    gridview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    idletime = 0;
                    CheckAnswer(-1,v);
                    return;
                }
            }

            // Counted, tapped, blank, joker and hint cells ignore taps.
            if(checkbox[position] != 0 ) return;

            // Example: with imax 4, position 9 is column 1, row 2.
            int x = position % imax;
            int y = position / imax;
            int a = ibox[x][y];
            selnum = a;
            checkbox[position] = 2;
            selpos = position;
            idletime = 0;

            // Any free cell whose digit equals the answer cell's digit completes the total, not
            // only answercell itself.
            CheckAnswer(a + subsum,v);
            adapter.notifyDataSetChanged();

        });

        // Cycles through the five backgrounds and saves the choice.
        titleLayout.setOnClickListener(v->{
            ibackcolor = (ibackcolor + 1) % backcolor.length;
            SettingHelper.setGameColor(ibackcolor);
            changeBackColor();
        });
    }

    /**
     * Applies backcolor[ibackcolor] to the body, then uses one pair of bar colours for index 0 and
     * another pair for every other index.
     */
    private void changeBackColor() {
        mLayout.setBackgroundResource(backcolor[ibackcolor]);

        if(ibackcolor == 0) {
            titleLayout.setBackgroundResource(R.color.back6);
            timeLayout.setBackgroundResource(R.color.back7);
            sumLayout.setBackgroundResource(R.color.back6);
        } else{
            titleLayout.setBackgroundResource(R.color.back4);
            timeLayout.setBackgroundResource(R.color.back5);
            sumLayout.setBackgroundResource(R.color.back4);
        }
    }

    /**
     * Binds views and listeners and reads the saved colour, best grade and start level. The saved
     * colour is taken modulo the colour count, so a value above the range wraps around.
     */
    private void initLayout() {
        adLayout = findViewById(R.id.display_reward_ad);
        adcancel = findViewById(R.id.ib_adcancel);
        mLayout = findViewById(R.id.back_body);
        titleLayout = findViewById(R.id.g_rl_title);
        timeLayout = findViewById(R.id.bgm_on_offint);
        sumLayout = findViewById(R.id.wordexplainhead);
        bgmOnOff = findViewById(R.id.bgm_on_off);
        gridview = findViewById(R.id.gridview1);
        gridview.setNumColumns(imax);
        score = findViewById(R.id.g_tv_score);
        joker_life = findViewById(R.id.g_tv_joker);
        gridLayout = findViewById(R.id.grid_layout_p);
        explainText = findViewById(R.id.wordexplain);
        timerClock = findViewById(R.id.timer_clock);
        timerTime = findViewById(R.id.timer_time);

        bgmOnOff.setOnClickListener(bgmOnClickListener);
        bgmOnOff.setSelected(false);

        key_pass = findViewById(R.id.g_joker);
        shake10 = AnimationUtils.loadAnimation(this, R.anim.clock_shake_10);

        ibackcolor = SettingHelper.getGameColor() % backcolor.length;
        changeBackColor();

        best_grade = SettingHelper.getGradeLevel();

        startvalue = SettingHelper.getStartLevel();
    }

    /**
     * Builds the badge drawable name from the level, with a leading zero below 10: level 3 gives
     * img_tt_lv03 and level 12 gives img_tt_lv12. Levels above MAXLEVEL use the MAXLEVEL badge.
     */
    private void setWordLevelImage(int ilevel){
        ImageView imgWordLevel = findViewById(R.id.iv_title_level_img);
        String strWord = "img_tt_lv0" + ilevel;

        if(ilevel > 9) {
            strWord = "img_tt_lv" + ilevel;
        }

        if(ilevel > JmiroConstants.Extras.MAXLEVEL) {
            strWord = "img_tt_lv" + JmiroConstants.Extras.MAXLEVEL;
        }
        imgWordLevel.setBackgroundResource(getResources().getIdentifier(strWord, "drawable", getPackageName()));
    }

    /**
     * Creates the game timer with one-second ticks but does not start it; running out goes to
     * checkRewardAd. The timer replaces gametime, so a previous timer stops only if the caller
     * cancelled it.
     */
    private void setTimer(){
        //게임시간
        gametime = new CountDownTimer(timeProgress, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runprogress(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timerTime.setText("00:00");
                timerClock.clearAnimation();
                checkRewardAd();
            }
        };
    }

    /**
     * Levels below 10 get 61 s, and each level from 10 adds 5 s, capped at 121 s. Example: level
     * 12 gives 61000 + 3 * 5000 = 76000 ms and progress 76; level 21 and above reach the cap.
     */
    private void setTimeInterval(){
        if(ilevel < 10){
            timeProgress = 61000;
        } else {
            timeProgress = 61000 + (ilevel - 9) * 5000;
        }
        if(timeProgress > 121000) timeProgress = 121000;
        progress = timeProgress / 1000;
    }

    /**
     * Counts a correct answer; a score of UPPOINT or more ends the round with the result screen.
     */
    private void CountScore(){
        itry++;
        iscore = iscore + iscoreplus;
        if(iscore >= JmiroConstants.Extras.UPPOINT) {
            displayLevelTest();
        }
    }

    /**
     * ianswer is subsum plus the tapped digit, or -1 for a joker. A correct answer clears the
     * puzzle state and builds the next puzzle. A wrong answer marks the tile, frees the cell, and
     * takes away 11 points (for example, 30 becomes 19) and one life.
     */
    private void CheckAnswer(int ianswer,View v){
        if(ianswer == sum || ianswer == -1){
            isJoker = false;
            CountScore();
            selnum = 0;
            subsum = 0;
            // The next puzzle is built 500 ms later, unless the activity has been destroyed by
            // then. This also happens when CountScore has just opened the result screen.
            new Handler().postDelayed(() -> { if (!isDestroyed()) StartGame(); },500);
        } else {
            v.setBackgroundResource(R.drawable.null_click);
            checkbox[selpos] = 0;
            iscore = iscore - iscoreplus - 1;
            mPoint = mPoint -1;
            // The round ends once lives go below 0. At exactly 0 play continues with a warning.
            if(mPoint < 0){
                timerTime.setText("00:00");
                timerClock.clearAnimation();
                checkRewardAd();
            } else if(mPoint == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.help_joker), Toast.LENGTH_LONG).show();
                SettingHelper.setRelayPoint(mPoint);
                joker_life.setText("0");
            } else {
                SettingHelper.setRelayPoint(mPoint);
                joker_life.setText(String.valueOf(mPoint).trim());
            }
        }
        score.setText(String.valueOf(iscore).trim());
    }

    /**
     * Sets the column count and creates a new adapter, which StartGame then attaches.
     */
    private void SelectMatrix(int matrix){
        adapter = null;
        gridview.setNumColumns(matrix);
        adapter = new BoxAdapter(getApplicationContext());
    }

    /**
     * Chooses the grid size, the blank cells and the distinct cells used by a puzzle, and fills
     * ibox with new digits. It returns numberofPosition, and the extra pick at that index becomes
     * joker_cell. Example: level 8 has cellindex 5, so six cells are picked: four counted, one
     * answer and one joker.
     */
    private int DecidePosition(){
        int numberofPosition = cellindex[21];

        int [] nullbox = new int[21];
        int [] gridside = new int[22];

        // Grid width by level: level 0 uses iMATRIX, levels 1-2 add 1, levels 3-6 add 2, levels
        // 7-12 add 3, and level 13 and above add 4.
        gridside[0] = iMATRIX; gridside[1] = iMATRIX +1; gridside[2] = iMATRIX + 1;
        gridside[3] = iMATRIX + 2; gridside[4] = iMATRIX + 2; gridside[5] = iMATRIX + 2; gridside[6] = iMATRIX + 2;
        gridside[7] = iMATRIX + 3; gridside[8] = iMATRIX + 3; gridside[9] = iMATRIX + 3;
        gridside[10] = iMATRIX + 3; gridside[11] = iMATRIX + 3; gridside[12] = iMATRIX + 3;
        gridside[13] = iMATRIX + 4; gridside[14] = iMATRIX + 4; gridside[15] = iMATRIX + 4; gridside[16] = iMATRIX + 4;
        gridside[17] = iMATRIX + 4; gridside[18] = iMATRIX + 4; gridside[19] = iMATRIX + 4; gridside[20] = iMATRIX + 4;
        gridside[21] = iMATRIX + 4;

        Random rand = new Random();
        // Levels from 21 up keep the widest grid, 12 positions and 6 excluded blanks.
        imax = gridside[21];

        int nullcount = 6;
        if(ilevel < 21) {
            nullcount = nullindex[ilevel];
            numberofPosition = cellindex[ilevel];

            imax = gridside[ilevel];
        }

        // Fills the whole MAX_MATRIX table, not only the visible part, and resets the first
        // MAX_MATRIX picks to -1.
        for(int y = 0; y<JmiroConstants.Extras.MAX_MATRIX; y++){
            poscheck[y]= -1;

            for(int x = 0; x< JmiroConstants.Extras.MAX_MATRIX; x++) {
                // Column 0 always gets a digit from 5 to 9; other columns get 0 to 9.
                if(x % imax == 0){
                    ibox[x][y] = rand.nextInt(5)+5;
                }else{
                    ibox[x][y] = rand.nextInt(10);
                }
            }
        }

        // These levels mark no blank cells.
        switch (ilevel) {
            case 0:case 2:case 6:case 12:
                break;

            case 1:
                for(int y = 0;y<2;y++){
                    checkbox[nullbox1[y]] = 3;
                    nullbox[y] = nullbox1[y];
                }
                break;
            case 3:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox3[y]] = 3;
                    nullbox[y] = nullbox3[y];
                }
                break;
            case 4:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox4[y]] = 3;
                    nullbox[y] = nullbox4[y];
                }
                break;
            case 5:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox5[y]] = 3;
                    nullbox[y] = nullbox5[y];
                }
                break;
            case 7:
                for(int y = 0;y<12;y++){
                    checkbox[nullbox7[y]] = 3;
                    nullbox[y] = nullbox7[y];
                }
                break;
            case 8:
                for(int y = 0;y<8;y++){
                    checkbox[nullbox8[y]] = 3;
                    nullbox[y] = nullbox8[y];
                }
                break;
            case 9:
                for(int y = 0;y<8;y++){
                    checkbox[nullbox9[y]] = 3;
                    nullbox[y] = nullbox9[y];
                }
                break;
            case 10:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox10[y]] = 3;
                    nullbox[y] = nullbox10[y];
                }
                break;
            case 11:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox11[y]] = 3;
                    nullbox[y] = nullbox11[y];
                }
                break;
            case 13:
                for(int y = 0;y<12;y++){
                    checkbox[nullbox13[y]] = 3;
                    nullbox[y] = nullbox13[y];
                }
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                for(int y = 0;y<4;y++){
                    checkbox[nullbox14[y]] = 3;
                    nullbox[y] = nullbox14[y];
                }
                break;
            // From level 21 up, 16 random indexes below 16 are drawn with possible repeats. Only
            // the first 4 are blanked, while nullcount = 6 of them are skipped when picking
            // positions.
            default:
                for(int y = 0;y<16;y++){
                    nullbox[y] = rand.nextInt(16);
                }

                for(int y=0;y<4;y++){
                    checkbox[nullbox[y]] = 3;
                }
                break;
        }

        // 중복되지 않고 빈칸이 아닌 위치를 고른다
        for(int y=0;y<numberofPosition +1;y++){
            // Redraws until the cell differs from every earlier pick and from the first nullcount
            // blank indexes. The loop only ends if imax*imax minus the excluded cells leaves
            // at least numberofPosition + 1 cells. For example, level 7 has 25 cells, 12 blanks
            // and 5 picks.
            boolean isnull;
            do{
                poscheck[y] =  rand.nextInt(imax*imax);
                isnull = false;
                for(int k=0;k<y;k++){
                    if(poscheck[y] == poscheck[k]) {
                        isnull = true;
                        break;
                    }
                }

                for(int z=0;z<nullcount;z++){
                    if(poscheck[y] == nullbox[z]){
                        isnull = true;
                        break;
                    }
                }

            }while(isnull);
        }

        // The last pick is kept for the joker; the caller uses the picks before it.
        joker_cell = poscheck[numberofPosition];
        return numberofPosition;
    }

    /**
     * Builds one puzzle. It picks cells, adds the first numberofPosition - 1 picks into subsum and
     * marks them as state 1, then adds the answer digit to get sum. Example: counted digits 3 and
     * 7 with answer digit 4 give subsum 10 and sum 14.
     */
    private void makeDigitTable(){
        // All 36 states are cleared first so that blanks and marks from the previous puzzle do not
        // carry over; DecidePosition then sets this puzzle's blanks.
        for(int i=0;i<checkbox.length;i++){
            checkbox[i] = 0;
        }

        int numberofPosition = DecidePosition();
        // Must follow DecidePosition, which sets imax.
        SelectMatrix(imax);

        subsum = 0;
        for(int y = 0; y<numberofPosition-1; y++){
            int x = poscheck[y] % imax;
            int z = poscheck[y]/imax;

            subsum = subsum + ibox[x][z];
            checkbox[x+imax*z] = 1;
        }
        int position1 = numberofPosition-1;
        int x1 = poscheck[position1] % imax;
        int y1 = poscheck[position1] / imax;
        sum = subsum + ibox[x1][y1];

        // displayHint reveals this cell with this image.
        answercell = poscheck[position1];
        answerimage = g_digit0[ibox[x1][y1]];
    }

    /**
     * The table must be built before the target is shown and the adapter attached. Music restarts
     * here when it is switched on, since displayLevelTest stops it.
     */
    private void StartGame(){
        isJoker = false;
        makeDigitTable();

        score.setText(String.valueOf(iscore).trim());

        explainText.setText(String.valueOf(sum).trim());

        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if(bgmTag == 0) bgmPlayer();
    }

    /**
     * Draws the grid as one GridImageView per position, with the image chosen from the checkbox
     * state and the cell's digit.
     */
    public class BoxAdapter extends BaseAdapter {
        private final Context mContext;

        BoxAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // imax is read live, so the count follows the latest DecidePosition.
            return imax * imax;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        // 그리드뷰 아이템 생성
        @NonNull
        @Override
        public View getView(int position,@Nullable View convertView, @Nullable ViewGroup parent) {
            GridImageView imageView;
            // Recycled views are reused; new ones fill their cell and stretch the image to fit.
            if (convertView == null) {
                imageView = new GridImageView(mContext);

                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,GridView.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(0,0,0,0);
            } else {
                imageView = (GridImageView) convertView;
            }
            int x = position % imax;
            int y = position / imax;
            int digit = ibox[x][y];

            switch (checkbox[position]) {
                case 0:
                    imageView.setImageResource(g_digit0[digit]);
                    break;
                case 1:
                    imageView.setImageResource(g_digit1[digit]);
                    break;
                case 2:
                    imageView.setImageResource(g_digit2[digit]);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.null_1);
                    break;
                case 4:
                    imageView.setImageResource(joker_image);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.null_joker3);
                    break;
                case 6:
                    imageView.setImageResource(answerimage);
                    // Remembers this view so that startTypeAnimation can animate it.
                    imgTypeTop = imageView;
                    startTypeAnimation();
                    break;
            }
            return imageView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Does nothing while music is already playing. Otherwise it releases the old player, starts a
     * new looping track and marks the toggle as on.
     */
    private void bgmPlayer() {
        if(!bgmPlayer.isPlaying()) {
            bgmPlayer.release();
            bgmPlayer = MediaPlayer.create(this, R.raw.bgm_60);
            bgmPlayer.setLooping(true);
            bgmPlayer.start();
            bgmOnOff.setSelected(true);
        }
    }

    /**
     * Runs once a second. idletime counts ticks since the last tap, and progress counts seconds
     * left. For example, 75400 ms left shows "01:15".
     */
    public void runprogress(long millisUntilFinished) {
        if(millisUntilFinished < timeProgress) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            // Formatting in UTC keeps the device time zone from shifting the millisecond count, so
            // the value reads as minutes and seconds.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timerTime.setText(dateFormat.format(millisUntilFinished));
            idletime++;
            progress--;
            if(progress == 10){
                timerClock.clearAnimation();
                timerClock.setBackgroundResource(R.drawable.img_tt_timer_10);
                timerClock.startAnimation(shake10);
            }
            // Fires once per idle stretch, because idletime keeps rising past 17 until the next
            // tap resets it.
            if(idletime == 17) displayHint();
        }
    }

    /**
     * View of the answer cell being hinted, set by BoxAdapter for state 6.
     */
    private ImageView imgTypeTop;
    /**
     * Shows the answer cell's digit in its normal image with an animation; skipped while a joker
     * is shown.
     */
    private void displayHint(){
        if(isJoker) return;
        checkbox[answercell] = 6;
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Offers a rewarded continue only when none has been used yet and an ad is loaded; otherwise
     * it shows the results.
     */
    private void checkRewardAd(){
        if(continueGame) {
            displayLevelTest();
        } else {
            if(rewardedInterstitialAd == null){
                displayLevelTest();
            } else {
                rewardDisplay();
            }
        }
    }

    /**
     * Ends the round: stops the music and the game timer, saves the score and opens the result
     * screen with request code 2. If the score reached UPPOINT at a level at or above both the
     * saved level and currentlevel, the saved level rises by one, and the best grade follows if it
     * was exceeded. ilevel then becomes the saved level, capped at MAXLEVEL, for the next restart.
     */
    private void displayLevelTest(){
        if(bgmPlayer != null) {
            bgmPlayer.pause();
            bgmPlayer.stop();
        }

        if(gametime != null){
            gametime.cancel();
            gametime = null;
        }

        if(ilevel > JmiroConstants.Extras.MAXLEVEL) ilevel = JmiroConstants.Extras.MAXLEVEL;

        Intent intent = new Intent();
        SettingHelper.setMyCurrentPoint(iscore);
        intent.setClass(this, TestResult_Activity.class);
        startActivityForResult(intent,2);

        if(iscore >= JmiroConstants.Extras.UPPOINT) {
            if(ilevel >= ioriginal){
                if(ilevel >= currentlevel){
                    ioriginal = ioriginal + 1;
                    SettingHelper.setPuzzleLevel(ioriginal);
                    if(ioriginal > best_grade) {
                        SettingHelper.setGradeLevel(ioriginal);
                    }
                }
            }
        }

        ilevel = ioriginal;
        if(ilevel >= JmiroConstants.Extras.MAXLEVEL) ilevel = JmiroConstants.Extras.MAXLEVEL;
        setWordLevelImage(ilevel);
    }

    /**
     * Asks for confirmation with request code 1; onActivityResult leaves the game on OK.
     */
    private void showExitDialog() {
        try {
            Intent intent = new Intent();
            intent.setClass(JmiroContextHolder.getContext(), Exit_Activity.class);
            startActivityForResult(intent, 1);
        } catch (Exception e){ e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        if (adView != null){
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null){
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Destroys the banner here and clears the field, so onDestroy does not destroy it a second
     * time.
     */
    @Override
    public void finish() {
        if (adView != null){
            adView.destroy();
            adView = null;
        }
        super.finish();
    }

    /**
     * Saves 1024 as the activity result setting, reports OK and closes.
     */
    private void backMainActivity() {
        SettingHelper.setActivityResult(1024);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Releases the banner, the music player, the game timer and the adapter.
     */
    @Override
    protected void onDestroy() {
        if (adView != null){
            adView.destroy();
        }

        if(bgmPlayer != null){
            bgmPlayer.pause();
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }

        if(gametime != null){
            gametime.cancel();
            gametime = null;
        }

        if (adapter != null) {
            adapter = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * With fewer than 2 correct answers the game is left at once; otherwise a confirmation screen
     * opens.
     */
    @Override
    public void onBackPressed() {
        if(itry < 2) {
            backMainActivity();
        } else {
            showExitDialog();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here with the same rule as onBackPressed and consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(itry < 2) {
                backMainActivity();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Seconds counted down on the reward overlay before the ad plays.
     */
    private final long COUNTER_TIME = 5;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // Exit confirmed: the timer stops, an interstitial is shown if one is loaded and
                // there were more than 5 correct answers, and then the game goes home.
                case 1:
                    //Yes-backMainActivity
                    if(gametime != null) {
                        gametime.cancel();
                        gametime = null;
                    }
                    adapter = null;
                    if(itry > 5) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(this);
                        }
                    }
                    backMainActivity();
                    break;

                case 2: // displayLevelTest() 결과 화면에서 돌아와 다시 시작한다.
                    isGameStart = true;
                    restartGame();
                    break;

                // Request 0 also restarts, but restartGame proceeds only when isGameStart is set.
                case 0:
                    restartGame();
                    break;
            }
        } else{
            // The result screen closed without OK: the music stops and the game goes home, with
            // the same interstitial rule as an exit.
            if(requestCode == 2){
                isGameStart = false;
                bgmOnOff.setSelected(false);
                bgmPlayer.pause();
                if(itry > 5) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                }
                backMainActivity();
            }
        }
    }

    /**
     * Starts a new round at ilevel after the result screen. The saved level is reset to ilevel,
     * the score to 0, and the timer length and badge follow the level. setTimer runs after
     * gametime is cleared and before start, since it creates the timer that start runs.
     */
    public void restartGame() {
        if(!isGameStart) return;

        if(bgmPlayer != null) {
            if(bgmTag == 0){
                bgmPlayer.pause();
                bgmPlayer.stop();
                bgmPlayer.start();
                bgmOnOff.setSelected(true);
            }
        }

        joker_life.setText(String.valueOf(mPoint).trim());
        ioriginal = this.ilevel;
        iscore = 0;

        setTimeInterval();
        setWordLevelImage(ilevel);
        timerClock.clearAnimation();
        timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);
        StartGame();
        gametime = null;
        setTimer();
        gametime.start();
    }

    /**
     * bgmTag 1 means off, so a click starts the track and sets 0; the next click pauses it and
     * sets 1.
     */
    View.OnClickListener bgmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(bgmTag == 1) {
                bgmPlayer();
                bgmOnOff.setSelected(true);
                bgmTag = 0;
            } else {
                bgmPlayer.pause();
                bgmOnOff.setSelected(false);
                bgmTag = 1;
            }
        }
    };

    private Animation shake10;

    /**
     * On screens 800 px tall or less, the total text is set to 20 dp.
     */
    private void checkDisplayMatrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics.heightPixels <= 800){
            explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Jmiroutility.dpToPx(this,20.0f));
        }
    }

    /**
     * Animates the hinted answer cell. When the animation ends, the cell returns to state 0, so it
     * becomes tappable again and shows as a free digit on the next redraw.
     */
    private void startTypeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.answer_cell);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkbox[answercell] = 0; // animation 끝나면 사라진다.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imgTypeTop.startAnimation(animation);
    }

    /**
     * Shows the help toast only while the saved level is 0 or lower.
     */
    private void displayHelp(){
        if(ioriginal > 0) return;
        Jmiroutility.jmiroToast(getString(R.string.help_msg),Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a banner sized to the container width and loads it.
     */
    private void callAdMob() {
        adContainerView =  findViewById(R.id.ad_view_container);
        adView = new AdView(this);

        Bundle extras = new Bundle();

        extras.putString("max_ad_content_rating", "T");

        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width to dp for an adaptive banner, falling back to the screen width
     * while the container is not yet measured (width 0). Example: 1080 px at density 2.75 gives
     * 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Loads an interstitial, which stays in mInterstitialAd until it is shown or fails. It is
     * shown only when leaving after more than 5 correct answers.
     */
    private void fullAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getResources().getString(R.string.admob_page_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Initialises the ad library and loads the rewarded interstitial once initialisation
     * completes.
     */
    private void fullRewardAd(){
        MobileAds.initialize(this, initializationStatus -> {
            loadRewardedInterstitialAd();
        });
    }

    /**
     * Shows the continue offer overlay. Either close control drops the ad and shows the results;
     * otherwise the countdown plays the ad.
     */
    private void rewardDisplay(){
        ImageView exit_btn = findViewById(R.id.ad_exit_btn);
        TextView txtheart = findViewById(R.id.ad_heart);

        adLayout.setVisibility(View.VISIBLE);
        adcancel.setVisibility(View.VISIBLE);
        txtheart.startAnimation(AnimationUtils.loadAnimation(JmiroContextHolder.getContext(),R.anim.size_ani));

        exit_btn.setOnClickListener(view -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd = null;
            }
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);
            displayLevelTest();
        });

        adcancel.setOnClickListener(view -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd = null;
            }
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);

            displayLevelTest();
        });
        createTimer();
    }

    // Create the countdown timer shown before the rewarded video starts.
    private void createTimer() {
        TextView textView = findViewById(R.id.timer);

        countDownTimer = new CountDownTimer(COUNTER_TIME * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4200 ms left shows 5, and 300 ms shows 1.
                timeRemaining = millisUntilFinished / 1000 + 1;
                textView.setText(String.format(getString(R.string.video_starting_in_text), timeRemaining));
            }

            @Override
            public void onFinish() {
                showRewardedVideo();
            }
        };

        countDownTimer.start();
    }

    boolean isLoadingAds;
    /**
     * Loads only when no ad is held; isLoadingAds stays true while the request is in flight.
     */
    private void loadRewardedInterstitialAd() {
        if (rewardedInterstitialAd == null) {
            isLoadingAds = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(
                    this,
                    getResources().getString(R.string.admob_reward_id1),
                    adRequest,
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                            rewardedInterstitialAd = ad;
                            isLoadingAds = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            rewardedInterstitialAd = null;
                            isLoadingAds = false;
                        }
                    });
        }
    }

    // Show the ad if it's ready.
    private void showRewardedVideo() {
        if (rewardedInterstitialAd == null) {
            return;
        }

        rewardedInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        rewardedInterstitialAd = null;
                        // After a failed show, a new ad is requested.
                        loadRewardedInterstitialAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedInterstitialAd = null;
                        // Without an earned reward, dismissing the ad hides the overlay and shows
                        // the results; after a reward, the continued round keeps running.
                        if(!continueGame){
                            adLayout.setVisibility(View.GONE);
                            adcancel.setVisibility(View.GONE);
                            displayLevelTest();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                });

        // Earning the reward continues the game with a new full-length timer and a new puzzle.
        // continueGame is set, so the next end of play skips the offer.
        rewardedInterstitialAd.show(this, rewardItem -> {
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);
            Jmiroutility.jmiroToast(getString(R.string.getheart),Toast.LENGTH_LONG).show();
            for(int i=0;i<36;i++){
                checkbox[i] = 3;
            }

            // With progress at 0 it only goes negative from here, so the ten-second shake does not
            // play again in this round.
            progress = 0;
            continueGame = true;

            // gametime is expected to be non-null here; it is cancelled and replaced by a new
            // timer from setTimer.
            gametime.cancel();
            gametime = null;
            setTimer();
            timerClock.clearAnimation();
            timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);
            gametime.start();
            StartGame();
            // Clearing isGameStart makes restartGame do nothing until a tap or an OK from the
            // result screen sets it again.
            isGameStart = false;
        });
    }
}
