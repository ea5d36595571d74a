/*
 * Runs a timed digit-sum puzzle: a square grid of random digits is built, some cells are marked as
 * addends, the target sum is shown, and the player must tap a free cell whose digit completes that
 * sum. StartGame calls makeDigitTable, which calls DecidePosition to size the grid by level, fill
 * the digits, blank out cells and pick distinct addend, answer and joker positions; BoxAdapter
 * then draws each cell from its state in checkbox. Taps go through CheckAnswer, which scores the
 * puzzle, raises the level every three solves through CountScore and schedules the next StartGame.
 * A CountDownTimer drives the clock, and when it ends displayPop stores the scores and launches
 * Ranking_Activity, whose result, read back from SettingHelper, decides between restarting and
 * leaving. Banner and interstitial ads, looping music and a persisted joker count sit around this
 * loop.
 */
package com.torneza.digit;

import android.annotation.SuppressLint;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torneza.constant.JmiroConstants;
import com.torneza.utility.GridImageView;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Activity whose game state lives in fields shared by the UI callbacks, the timer and the inner
 * adapter; the adapter reads ibox, checkbox and imax directly, so any change to them must be
 * followed by notifyDataSetChanged or a new adapter.
 */
@SuppressLint("ClickableViewAccessibility")
public class TorneZaActivity extends AppCompatActivity {

    /**
     * Normal digit images indexed by digit value 0-9; ibox only ever holds 0-9, so its entries
     * index this array directly.
     */
    private final int[] g_digit0 = {R.drawable.btn_tt_0_normal, R.drawable.btn_tt_1_normal, R.drawable.btn_tt_2_normal, R.drawable.btn_tt_3_normal,
            R.drawable.btn_tt_4_normal, R.drawable.btn_tt_5_normal, R.drawable.btn_tt_6_normal, R.drawable.btn_tt_7_normal, R.drawable.btn_tt_8_normal,
            R.drawable.btn_tt_9_normal};

    /**
     * Digit images for addend cells (state 1), with the same 0-9 indexing.
     */
    private final int[] g_digit1 = {R.drawable.btn_tt_0_correct, R.drawable.btn_tt_1_correct, R.drawable.btn_tt_2_correct, R.drawable.btn_tt_3_correct,
            R.drawable.btn_tt_4_correct, R.drawable.btn_tt_5_correct, R.drawable.btn_tt_6_correct, R.drawable.btn_tt_7_correct, R.drawable.btn_tt_8_correct,
            R.drawable.btn_tt_9_correct};

    /**
     * Digit images for a cell the player has just tapped (state 2).
     */
    private final int[] g_digit2 = {R.drawable.btn_tt_0_hint, R.drawable.btn_tt_1_hint, R.drawable.btn_tt_2_hint, R.drawable.btn_tt_3_hint,
            R.drawable.btn_tt_4_hint, R.drawable.btn_tt_5_hint, R.drawable.btn_tt_6_hint, R.drawable.btn_tt_7_hint, R.drawable.btn_tt_8_hint,
            R.drawable.btn_tt_9_hint};

    /**
     * Background palette cycled by tapping the title bar; index 0 also gives the header bars their
     * own color pair in changeBackColor.
     */
    private final int[] backcolor = {R.color.explain_normal, R.color.back0, R.color.back1, R.color.back2, R.color.back3};

    /**
     * Index into backcolor, persisted through SettingHelper and reduced modulo backcolor.length
     * before use.
     */
    private int ibackcolor;
    private int iscore = 0;
    /**
     * Base points per puzzle: each solve adds iscoreplus + ilevel*5 and each wrong tap subtracts
     * the same amount, so at level 3 a solve is worth 25 and the score can fall below zero.
     */
    private final int iscoreplus = 10;
    private int ilevel;
    /**
     * Puzzles solved since the last restart; CountScore raises the level whenever this reaches a
     * multiple of 3.
     */
    private int inumber = 0;
    /**
     * Level that restartGame goes back to; set to 0 in onCreate.
     */
    private int ioriginal;

    /**
     * Digit grid indexed [column][row], i.e. [position % imax][position / imax], matching how
     * every reader converts a grid position.
     */
    private final int ibox[][] = new int[JmiroConstants.Extras.MAX_MATRIX][JmiroConstants.Extras.MAX_MATRIX];
    /**
     * Per-cell state by grid position: 0 free, 1 addend, 2 tapped, 3 blank, 4 joker shown, 5 joker
     * used, 6 answer highlight. With 36 entries, imax*imax must not exceed 36.
     */
    private final int checkbox[] = new int[36];

    // 선택된 칸 위치 (합을 이루는 칸, 정답 칸, 조커 칸)
    private final int poscheck[] = new int[12];

    /**
     * Fixed blank-cell patterns as grid positions; DecidePosition marks them with state 3 and
     * keeps its picks off them.
     */
    private final int[] nullbox1 = {1, 7};                                    // 3 x 3 빈칸
    private final int[] nullbox3 = {0, 3, 12, 15};                            // 4 x 4 빈칸
    private final int[] nullbox4 = {4, 7, 8, 11};                            // 4 x 4 빈칸
    private final int[] nullbox5 = {1, 2, 13, 14};                            // 4 x 4 빈칸
    private final int[] nullbox7 = {0, 1, 3, 4, 5, 9, 15, 19, 20, 21, 23, 24};// 5 x 5 빈칸
    private final int[] nullbox8 = {5, 9, 10, 11, 13, 14, 15, 19};            // 5 x 5 빈칸
    private final int[] nullbox9 = {1, 2, 3, 7, 17, 21, 22, 23};            // 5 x 5 빈칸
    private final int[] nullbox10 = {0, 4, 20, 24};                            // 5 x 5 빈칸
    private final int[] nullbox11 = {2, 10, 14, 22};                        // 5 x 5 빈칸
    private final int[] nullbox13 = {0, 1, 4, 5, 6, 11, 24, 29, 30, 31, 34, 35};// 6 x 6 빈칸
    private final int[] nullbox14 = {0, 5, 30, 35};                            // 6 x 6 빈칸
    /**
     * Per level, how many leading entries of DecidePosition's local nullbox are checked when
     * avoiding blanks; for most levels this is the pattern length, e.g. 12 at level 7 and 0 at
     * levels 2, 6 and 12.
     */
    private final int nullindex[] = {2, 2, 0, 4, 4, 4, 0, 12, 8, 8, 4, 4, 0, 12, 4, 4, 4, 4, 4, 4, 4};
    /**
     * Per level, the value n that DecidePosition returns: addends are poscheck[0..n-2], the answer
     * is poscheck[n-1] and the joker cell is poscheck[n]. Level 0 (n=2) has one addend, and levels
     * 20 and above use the last entry, 11, giving ten addends.
     */
    private final int cellindex[] = {2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11, 11};

    /**
     * Base grid side; level 0 uses it as it is and higher levels add up to four, see
     * DecidePosition.
     */
    private int iMATRIX = JmiroConstants.Extras.MATRIX;
    /**
     * Length of the current countdown in milliseconds: 61000 at the start, rebuilt with a 7-second
     * bonus on level-ups.
     */
    private int timeProgress = 61000;
    /**
     * Current grid side; 0 until the first DecidePosition, so the first clearing loop in
     * makeDigitTable does nothing.
     */
    private int imax = 0;
    /**
     * Target shown in explainText: the addends' total plus the answer cell's digit.
     */
    private int sum = 0;
    private int subsum;
    private int selnum;
    private int selpos;

    private MediaPlayer bgmPlayer;
    private BoxAdapter adapter;

    private TextView score;
    private Button joker_life;
    private TextView explainText;
    private ImageView timerClock;
    private TextView timerTime;
    private CountDownTimer gametime = null;
    /**
     * Seconds counter, decremented once per timer tick; it triggers the 10-second warning and
     * carries the remaining time into a level-up timer.
     */
    private int progress = 0;
    private Animation shake10;
    private RelativeLayout gridLayout;
    private RelativeLayout mLayout;
    /**
     * 1 means music off and 0 means on; flipped by the toggle button and checked by StartGame and
     * restartGame.
     */
    private int bgmTag = 1;
    private ToggleButton bgmOnOff;
    /**
     * Set on the first grid tap; restartGame returns at once while it is false.
     */
    private boolean isGameStart = false;
    private GridView gridview;
    private RelativeLayout titleLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout sumLayout;
    private int joker_image;
    private int answercell;
    private int answerimage;
    /**
     * Grid position chosen for the joker, the extra pick after the answer in DecidePosition.
     */
    private int joker_cell;
    /**
     * True once the joker has been revealed for the current puzzle; cleared by StartGame and by a
     * correct answer.
     */
    private boolean isJoker = false;
    private ActivityResultLauncher<Intent> resultLauncher;
    private ImageView imgTypeTop;
    private AdView adView;
    private FrameLayout adContainerView;
    private InterstitialAd mInterstitialAd;
    /**
     * Joker count loaded from SettingHelper and saved back after each reveal, which spends one.
     */
    private int mPoint;
    private ImageButton key_pass;
    /**
     * Scored puzzles over the whole activity, not reset by restartGame; with fewer than 2 the back
     * key leaves at once, and above 5 an interstitial is shown on the way out.
     */
    private int itry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView so it reaches the inflated
        // views; the window flag keeps the screen on during play.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        // Starts loading the interstitial early so it may be ready by the time the player leaves.
        fullAd();
        setContentView(R.layout.digitactivity);

        // initLayout must run before any step below that uses the looked-up views.
        initLayout();
        callAdMob();

        ioriginal = 0;
        joker_image = R.drawable.null_joker;

        mPoint = SettingHelper.getRelayPoint();
        joker_life.setText(String.valueOf(mPoint).trim());
        ilevel = ioriginal;
        // progress starts at 61, one per second of the 61000 ms countdown.
        progress = timeProgress / 1000;

        checkDisplayMatrics();

        iMATRIX = JmiroConstants.Extras.MATRIX;
        bgmPlayer = new MediaPlayer();
        bgmPlayer.reset();

        gridview.setNumColumns(iMATRIX);
        adapter = new BoxAdapter(getApplicationContext());
        // setTimer builds gametime, which must exist before start() is called below.
        setTimer();
        gridLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        timerClock.clearAnimation();
        timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);
        gametime.start();
        // Builds the first puzzle; through SelectMatrix it replaces the adapter created above.
        StartGame();

        // 조커 버튼: 조커 아이템이 있을 때만 조커 칸을 표시하고 아이템을 하나 소비한다
        key_pass.setOnClickListener(view -> {
            // Joker points are read from SettingHelper and saved again after each use. Only one
            // joker works per puzzle: isJoker is cleared when a puzzle starts.
            if (mPoint < 1) {
                Jmiroutility.jmiroToast(getString(R.string.help_joker), Toast.LENGTH_SHORT).show();
                return;
            }
            // A second press in the same puzzle is ignored, so only one joker is charged per
            // puzzle.
            if (isJoker) return;

            isJoker = true;
            mPoint = mPoint - 1;
            SettingHelper.setRelayPoint(mPoint);
            // Setting the adapter again forces the grid to redraw with the joker image at
            // joker_cell.
            checkbox[joker_cell] = 4;
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            joker_life.setText(String.valueOf(mPoint).trim());
        });

        // Grid taps: a revealed joker cell passes the puzzle, a free cell (state 0) is tried as
        // the answer, and every other state is ignored.
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            isGameStart = true;

            // Tapping the joker switches it to the used image and calls CheckAnswer with -1, which
            // always counts as correct.
            if (isJoker && checkbox[position] == 4) {
                checkbox[joker_cell] = 5;
                gridview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                CheckAnswer(-1, v);
                return;
            }

            if (checkbox[position] != 0) return;

            // Any free cell whose digit completes the sum is accepted, not only answercell; with
            // subsum 7 and sum 12, every free 5 is right.
            int iposX = position % imax;
            int iposY = position / imax;

            selnum = ibox[iposX][iposY];

            // Marked as tapped before checking; CheckAnswer resets it to 0 on a wrong answer, so
            // the redraw below shows the plain digit again.
            checkbox[position] = 2;
            selpos = position;

            CheckAnswer(subsum + selnum, v);
            adapter.notifyDataSetChanged();
        });

        // Cycles the background through the five palette entries and saves the choice; from index
        // 4 it wraps to 0.
        titleLayout.setOnClickListener(view -> {
            ibackcolor++;
            ibackcolor = ibackcolor % backcolor.length;
            SettingHelper.setGameColor(ibackcolor);
            changeBackColor();
        });

        // Handles the return from Ranking_Activity and Exit_Activity by reading the value in
        // SettingHelper, which displayPop sets to 0 and showExitDialog sets to 1 before launching:
        // 0 restarts the game and 1 leaves it.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        int activityResult = SettingHelper.getActivityResult();
                        switch (activityResult) {
                            case 0: // restart
                                // isGameStart is set so that restartGame does not return early.
                                isGameStart = true;
                                restartGame();
                                break;
                            case 1: // exit
                                // Cancelling before finishing stops the timer from ticking or
                                // calling onFinish after the player has left.
                                if (gametime != null) {
                                    gametime.cancel();
                                    gametime = null;
                                }
                                adapter = null;
                                if (itry > 5) {
                                    if (mInterstitialAd != null) {
                                        mInterstitialAd.show(TorneZaActivity.this);
                                    }
                                }
                                backMainActivity();
                                break;
                        }
                    } else {
                        // When the child returns without RESULT_OK and the stored value is still
                        // 0, the game leaves instead of restarting.
                        if (SettingHelper.getActivityResult() == 0) {
                            isGameStart = false;
                            bgmOnOff.setSelected(false);
                            bgmPlayer.pause();
                            if (itry > 5) {
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.show(this);
                                }
                            }
                            backMainActivity();
                        }
                    }
                });
    }

    /**
     * Applies the chosen background and picks the header colors: back6/back7 for palette index 0,
     * back4/back5 for every other index.
     */
    private void changeBackColor() {
        mLayout.setBackgroundResource(backcolor[ibackcolor]);
        if (ibackcolor == 0) {
            titleLayout.setBackgroundResource(R.color.back6);
            timeLayout.setBackgroundResource(R.color.back7);
            sumLayout.setBackgroundResource(R.color.back6);
        } else {
            titleLayout.setBackgroundResource(R.color.back4);
            timeLayout.setBackgroundResource(R.color.back5);
            sumLayout.setBackgroundResource(R.color.back4);
        }
    }

    /**
     * The parameter only chooses the name format and the cap, while the number comes from ilevel:
     * level 5 gives img_tt_lv05, level 12 gives img_tt_lv12, and anything above MAXLEVEL uses
     * img_tt_lv39.
     */
    private void setWordLevelImage(int level) {
        ImageView imageView = findViewById(R.id.iv_title_level_img);

        String name = "img_tt_lv0" + ilevel;

        if (level > 9)
            name = "img_tt_lv" + ilevel;

        if (level > JmiroConstants.Extras.MAXLEVEL)
            name = "img_tt_lv39";

        int resourceId = this.getResources().getIdentifier(name, "drawable", this.getPackageName());
        imageView.setBackgroundResource(resourceId);
    }

    /* ==========================================================
     * 기   능    : 화면의 뷰들을 읽어와 초기화한다
     * ========================================================*/
    private void initLayout() {
        mLayout = findViewById(R.id.back_body);
        titleLayout = findViewById(R.id.g_rl_title);
        timeLayout = findViewById(R.id.bgm_on_offint);
        sumLayout = findViewById(R.id.wordexplainhead);
        setWordLevelImage(0);
        bgmOnOff = findViewById(R.id.bgm_on_off);
        gridview = findViewById(R.id.gridview1);
        // imax is still 0 here; SelectMatrix sets the real column count once a puzzle has been
        // built.
        gridview.setNumColumns(imax);

        score = findViewById(R.id.g_tv_score);
        joker_life = findViewById(R.id.g_tv_joker);
        gridLayout = findViewById(R.id.grid_layout_p);
        explainText = findViewById(R.id.wordexplain);
        timerClock = findViewById(R.id.timer_clock);
        timerTime = findViewById(R.id.timer_time);
        key_pass = findViewById(R.id.g_joker);

        // The stored index is reduced modulo the palette size, so an out-of-range saved value
        // cannot index past backcolor.
        ibackcolor = SettingHelper.getGameColor();
        ibackcolor = ibackcolor % backcolor.length;
        changeBackColor();

        bgmOnOff.setOnClickListener(bgmOnClickListener);
        bgmOnOff.setSelected(false);
        shake10 = AnimationUtils.loadAnimation(this, R.anim.clock_shake_10);
    }

    /**
     * Toggles music: with bgmTag 1 a looping track starts and bgmTag becomes 0; otherwise the
     * player is paused and bgmTag returns to 1.
     */
    View.OnClickListener bgmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bgmTag == 1) {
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

    private void setTimer() {
        // Ticks once a second for timeProgress ms; each tick updates the clock, and onFinish ends
        // the game.
        gametime = new CountDownTimer(timeProgress, 1000) {
            @Override
            public void onTick(long l) {
                runprogress(l);
            }

            @Override
            public void onFinish() {
                timerTime.setText("00:00");
                timerClock.clearAnimation();
                displayPop();
            }
        };
    }

    /**
     * Called once per solved puzzle, after inumber has been raised.
     */
    private void CountScore() {
        itry++;
        // Points use the level before any increase below; solving at level 2 adds 10 + 10 = 20.
        iscore = iscore + iscoreplus + (ilevel * 5);
        // inumber is at least 1 here, so the level rises after the 3rd, 6th, 9th and later solves.
        if ((inumber % 3) == 0) {
            ilevel++;
            if (ilevel >= JmiroConstants.Extras.MAXLEVEL) ilevel = JmiroConstants.Extras.MAXLEVEL;
            setWordLevelImage(ilevel);
            if (ilevel < 20) {
                if (gametime != null) {
                    gametime.cancel();
                    gametime = null;
                }
                // The running timer is replaced by one of the remaining seconds plus 7: with 25
                // seconds left, timeProgress becomes 32000 and progress 32. From level 20 on no
                // bonus is given.
                timeProgress = (progress * 1000) + (7 * 1000);
                progress = timeProgress / 1000;
                setTimer();
                gametime.start();
            }
        }
    }

    /**
     * 선택한 합이 정답이거나 조커(-1)이면 다음 문제로 넘어가고, 아니면 감점한다.
     */
    private void CheckAnswer(int pointSum, View v) {
        // -1 is the joker code; a real sum is never negative because digits are 0-9.
        if ((pointSum == sum) || (pointSum == -1)) {
            isJoker = false;
            inumber++;
            CountScore();
            selnum = 0;
            subsum = 0;
            // The next puzzle comes after 200 ms so the tap stays visible; the isDestroyed check
            // avoids touching views once the activity is gone.
            new Handler().postDelayed(() -> { if (!isDestroyed()) StartGame(); }, 200);
        } else {
            // A wrong tap marks the tapped view and costs the same points a solve would earn at
            // this level.
            v.setBackgroundResource(R.drawable.null_click);
            checkbox[selpos] = 0;
            iscore = iscore - iscoreplus - (ilevel * 5);
        }

        score.setText(String.valueOf(iscore).trim());
    }

    /**
     * Column count and adapter are rebuilt together, so getCount and the grid agree on imax.
     */
    private void SelectMatrix(int index) {
        adapter = null;
        gridview.setNumColumns(index);
        adapter = new BoxAdapter(getApplicationContext());
    }

    /**
     * Sizes the grid for ilevel, fills ibox with random digits, marks blank cells in checkbox, and
     * picks iposition+1 distinct non-blank positions into poscheck, returning iposition.
     */
    private int DecidePosition() {
        int iposition = cellindex[20];
        int iPosLength;
        int[] nullbox = new int[20];
        // Maps level to grid side: level 0 uses iMATRIX, levels 1-2 add one, 3-6 add two, 7-12 add
        // three and 13 onward add four; levels 20 and above use the last entry.
        int iprogress = iMATRIX + 3;
        int[] iprogress1 = new int[21];
        iprogress1[0] = iprogress - 3;
        iprogress1[1] = iprogress - 2;
        iprogress1[2] = iprogress - 2;
        iprogress1[3] = iprogress - 1;
        iprogress1[4] = iprogress - 1;
        iprogress1[5] = iprogress - 1;
        iprogress1[6] = iprogress - 1;
        iprogress1[7] = iprogress;
        iprogress1[8] = iprogress;
        iprogress1[9] = iprogress;
        iprogress1[10] = iprogress;
        iprogress1[11] = iprogress;
        iprogress1[12] = iprogress;
        iprogress1[13] = iprogress + 1;
        iprogress1[14] = iprogress + 1;
        iprogress1[15] = iprogress + 1;
        iprogress1[16] = iprogress + 1;
        iprogress1[17] = iprogress + 1;
        iprogress1[18] = iprogress + 1;
        iprogress1[19] = iprogress + 1;
        iprogress1[20] = iprogress + 1;

        Random rand = new Random();
        imax = iprogress1[20];
        if (ilevel < 20) {
            iPosLength = nullindex[ilevel];
            iposition = cellindex[ilevel];
            imax = iprogress1[ilevel];
        } else {
            // Levels 20 and above check the first 6 entries of the random nullbox built below.
            iPosLength = 6;
        }

        //난수설정 부분
        for (int iy = 0; iy < JmiroConstants.Extras.MAX_MATRIX; iy++) {
            // Earlier picks are cleared to -1 before the new draws.
            poscheck[iy] = -1;
            for (int ix = 0; ix < JmiroConstants.Extras.MAX_MATRIX; ix++) {
                // Cells whose column index is a multiple of imax, column 0 among them, get 5-9;
                // every other cell gets 0-9.
                if ((ix % imax) == 0)
                    ibox[ix][iy] = rand.nextInt(5) + 5;
                else
                    ibox[ix][iy] = rand.nextInt(10);
            }
        }

        // null 생성 부분
        switch (ilevel) {
            // These levels have no blank cells.
            case 0:
            case 2:
            case 6:
            case 12:
                break;
            case 1:
                for (int i = 0; i < 2; i++) {
                    checkbox[nullbox1[i]] = 3;
                    nullbox[i] = nullbox1[i];
                }
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox14[i]] = 3;
                    nullbox[i] = nullbox14[i];
                }
                break;
            case 3:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox3[i]] = 3;
                    nullbox[i] = nullbox3[i];
                }
                break;
            case 4:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox4[i]] = 3;
                    nullbox[i] = nullbox4[i];
                }
                break;
            case 5:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox5[i]] = 3;
                    nullbox[i] = nullbox5[i];
                }
                break;
            case 7:
                for (int i = 0; i < 12; i++) {
                    checkbox[nullbox7[i]] = 3;
                    nullbox[i] = nullbox7[i];
                }
                break;
            case 8:
                for (int i = 0; i < 8; i++) {
                    checkbox[nullbox8[i]] = 3;
                    nullbox[i] = nullbox8[i];
                }
                break;
            case 9:
                for (int i = 0; i < 8; i++) {
                    checkbox[nullbox9[i]] = 3;
                    nullbox[i] = nullbox9[i];
                }
                break;
            case 10:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox10[i]] = 3;
                    nullbox[i] = nullbox10[i];
                }
                break;
            case 11:
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox11[i]] = 3;
                    nullbox[i] = nullbox11[i];
                }
                break;
            case 13:
                for (int i = 0; i < 12; i++) {
                    checkbox[nullbox13[i]] = 3;
                    nullbox[i] = nullbox13[i];
                }
                break;
            // Level 20 and above: sixteen positions in 0-15 are drawn, duplicates allowed, and the
            // first four become blanks.
            default:
                for (int i = 0; i < 16; i++) {
                    nullbox[i] = rand.nextInt(16);
                }
                for (int i = 0; i < 4; i++) {
                    checkbox[nullbox[i]] = 3;
                }
                break;
        }

        // null 회피 부분
        for (int i = 0; i < (iposition + 1); i++) {
            boolean redraw = true;
            while (redraw) {
                poscheck[i] = rand.nextInt(imax * imax);
                boolean flag = false;
                for (int ik = 0; ik < i; ik++) {
                    if (poscheck[i] == poscheck[ik]) {
                        flag = true;
                        break;
                    }
                }
                redraw = flag;

                for (int ij = 0; ij < iPosLength; ij++) {
                    if (poscheck[i] == nullbox[ij]) {
                        redraw = true;
                        break;
                    }
                }
            }
        }

        // 조커 값 초기화 위치.
        joker_cell = poscheck[(iposition)];
        return (iposition);
    }

    /**
     * Clears the old states, then builds the puzzle: the picks before the answer become addends
     * (state 1), their digits are summed into subsum, and sum adds the answer cell's digit.
     */
    private void makeDigitTable() {
        // Clearing uses the old imax, before DecidePosition changes it, and must come first
        // because DecidePosition writes the blank states.
        for (int i = 0; i < (imax * imax); i++)
            checkbox[i] = 0;

        int iposition = DecidePosition();
        SelectMatrix(imax);

        subsum = 0;
        // Example at level 0 (iposition 2): only poscheck[0] is an addend, so with a 6 there and a
        // 3 at poscheck[1], subsum is 6 and sum is 9.
        for (int ix = 0; ix < (iposition - 1); ix++) {
            int iposX = poscheck[ix] % imax;
            int iposY = poscheck[ix] / imax;
            subsum += ibox[iposX][iposY];
            checkbox[(iposX + (iposY * imax))] = 1;
        }

        int iposX = poscheck[(iposition - 1)] % imax;
        int iposY = poscheck[(iposition - 1)] / imax;

        sum = subsum + ibox[iposX][iposY];
        answercell = poscheck[(iposition - 1)];

        // Image for the answer digit, shown when a cell enters state 6.
        answerimage = g_digit0[ibox[iposX][iposY]];
    }

    /**
     * Starts a puzzle: resets the joker flag, rebuilds the table and the adapter, shows the score
     * and the target, and resumes music if it is switched on.
     */
    private void StartGame() {

        isJoker = false;
        makeDigitTable();

        score.setText(String.valueOf(iscore).trim());

        explainText.setText(String.valueOf(sum).trim());

        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (bgmTag == 0) bgmPlayer();
    }

    private void bgmPlayer() {
        // The current player is released and replaced by a new looping one only when it is silent,
        // so calls made while music plays do nothing.
        if (!bgmPlayer.isPlaying()) {
            bgmPlayer.release();
            bgmPlayer = MediaPlayer.create(this, R.raw.bgm_60);
            bgmPlayer.setLooping(true);
            bgmPlayer.start();
            bgmOnOff.setSelected(true);
        }
    }

    /**
     * Formats the remaining milliseconds as mm:ss in UTC so no local offset is added, e.g. 45000
     * shows 00:45; when progress reaches 10 the clock switches to the warning image and shakes.
     */
    public void runprogress(long totaltime) {
        if (totaltime < timeProgress) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timerTime.setText(dateFormat.format(totaltime));
            progress--;
            if (progress == 10) {
                timerClock.clearAnimation();
                timerClock.setBackgroundResource(R.drawable.img_tt_timer_10);
                timerClock.startAnimation(shake10);
            }
        }
    }

    /**
     * Ends the game: stops the music and the timer, merges this score into the stored table and
     * launches Ranking_Activity with activity result 0.
     */
    private void displayPop() {
        if (bgmPlayer != null) {
            bgmPlayer.pause();
            bgmPlayer.stop();
        }
        if (gametime != null) {
            gametime.cancel();
            gametime = null;
        }

        StringBuilder hiScore = new StringBuilder();
        String nickName = SettingHelper.getNickName();
        SettingHelper.setMyCurrentPoint(iscore);
        String totalScore = SettingHelper.getIQTotalScore();
        // getScore returns rows of two columns; the first five rows are joined with -- into one
        // string of ten fields, with no trailing separator.
        String[][] mHighScore = Jmiroutility.getScore(totalScore, nickName, iscore);
        for (int ix = 0; ix < 4; ix++)
            hiScore.append(mHighScore[ix][0]).append("--").append(mHighScore[ix][1]).append("--");

        hiScore.append(mHighScore[4][0]).append("--").append(mHighScore[4][1]);
        SettingHelper.setIQTotalScore(hiScore.toString());

        SettingHelper.setGameSort(0);
        SettingHelper.setActivityResult(0);
        Intent intent = new Intent(getApplicationContext(), Ranking_Activity.class);
        resultLauncher.launch(intent);
    }

    /**
     * Stores 1 so the result callback treats RESULT_OK as leaving the game.
     */
    private void showExitDialog() {
        try {
            SettingHelper.setActivityResult(1);
            Intent intent = new Intent(getApplicationContext(), Exit_Activity.class);
            resultLauncher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the level, score and solve count and starts a fresh 61-second timer with a new
     * puzzle; itry is kept.
     */
    public void restartGame() {
        if (!isGameStart) return;

        if ((bgmPlayer != null) && (bgmTag == 0)) {
            bgmPlayer.pause();
            bgmPlayer.stop();
            bgmPlayer.start();
            bgmOnOff.setSelected(true);
        }
        ilevel = ioriginal;
        iscore = 0;
        inumber = 0;
        timeProgress = 61000;    // 61초
        progress = timeProgress / 1000;
        timerClock.clearAnimation();
        timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);

        timeProgress = 61000;
        progress = timeProgress / 1000;

        StartGame();
        // The reference is dropped rather than cancelled; on the shown path displayPop has already
        // cancelled the timer.
        gametime = null;
        setTimer();
        gametime.start();
    }

    @Override
    public void onBackPressed() {
        // Before two solves the game is left at once; after that the exit screen is shown first.
        if (itry < 2) {
            backMainActivity();
        } else {
            showExitDialog();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled here and consumed by returning true, with the same itry rule as
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (itry < 2) {
                backMainActivity();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores 1024 in SettingHelper and returns RESULT_OK to the caller.
     */
    private void backMainActivity() {
        SettingHelper.setActivityResult(1024);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        // The banner is paused and resumed together with the activity.
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();

        // Releases the player and cancels the timer so no tick or onFinish runs on a destroyed
        // activity.
        if (bgmPlayer != null) {
            bgmPlayer.pause();
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (gametime != null) {
            gametime.cancel();
            gametime = null;
        }
        if (adapter != null)
            adapter = null;
        System.gc();
        super.onDestroy();
    }

    /* ==========================================================
     * 기   능    : 화면 높이에 따라 폰트 크기 조정
     * ========================================================*/
    private void checkDisplayMatrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the sum text to 20 dp on screens 800 pixels tall or less.
        if (dm.heightPixels <= 800) {
            // The size is passed with COMPLEX_UNIT_PX, so setTextSize does not scale it a second
            // time.
            float textSize = Jmiroutility.dpToPx(TorneZaActivity.this, 20);
            explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /* -----------------------------------------
     * 설   명 : 정답 칸에 대한 애니메이션 효과
     * ----------------------------------------*/
    private void startTypeAnimation() {
        // When the answer-cell animation ends, that cell goes back to state 0, so the next redraw
        // shows its plain digit.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.answer_cell);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkbox[answercell] = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imgTypeTop.startAnimation(mAnimation);
    }

    /* ==========================================================
     * 하는일 : AdMob 배너 광고를 생성하고 불러온다
     * ========================================================= */
    private void callAdMob() {

        // The container is looked up here, after setContentView, and emptied before the new AdView
        // is added.
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an ad.
        adView = new AdView(this);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive size; 1080 px at density 3 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    private void fullAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loaded once per activity; mInterstitialAd stays null until the ad loads and again after
        // it is shown or fails, so the show calls check it first.
        InterstitialAd.load(
                this, getResources().getString(R.string.admob_page_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Draws imax*imax cells from ibox and checkbox; getItem and getItemId return 0 and are not
     * used for lookups.
     */
    public class BoxAdapter extends BaseAdapter {
        private final Context mContext;

        BoxAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (imax * imax);
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridImageView mGridImageView;

            // Views are reused when the grid passes one back, so each state must set its own
            // image.
            if (convertView == null) {
                mGridImageView = new GridImageView(mContext);
                mGridImageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mGridImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mGridImageView.setPadding(0, 0, 0, 0);
            } else {
                mGridImageView = (GridImageView) convertView;
            }

            int iposX = position % imax;
            int iposY = position / imax;

            int ipos = ibox[iposX][iposY];

            // State 6 also keeps the view and starts the answer animation, which resets the cell
            // to state 0 when it ends.
            switch (checkbox[position]) {
                case 0:
                    mGridImageView.setImageResource(g_digit0[ipos]);
                    break;
                case 1:
                    mGridImageView.setImageResource(g_digit1[ipos]);
                    break;
                case 2:
                    mGridImageView.setImageResource(g_digit2[ipos]);
                    break;
                case 3:
                    mGridImageView.setImageResource(R.drawable.null_1);
                    break;
                case 4: // 조커
                    mGridImageView.setImageResource(joker_image);
                    break;
                case 5: // 조커해제
                    mGridImageView.setImageResource(R.drawable.null_joker3);
                    break;
                case 6:
                    mGridImageView.setImageResource(answerimage);
                    imgTypeTop = mGridImageView;
                    startTypeAnimation();
                    break;
            }
            return mGridImageView;
        }
    }
}
