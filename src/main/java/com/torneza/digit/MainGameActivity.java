/*
 * Runs a timed number-grid puzzle: a 3x3, 4x4 or 5x5 board of digits in which every row and every
 * column must add up to a shown target, with some cells fixed as clues and the rest shuffled for
 * the player to swap back into place. StartGame picks the board size and target from the current
 * level, makeDigitTable builds a symmetric solution into answerbox and a scrambled copy into ibox,
 * and BoxAdapter draws ibox using the per-cell states kept in checkbox. Each pair of taps swaps
 * two cells and calls CheckAnswer, which scores a solved board, may raise the level and schedules
 * the next board. A 61-second CountDownTimer drives the clock; when it runs out, the player is
 * either offered one rewarded ad that restarts the clock or has the score recorded and sees the
 * ranking screen. SettingHelper carries coins, levels, colour, sound and the result code that the
 * ranking and exit screens hand back through the registered result launcher.
 */
package com.torneza.digit;

import android.annotation.SuppressLint;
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
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.torneza.constant.JmiroContextHolder;
import com.torneza.utility.GridImageView;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class MainGameActivity extends AppCompatActivity {
    private RelativeLayout sumLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout timeLayout;
    private ToggleButton bgmOnOff;
    private RelativeLayout mLayout;
    /**
     * Value of the first tapped cell, written into the second tapped cell on the next tap.
     */
    private int selchar;
    /**
     * 0 while waiting for the first tap of a swap, 1 after it; StartGame resets it so a
     * half-finished swap never carries over to a new board.
     */
    private int iselect;
    /**
     * Column and row of the first tapped cell, which receives the second cell's value when the
     * swap completes.
     */
    private int ixold;
    private int iyold;
    /**
     * Grid position of the first tap, so its highlight can be cleared once the swap is done.
     */
    private int positionold;
    /**
     * Pass coins, loaded from SettingHelper in initLayout and saved back each time the pass button
     * spends one.
     */
    private int mPoint;
    /**
     * Set to 1 when the current board is solved and back to 0 by StartGame; the delayed next-board
     * step reads it to choose between restarting the clock and deducting the pass penalty.
     */
    private int completetag;
    private TextView score;
    private TextView timerTime;
    private TextView explainText;
    private Button adcancel;
    private Button joker_life;
    private ImageButton key_pass;
    private GridView gridview;
    private ImageView timerClock;
    private BoxAdapter adapter;
    private RelativeLayout gridLayout;
    private RelativeLayout adLayout;
    /**
     * Whole seconds shown on the countdown before the rewarded ad plays.
     */
    private long timeRemaining;
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Four image sets indexed by digit value 0..9; the adapter uses g_digit0 for a movable cell,
     * g_digit1 for the selected cell, g_digit2 for a fixed clue and g_digit3 for solved or
     * revealed cells, according to checkbox.
     */
    private final int[] g_digit0 = {
            R.drawable.btn_tt_0_normal, R.drawable.btn_tt_1_normal, R.drawable.btn_tt_2_normal, R.drawable.btn_tt_3_normal,
            R.drawable.btn_tt_4_normal, R.drawable.btn_tt_5_normal, R.drawable.btn_tt_6_normal, R.drawable.btn_tt_7_normal,
            R.drawable.btn_tt_8_normal, R.drawable.btn_tt_9_normal
    };
    private final int[] g_digit1 = {
            R.drawable.btn_tt_0_press, R.drawable.btn_tt_1_press, R.drawable.btn_tt_2_press, R.drawable.btn_tt_3_press,
            R.drawable.btn_tt_4_press, R.drawable.btn_tt_5_press, R.drawable.btn_tt_6_press, R.drawable.btn_tt_7_press,
            R.drawable.btn_tt_8_press, R.drawable.btn_tt_9_press
    };
    private final int[] g_digit2 = {
            R.drawable.btn_tt_0_hint, R.drawable.btn_tt_1_hint, R.drawable.btn_tt_2_hint, R.drawable.btn_tt_3_hint,
            R.drawable.btn_tt_4_hint, R.drawable.btn_tt_5_hint, R.drawable.btn_tt_6_hint, R.drawable.btn_tt_7_hint,
            R.drawable.btn_tt_8_hint, R.drawable.btn_tt_9_hint
    };
    private final int[] g_digit3 = {
            R.drawable.btn_tt_0_correct, R.drawable.btn_tt_1_correct, R.drawable.btn_tt_2_correct, R.drawable.btn_tt_3_correct,
            R.drawable.btn_tt_4_correct, R.drawable.btn_tt_5_correct, R.drawable.btn_tt_6_correct, R.drawable.btn_tt_7_correct,
            R.drawable.btn_tt_8_correct, R.drawable.btn_tt_9_correct
    };
    /**
     * Background colours cycled by tapping the title bar; index 0 also gives the header bars a
     * different colour pair in changeBackColor.
     */
    private final int[] backcolor = {
            R.color.explain_normal, R.color.back0, R.color.back1, R.color.back2, R.color.back3
    };
    /**
     * Each ihintN lists the board positions (row * imax + column, the grid's own numbering) that
     * stay movable at level N; every other cell is a fixed clue. ihint0 to ihint7 address a 3x3
     * board, positions 0..8, which matches the levels StartGame plays on 3x3.
     */
    private final int[] ihint0 = {
            1, 3, 5, 7
    };
    private final int[] ihint1 = {
            0, 2, 6, 8
    };
    private final int[] ihint2 = {
            1, 3, 4, 5, 7
    };
    private final int[] ihint3 = {
            0, 2, 4, 6, 8
    };
    private final int[] ihint4 = {
            0, 1, 2, 6, 7, 8
    };
    private final int[] ihint5 = {
            0, 2, 3, 5, 6, 8
    };
    private final int[] ihint6 = {
            0, 1, 2, 3, 5, 6, 7, 8
    };
    private final int[] ihint7 = {
            0, 1, 2, 3, 4, 5, 6, 7, 8
    };
    /**
     * ihint8 to ihint16 address a 4x4 board, positions 0..15; ihint16 leaves all sixteen cells
     * movable.
     */
    private final int[] ihint8 = {
            2, 4, 5, 6, 9, 10, 11, 13
    };
    private final int[] ihint9 = {
            1, 5, 6, 7, 8, 9, 10, 14
    };
    private final int[] ihint10 = {
            0, 3, 5, 6, 9, 10, 12, 15
    };
    private final int[] ihint11 = {
            1, 2, 4, 7, 8, 11, 13, 14
    };
    private final int[] ihint12 = {
            1, 2, 4, 5, 7, 8, 10, 11, 13, 14
    };
    private final int[] ihint13 = {
            1, 2, 4, 6, 7, 8, 9, 11, 13, 14
    };
    private final int[] ihint14 = {
            1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14
    };
    private final int[] ihint15 = {
            0, 1, 2, 3, 4, 7, 8, 11, 12, 13, 14, 15
    };
    private final int[] ihint16 = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };
    /**
     * ihint17 to ihint22 address a 5x5 board, positions 0..24; the default branch of makeHintTable
     * also uses ihint22 for any level above 21.
     */
    private final int[] ihint17 = {
            6, 7, 8, 11, 12, 13, 16, 17, 18
    };
    private final int[] ihint18 = {
            2, 6, 7, 8, 10, 11, 13, 14, 16, 17, 18, 22
    };
    private final int[] ihint19 = {
            1, 2, 3, 5, 6, 8, 9, 10, 14, 15, 16, 18, 19, 21, 22, 23
    };
    private final int[] ihint20 = {
            1, 2, 3, 5, 7, 9, 10, 11, 13, 14, 15, 17, 19, 21, 22, 23
    };
    private final int[] ihint21 = {
            0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 14, 15, 16, 18, 19, 20, 21, 22, 23, 24
    };
    private final int[] ihint22 = {
            0, 1, 2, 3, 4, 5, 7, 9, 10, 11, 13, 14, 15, 17, 19, 20, 21, 22, 23, 24
    };
    private int iscore = 0;
    private int inumber = 0;
    /**
     * Current board, addressed as ibox[x][y] with x = position % imax and y = position / imax;
     * only the first imax entries in each direction are read.
     */
    private final int[][] ibox = new int[6][6];
    /**
     * Solved board written by makeDigitTable before shuffling; the pass button copies it back into
     * ibox.
     */
    private final int[][] answerbox = new int[6][6];
    /**
     * Per-position cell state: 0 movable, 1 selected, 2 fixed clue, 3 solved or revealed (taps
     * ignored), 4 value outside 0..9, which the adapter sets and draws as a blank cell.
     */
    private final int[] checkbox = new int[36];
    /**
     * Smallest board edge; imax is MATRIX plus 0, 1 or 2, and the score formulas use imax - MATRIX
     * as the size grade.
     */
    private final int MATRIX = 3;
    private final int iTime = 0;
    /**
     * Round length in milliseconds, ticked once a second; runprogress only formats ticks whose
     * remaining time is below this value.
     */
    private final int timeProgress = 61000;
    /**
     * 1 means each round starts from the saved level iorglevel; any other value starts at level 0.
     */
    private int startvalue = 0;
    private int ibackcolor = 0;
    /**
     * Current board edge (3, 4 or 5), set by StartGame; it is also the grid's column count and the
     * adapter's row length.
     */
    private int imax = 0;
    /**
     * Target for every row and column, drawn by StartGame: 13..19 on 3x3, 17..27 on 4x4, 23..38 on
     * 5x5.
     */
    private int sum = 0;
    private CountDownTimer gametime = null;
    private int best_grade = 0;
    /**
     * Timer ticks since the clock last restarted, roughly the seconds used on the current board;
     * it drives the clock warnings at 41 and 51 and the speed terms in scoring.
     */
    private int progress = 0;
    /**
     * Current level; it picks the hint table in makeHintTable and the board size in StartGame, and
     * CheckAnswer caps it at 22.
     */
    private int ilevel = 0;
    /**
     * Highest level reached, saved as the digit level and used as the starting level when
     * startvalue is 1.
     */
    private int iorglevel = 0;
    /**
     * 0 while background music is on, 1 while it is off.
     */
    private int bgmTag = 0;
    /**
     * Set only by the ranking result just before restartGame, which refuses to run without it and
     * clears it again.
     */
    private boolean isGameStart = false;
    private MediaPlayer bgmPlayer;
    /**
     * Whether the clock is counting; tapping the clock flips it.
     */
    private boolean isTimer = true;
    private InterstitialAd mInterstitialAd;
    /**
     * Boards solved, counted in CountScore; two or more make the back key open the exit screen,
     * and more than two let the interstitial show when leaving.
     */
    private int itry = 0;
    private ActivityResultLauncher<Intent> resultLauncher;
    private CountDownTimer countDownTimer;
    /**
     * Set when a rewarded ad pays out and never cleared in this class, so only the first timeout
     * can offer the ad; later timeouts go straight to the ranking screen.
     */
    boolean continueGame = false;
    /**
     * Seconds of countdown shown before the rewarded ad plays.
     */
    private final long COUNTER_TIME = 5;
    private FrameLayout adContainerView;
    private AdView adView;
    boolean isLoadingAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
//테마 적용
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
//화면을 끄지 않게...
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.digitactivity);

        // Selection 0 loads only the interstitial; otherwise the rewarded interstitial is loaded
        // too. Without it rewardedInterstitialAd stays null, and a timeout goes straight to the
        // score screen.
        if (SettingHelper.getSelectAd() == 0) fullAd();
        else {
            fullAd();
            fullRewardAd();
        }

        // Binds the views and reads saved coins, levels, color and sound. checkDisplayMatrics, the
        // grid, timer and StartGame calls below use the fields it fills.
        initLayout();
        // Needs explainText, so it must run after initLayout.
        checkDisplayMatrics();
        callAdMob();

        // This player has no data source; bgmPlayer() finds it not playing, releases it and
        // replaces it with one created from the music resource.
        bgmPlayer = new MediaPlayer();

        // 3x3 판으로 시작
        gridview.setNumColumns(MATRIX);
        // Placeholder adapter; SelectMatrix replaces it inside StartGame once imax is known.
        adapter = new BoxAdapter(getApplicationContext());
//타이머 기본 Class
        setTimer();
       gridLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        // setTimer must have built gametime before the start call below.
        progress = 0;
        // With startvalue 1 play resumes at the highest saved level, for example level 9 on a 4x4
        // board; otherwise every round begins at level 0 on 3x3.
        if (startvalue == 1) {
            ilevel = iorglevel;
        } else {
            ilevel = 0;
        }
        setWordLevelImage();
        displayHelp();
//시간 흐름 시작
        gametime.start();

        // Deals the first board after the clock starts; StartGame also starts the music when sound
        // is on.
        StartGame();
//시계 클릭시....
        timerClock.setOnClickListener(view -> {
            // Tapping the clock pauses it by cancelling the timer. Tapping again calls start,
            // which begins a fresh 61-second count rather than resuming, so progress is reset to
            // match.
            if (isTimer) {
                if (gametime != null) gametime.cancel();
                timerTime.setVisibility(View.GONE);
                isTimer = false;
            } else {
                if (gametime != null) gametime.start();
                progress = 0;
                timerTime.setVisibility(View.VISIBLE);
                isTimer = true;
            }

        });

        key_pass.setOnClickListener(view -> {
            // A pass needs at least one coin; with none, only a message is shown.
            if (mPoint < 1) {
                String message = getResources().getString(R.string.useupcoin);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            // The coin is spent and stored before the board is revealed, so leaving during the
            // reveal still costs it.
            SettingHelper.setRelayPoint(--mPoint);
            joker_life.setText(String.valueOf(mPoint).trim());
            SettingHelper.setRelayPoint(mPoint);
            //정답 표기
            for (int ix = 0; ix < imax; ix++) {
                System.arraycopy(answerbox[ix], 0, ibox[ix], 0, imax);
            }

            // Every cell that is not a fixed clue turns to the solved image and is locked, because
            // the click handler ignores state 3.
            for (int i = 0; i < 36; i++) {
                if (checkbox[i] != 2) checkbox[i] = 3;
            }
            adapter.notifyDataSetChanged();
            // After 1.5 s, if the board had already been solved, the clock restarts as after a
            // normal solve. Otherwise the pass costs imax * 10 points (40 on 4x4) and the clock
            // keeps running. Either way a new board is dealt, and the isDestroyed check stops the
            // delayed step once the activity is gone.
            new Handler().postDelayed(() -> {
                if (isDestroyed()) return;
                if (completetag == 1) {
                    if (gametime != null) gametime.cancel();
                    progress = 0;
                    gametime.start();
                } else iscore -= (imax * 10);
                StartGame();
            }, 1500);
        });

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            int ix;
            int iy;
            // The grid numbers cells row by row, so on 4x4 position 6 gives ix 2 and iy 1.
            ix = position % imax;
            iy = position / imax;
            // Fixed clues and locked cells ignore taps.
            if (checkbox[position] == 3 || checkbox[position] == 2) return;
            // Clears any previous highlight but leaves clue markers (state 2) alone.
            for (int i = 0; i < imax * imax; i++) {
                if (checkbox[i] == 2) continue;
                checkbox[i] = 0;
            }
            //------------------------------
            if (iselect == 0) {
                selchar = ibox[ix][iy];
                ixold = ix;
                iyold = iy;
                positionold = position;
                iselect = 1;
                checkbox[position] = 1;
            } else if (iselect == 1) {
                int iok;
                iok = ibox[ix][iy];
                ibox[ix][iy] = selchar;
                ibox[ixold][iyold] = iok;
                iselect = 0;
                checkbox[positionold] = 0;
            }
            // The check runs after every tap, including the first of a pair, and its state changes
            // are drawn by the refresh that follows.
            CheckAnswer();
            adapter.notifyDataSetChanged();

        });
        // Moves to the next background colour, wrapping after the last one, and saves the choice.
        titleLayout.setOnClickListener(view -> {
            ibackcolor++;
            ibackcolor %= backcolor.length;
            SettingHelper.setGameColor(ibackcolor);
            changeBackColor();

        });
        // Registered in onCreate, as the result API requires before the activity starts. The
        // branch is chosen from SettingHelper.getActivityResult(): displayPop stores 0 and
        // showExitDialog stores 1 before launching, and the handler acts on whatever is stored
        // when the result arrives.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // 결과 처리
                switch (SettingHelper.getActivityResult()) {
                    case 0:
                        isGameStart = true;
                        restartGame();
                        break;
                    case 1:
                        if (gametime != null) gametime.cancel();
                        // The interstitial shows only after more than two solved boards, and only
                        // if one has loaded.
                        if (itry > 2) if (mInterstitialAd != null) mInterstitialAd.show(this);
                        backMainActivity();
                        break;
                }
            } else {
                //종료
                if (SettingHelper.getActivityResult() == 0) {
                    //광고 2회 이후 광고 표출
                    if (itry > 2) if (mInterstitialAd != null) mInterstitialAd.show(this);
                    // A cancelled result with 0 stored also leaves the game; with any other value
                    // nothing happens and play continues.
                    backMainActivity();
                }
            }
        });
    }

    private void changeBackColor() {
        // ibackcolor must index backcolor; initLayout reduces the saved value modulo the array
        // length before calling here.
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

    @SuppressLint({"CutPasteId", "SetTextI18n"})
    private void initLayout() {

        adLayout=findViewById(R.id.display_reward_ad);
        adcancel=findViewById(R.id.ib_adcancel);
        mLayout = findViewById(R.id.back_body);
        titleLayout = findViewById(R.id.g_rl_title);
        timeLayout = findViewById(R.id.bgm_on_offint);
        sumLayout = findViewById(R.id.wordexplainhead);
//-----시작 레벨값
        startvalue = SettingHelper.getStartLevel();
        bgmOnOff = findViewById(R.id.bgm_on_off);
        gridview = findViewById(R.id.gridview1);
        // imax is still 0 at this point; SelectMatrix sets the real column count when the first
        // board is dealt.
        gridview.setNumColumns(imax);
        score = findViewById(R.id.g_tv_score);
         gridLayout=findViewById(R.id.grid_layout_p);

        explainText = findViewById(R.id.wordexplain);
        timerClock = findViewById(R.id.timer_clock);
        timerTime = findViewById(R.id.timer_time);
        joker_life = findViewById(R.id.g_tv_joker);
//저장된 정보를 불러온다
        mPoint = SettingHelper.getRelayPoint();
        joker_life.setText(String.valueOf(mPoint).trim());

        iorglevel = SettingHelper.getDigitLevel();

        best_grade = SettingHelper.getGradeLevel();
        //현재 배경화면 표시
        ibackcolor = SettingHelper.getGameColor();
        // Keeps a saved colour index inside the array even if it is out of range.
        ibackcolor %= backcolor.length;
        changeBackColor();

        key_pass = findViewById(R.id.g_joker);
        key_pass.setBackgroundResource(R.drawable.btn_tt_pass);
        bgmOnOff.setOnClickListener(bgmOnClickListener);
        // The saved sound setting only sets bgmTag here; the music itself starts in StartGame when
        // bgmTag is 0.
        if (!SettingHelper.isUseSound()) {
            bgmOnOff.setSelected(false);
            bgmTag = 1;
        } else {
            bgmOnOff.setSelected(true);
            bgmTag = 0;
        }
    }

    // 레벨 이미지 표시
    private void setWordLevelImage() {
        // Levels under 10 get a leading zero: level 3 becomes img_tt_lv03 and level 12 becomes
        // img_tt_lv12. getIdentifier returns 0 when no such drawable exists.
        String levelLabel = "img_tt_lv0" + ilevel;
        if (ilevel > 9) levelLabel = "img_tt_lv" + ilevel;

        int resID = getResources().getIdentifier(levelLabel,
                "drawable", this.getPackageName());
        ImageView titleImage = findViewById(R.id.iv_title_level_img);
        titleImage.setBackgroundResource(resID);
    }


    private void setTimer() {
        // Builds a fresh 61-second timer ticking each second but does not start it; callers start
        // it. When it finishes, it hands over to the ad offer or the score screen.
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

    //점수 설정 , 난이도계산
    private void CountScore() {
        // Counts the solved board before scoring it.
        itry++;
        int msum; //연산수치
        // Size, level and speed terms: on 3x3 at level 0 with progress 20 this is 0 + 43 + 40 * 17
        // = 723. Here progress is the ticks already used, so slower solves earn less.
        msum = (imax - MATRIX) * 33 + (ilevel + 1) * 43 + (60 - progress) * 17;
        iscore += msum;
    }

    private void CheckAnswer() {
        int isum = 0, isum1 = 0; // 연산수치
        // One flag per line, sized for 36 so any board fits; a line's flag is true only when its
        // row and its column both hit the target.
        boolean[] icok = new boolean[36];
// 가로, 세로축 합계가 제시된 합계하고 맞는지 확인
        for (int i = 0; i < imax; i++) {
            isum = 0;
            isum1 = 0;
            for (int j = 0; j < imax; j++) {
                isum += ibox[i][j];
                isum1 += ibox[j][i];
            }
            icok[i] = (isum == sum) && (isum1 == sum);
            if (!icok[i]) break;
        }
        isum = 0;
        for (int i = 0; i < imax; i++) if (icok[i]) isum++;
        // Solved only when all imax lines passed.
        if (isum == imax) {
            completetag = 1;
            CountScore();

            inumber++;
            // Locks every cell so no taps land during the one-second pause.
            for (int i = 0; i < 36; i++) checkbox[i] = 3;
            // Deals the next board after one second; completetag was just set to 1, so the clock
            // restarts from full.
            new Handler().postDelayed(() -> {
                if (isDestroyed()) return;
                if (completetag == 1) {
                    if (gametime != null) gametime.cancel();
                    progress = 0;
                    gametime.start();
                } else iscore -= (imax * 10);
                StartGame();
            }, 1000);
            // The level rises on every second solved board (inumber even) or on any board solved
            // with fewer than 11 ticks used. A quick solve also earns a bonus: on 3x3 at level 2
            // with progress 7 it is 0 + 60 + 53 = 113.
            if (inumber % 2 == 0 || progress < 11) {
                if (progress < 11) {
                    iscore = iscore + ((imax - 3) * 30) + ((ilevel + 1) * 20) + (60 - progress);
                }
                ilevel++;
                // 22 is the last level with its own hint table.
                if (ilevel > 22) ilevel = 22;
                // A new highest level is saved at once, so it survives quitting.
                if (ilevel > iorglevel) {
                    iorglevel = ilevel;
                    SettingHelper.setDigitLevel(iorglevel);
                }
                // ilevel is raised before the delayed StartGame runs, so the next board already
                // uses the new size and hint table.
                setWordLevelImage();
            }
        }
    }

    // Set Grid Size...
    private void SelectMatrix(int matrixGrade) {
        // matrixGrade 0, 1 or 2 gives a 3x3, 4x4 or 5x5 board; a new adapter is built for that
        // size, and StartGame attaches it to the grid.
        adapter = null;
        imax = MATRIX + matrixGrade;
        gridview.setNumColumns(imax);
        adapter = new BoxAdapter(getApplicationContext());

    }

    // 힌트 표시판 만들기, 힌트가 아닌 칸끼리 임의로 섞는다
    private void makeHintTable() {
        // Marks every cell as a fixed clue, then for each position in the level's list makes it
        // movable and swaps the values of two random positions from that list, possibly the same
        // one. Swaps stay inside the list, so clues keep their solved values and the movable cells
        // hold a rearrangement of theirs that can always be swapped back.
        int ix, iy, ix1, iy1;

        Random rand = new Random();
        for (int hi = 0; hi < imax * imax; hi++) checkbox[hi] = 2;
        // ilevel picks the table; levels 0..7 use 3x3 tables, 8..16 use 4x4 and 17 upward use 5x5,
        // matching the board size StartGame chose.
        switch (ilevel) {
            case 0: //초급1
                for (int ir = 0; ir < 4; ir++) {
                    checkbox[ihint0[ir]] = 0;
                    int ik = rand.nextInt(4);
                    // Positions turn into coordinates as in the click handler: entry 5 on 3x3
                    // gives ix 2 and iy 1.
                    ix = ihint0[ik] % imax;
                    iy = ihint0[ik] / imax;
                    ik = rand.nextInt(4);
                    ix1 = ihint0[ik] % imax;
                    iy1 = ihint0[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 1: //초급1
                for (int ir = 0; ir < 4; ir++) {
                    checkbox[ihint1[ir]] = 0;
                    int ik = rand.nextInt(4);
                    ix = ihint1[ik] % imax;
                    iy = ihint1[ik] / imax;
                    ik = rand.nextInt(4);
                    ix1 = ihint1[ik] % imax;
                    iy1 = ihint1[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 2: //초급2
                for (int ir = 0; ir < 5; ir++) {
                    checkbox[ihint2[ir]] = 0;
                    int ik = rand.nextInt(5);
                    ix = ihint2[ik] % imax;
                    iy = ihint2[ik] / imax;
                    ik = rand.nextInt(5);
                    ix1 = ihint2[ik] % imax;
                    iy1 = ihint2[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 3: //초급2
                for (int ir = 0; ir < 5; ir++) {
                    checkbox[ihint3[ir]] = 0;
                    int ik = rand.nextInt(5);
                    ix = ihint3[ik] % imax;
                    iy = ihint3[ik] / imax;
                    ik = rand.nextInt(5);
                    ix1 = ihint3[ik] % imax;
                    iy1 = ihint3[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 4: //중급1
                for (int ir = 0; ir < 6; ir++) {
                    checkbox[ihint4[ir]] = 0;
                    int ik = rand.nextInt(6);
                    ix = ihint4[ik] % imax;
                    iy = ihint4[ik] / imax;
                    ik = rand.nextInt(6);
                    ix1 = ihint4[ik] % imax;
                    iy1 = ihint4[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 5: //중급1
                for (int ir = 0; ir < 6; ir++) {
                    checkbox[ihint5[ir]] = 0;
                    int ik = rand.nextInt(6);
                    ix = ihint5[ik] % imax;
                    iy = ihint5[ik] / imax;
                    ik = rand.nextInt(6);
                    ix1 = ihint5[ik] % imax;
                    iy1 = ihint5[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 6: //중급2
                for (int ir = 0; ir < 8; ir++) {
                    checkbox[ihint6[ir]] = 0;
                    int ik = rand.nextInt(8);
                    ix = ihint6[ik] % imax;
                    iy = ihint6[ik] / imax;
                    ik = rand.nextInt(8);
                    ix1 = ihint6[ik] % imax;
                    iy1 = ihint6[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 7: //중급2
                for (int ir = 0; ir < 9; ir++) {
                    checkbox[ihint7[ir]] = 0;
                    int ik = rand.nextInt(9);
                    ix = ihint7[ik] % imax;
                    iy = ihint7[ik] / imax;
                    ik = rand.nextInt(9);
                    ix1 = ihint7[ik] % imax;
                    iy1 = ihint7[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            // From this level on the positions address a 4x4 board, so the same arithmetic divides
            // by 4.
            case 8: //고급1
                for (int ir = 0; ir < 8; ir++) {
                    checkbox[ihint8[ir]] = 0;
                    int ik = rand.nextInt(8);
                    ix = ihint8[ik] % imax;
                    iy = ihint8[ik] / imax;
                    ik = rand.nextInt(8);
                    ix1 = ihint8[ik] % imax;
                    iy1 = ihint8[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 9: //고급1
                for (int ir = 0; ir < 8; ir++) {
                    checkbox[ihint9[ir]] = 0;
                    int ik = rand.nextInt(8);
                    ix = ihint9[ik] % imax;
                    iy = ihint9[ik] / imax;
                    ik = rand.nextInt(8);
                    ix1 = ihint9[ik] % imax;
                    iy1 = ihint9[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 10: //고급2
                for (int ir = 0; ir < 8; ir++) {
                    checkbox[ihint10[ir]] = 0;
                    int ik = rand.nextInt(8);
                    ix = ihint10[ik] % imax;
                    iy = ihint10[ik] / imax;
                    ik = rand.nextInt(8);
                    ix1 = ihint10[ik] % imax;
                    iy1 = ihint10[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 11: //고급2
                for (int ir = 0; ir < 8; ir++) {
                    checkbox[ihint11[ir]] = 0;
                    int ik = rand.nextInt(8);
                    ix = ihint11[ik] % imax;
                    iy = ihint11[ik] / imax;
                    ik = rand.nextInt(8);
                    ix1 = ihint11[ik] % imax;
                    iy1 = ihint11[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 12: //도사1
                for (int ir = 0; ir < 10; ir++) {
                    checkbox[ihint12[ir]] = 0;
                    int ik = rand.nextInt(10);
                    ix = ihint12[ik] % imax;
                    iy = ihint12[ik] / imax;
                    ik = rand.nextInt(10);
                    ix1 = ihint12[ik] % imax;
                    iy1 = ihint12[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 13: //도사1
                for (int ir = 0; ir < 10; ir++) {
                    checkbox[ihint13[ir]] = 0;
                    int ik = rand.nextInt(10);
                    ix = ihint13[ik] % imax;
                    iy = ihint13[ik] / imax;
                    ik = rand.nextInt(10);
                    ix1 = ihint13[ik] % imax;
                    iy1 = ihint13[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 14: //도사2
                for (int ir = 0; ir < 12; ir++) {
                    checkbox[ihint14[ir]] = 0;
                    int ik = rand.nextInt(12);
                    ix = ihint14[ik] % imax;
                    iy = ihint14[ik] / imax;
                    ik = rand.nextInt(12);
                    ix1 = ihint14[ik] % imax;
                    iy1 = ihint14[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 15: //도사2
                for (int ir = 0; ir < 12; ir++) {
                    checkbox[ihint15[ir]] = 0;
                    int ik = rand.nextInt(12);
                    ix = ihint15[ik] % imax;
                    iy = ihint15[ik] / imax;
                    ik = rand.nextInt(12);
                    ix1 = ihint15[ik] % imax;
                    iy1 = ihint15[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 16: //도사3
                for (int ir = 0; ir < 16; ir++) {
                    checkbox[ihint16[ir]] = 0;
                    int ik = rand.nextInt(16);
                    ix = ihint16[ik] % imax;
                    iy = ihint16[ik] / imax;
                    ik = rand.nextInt(16);
                    ix1 = ihint16[ik] % imax;
                    iy1 = ihint16[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            // From this level on the positions address a 5x5 board.
            case 17: //신선1
                for (int ir = 0; ir < 9; ir++) {
                    checkbox[ihint17[ir]] = 0;
                    int ik = rand.nextInt(9);
                    ix = ihint17[ik] % imax;
                    iy = ihint17[ik] / imax;
                    ik = rand.nextInt(9);
                    ix1 = ihint17[ik] % imax;
                    iy1 = ihint17[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 18: //신선1
                for (int ir = 0; ir < 12; ir++) {
                    checkbox[ihint18[ir]] = 0;
                    int ik = rand.nextInt(12);
                    ix = ihint18[ik] % imax;
                    iy = ihint18[ik] / imax;
                    ik = rand.nextInt(12);
                    ix1 = ihint18[ik] % imax;
                    iy1 = ihint18[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 19: //신선2
                for (int ir = 0; ir < 16; ir++) {
                    checkbox[ihint19[ir]] = 0;
                    int ik = rand.nextInt(16);
                    ix = ihint19[ik] % imax;
                    iy = ihint19[ik] / imax;
                    ik = rand.nextInt(16);
                    ix1 = ihint19[ik] % imax;
                    iy1 = ihint19[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 20: //신선2
                for (int ir = 0; ir < 16; ir++) {
                    checkbox[ihint20[ir]] = 0;
                    int ik = rand.nextInt(16);
                    ix = ihint20[ik] % imax;
                    iy = ihint20[ik] / imax;
                    ik = rand.nextInt(16);
                    ix1 = ihint20[ik] % imax;
                    iy1 = ihint20[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            case 21: //신선2
                for (int ir = 0; ir < 20; ir++) {
                    checkbox[ihint21[ir]] = 0;
                    int ik = rand.nextInt(20);
                    ix = ihint21[ik] % imax;
                    iy = ihint21[ik] / imax;
                    ik = rand.nextInt(20);
                    ix1 = ihint21[ik] % imax;
                    iy1 = ihint21[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
            // Covers level 22 and any higher value.
            default: //신선3
                for (int ir = 0; ir < 20; ir++) {
                    checkbox[ihint22[ir]] = 0;
                    int ik = rand.nextInt(20);
                    ix = ihint22[ik] % imax;
                    iy = ihint22[ik] / imax;
                    ik = rand.nextInt(20);
                    ix1 = ihint22[ik] % imax;
                    iy1 = ihint22[ik] / imax;
                    int ii = ibox[ix][iy];
                    ibox[ix][iy] = ibox[ix1][iy1];
                    ibox[ix1][iy1] = ii;
                }
                break;
        }
    }

    // ini~maxi(최대 9) 범위의 임의 숫자
    private int SelectDigit(int ini, int maxi) {
        // Clamps ini up to 0 and maxi down to 9, then draws from ini upward: SelectDigit(2, 11)
        // becomes the range 2..9, a bound of 8.
        Random rand;
        int ibound;
        rand = new Random();
        if (ini < 0) ini = 0;
        if (maxi > 9) maxi = 9;
        ibound = maxi - ini + 1;
        // When the range is empty or spans all ten digits, ten values from ini are drawn instead.
        // SelectDigit(-3, 9) gives 0..9, while an empty range such as ini 12 gives 12..21, which
        // the range check in makeDigitTable rejects.
        if (ibound < 1 || ibound > 9) ibound = 10;
        ini += rand.nextInt(ibound);
        return ini;
    }

    /**
     * Returns 0 when the board must be rebuilt and 1 when it is ready; StartGame calls it again
     * until it gets a non-zero result.
     */
    private int makeDigitTable() {
        int ihap;
        // Clears cell states and board values for the size in use before filling.
        for (int ih = 0; ih < imax * imax; ih++) checkbox[ih] = 0;
        for (int col = 0; col < imax; col++)
            for (int rol = 0; rol < imax; rol++) ibox[rol][col] = 0;
        // 대칭 행렬로 가로, 세로 합계가 sum이 되게 채운다
        switch (imax) {
            // Fills row 0 first and mirrors it into column 0, then does the same for row 1 and
            // column 1. Each draw's lower bound leaves the remaining cells at most 9 each, and the
            // last cell of a row is whatever reaches the target. With sum 15, picks of 4, 6 and 3
            // give rows 4 6 5, 6 3 6 and 5 6 4, all totalling 15 both across and down.
            case 3:
                ibox[0][0] = SelectDigit(sum - 18, 9);
                ibox[0][1] = SelectDigit(sum - ibox[0][0] - 9, sum - ibox[0][0]);
                ibox[0][2] = sum - ibox[0][0] - ibox[0][1];

                ibox[1][0] = ibox[0][1];
                ibox[2][0] = ibox[0][2];
                ibox[1][1] = SelectDigit(sum - ibox[0][1] - 9, sum - ibox[0][1]);
                ibox[1][2] = sum - ibox[1][0] - ibox[1][1];
                ibox[2][1] = ibox[1][2];

                ibox[2][2] = sum - ibox[2][0] - ibox[2][1];
                break;
            // Same pattern on 4x4: each lower bound subtracts 9 for every cell still to be filled
            // in that row.
            case 4:
                ibox[0][0] = SelectDigit(sum - 27, 9);
                ibox[0][1] = SelectDigit(sum - ibox[0][0] - 18, sum - ibox[0][0]);
                ibox[0][2] = SelectDigit(sum - ibox[0][0] - ibox[0][1] - 9, sum - ibox[0][0] - ibox[0][1]);
                ibox[0][3] = sum - ibox[0][0] - ibox[0][1] - ibox[0][2];
                ibox[1][0] = ibox[0][1];
                ibox[2][0] = ibox[0][2];
                ibox[3][0] = ibox[0][3];

                ibox[1][1] = SelectDigit(sum - ibox[1][0] - 18, sum - ibox[1][0]);
                ibox[1][2] = SelectDigit(sum - ibox[1][0] - ibox[1][1] - 9, sum - ibox[1][0] - ibox[1][1]);
                ibox[1][3] = sum - ibox[1][0] - ibox[1][1] - ibox[1][2];
                ibox[2][1] = ibox[1][2];
                ibox[3][1] = ibox[1][3];

                ibox[2][2] = SelectDigit(sum - ibox[2][0] - ibox[2][1] - 9, sum - ibox[2][0] - ibox[2][1]);
                ibox[2][3] = sum - ibox[2][0] - ibox[2][1] - ibox[2][2];
                ibox[3][2] = ibox[2][3];

                ibox[3][3] = sum - ibox[3][0] - ibox[3][1] - ibox[3][2];
                break;
            // Same pattern on 5x5, with up to four free cells to leave room for in each row.
            case 5:
                ibox[0][0] = SelectDigit(sum - 36, 9);
                ibox[0][1] = SelectDigit(sum - ibox[0][0] - 27, sum - ibox[0][0]);
                ibox[0][2] = SelectDigit(sum - ibox[0][0] - ibox[0][1] - 18, sum - ibox[0][0] - ibox[0][1]);
                ibox[0][3] = SelectDigit(sum - ibox[0][0] - ibox[0][1] - ibox[0][2] - 9, sum - ibox[0][0] - ibox[0][1] - ibox[0][2]);
                ibox[0][4] = sum - ibox[0][0] - ibox[0][1] - ibox[0][2] - ibox[0][3];
                ibox[1][0] = ibox[0][1];
                ibox[2][0] = ibox[0][2];
                ibox[3][0] = ibox[0][3];
                ibox[4][0] = ibox[0][4];

                ibox[1][1] = SelectDigit(sum - ibox[1][0] - 27, sum - ibox[1][0]);
                ibox[1][2] = SelectDigit(sum - ibox[1][0] - ibox[1][1] - 18, sum - ibox[1][0] - ibox[1][1]);
                ibox[1][3] = SelectDigit(sum - ibox[1][0] - ibox[1][1] - ibox[1][2] - 9, sum - ibox[1][0] - ibox[1][1] - ibox[1][2]);
                ibox[1][4] = sum - ibox[1][0] - ibox[1][1] - ibox[1][2] - ibox[1][3];
                ibox[2][1] = ibox[1][2];
                ibox[3][1] = ibox[1][3];
                ibox[4][1] = ibox[1][4];

                ibox[2][2] = SelectDigit(sum - ibox[2][0] - ibox[2][1] - 18, sum - ibox[2][0] - ibox[2][1]);
                ibox[2][3] = SelectDigit(sum - ibox[2][0] - ibox[2][1] - ibox[2][2] - 9, sum - ibox[2][0] - ibox[2][1] - ibox[2][2]);
                ibox[2][4] = sum - ibox[2][0] - ibox[2][1] - ibox[2][2] - ibox[2][3];
                ibox[3][2] = ibox[2][3];
                ibox[4][2] = ibox[2][4];

                ibox[3][3] = SelectDigit(sum - ibox[3][0] - ibox[3][1] - ibox[3][2] - 9, sum - ibox[3][0] - ibox[3][1] - ibox[3][2]);
                ibox[3][4] = sum - ibox[3][0] - ibox[3][1] - ibox[3][2] - ibox[3][3];
                ibox[4][3] = ibox[3][4];

                ibox[4][4] = sum - ibox[4][0] - ibox[4][1] - ibox[4][2] - ibox[4][3];
                break;
        }
        // Keeps a copy as the answer and rejects the board if any cell fell outside 0..9, which
        // can happen to the cells computed by subtraction; the rejection returns before any hints
        // are made.
        for (int rol = 0; rol < imax; rol++)
            for (int col = 0; col < imax; col++) {
                answerbox[rol][col] = ibox[rol][col];
                if (ibox[rol][col] > 9 || ibox[rol][col] < 0) return 0;
            }
        // Scrambles ibox while answerbox keeps the solution.
        makeHintTable();
        //------------------------------
        // 섞은 결과가 정답과 같으면 다시 만든다
        ihap = 1;
        // On 3x3 and 4x4 a shuffle that left every cell unchanged is rejected; on 5x5 any shuffle
        // is accepted.
        if (imax < 5) {
            ihap = 0;
            L1:
            for (int rol = 0; rol < imax; rol++) {
                for (int col = 0; col < imax; col++) {
                    if (ibox[rol][col] != answerbox[rol][col]) {
                        ihap = 1;
                        break L1;
                    }
                }
            }
        }
        //------------------------------
        return ihap;
    }


    private void StartGame() {
        Random rand;
        rand = new Random();
        timerClock.clearAnimation();
        timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);
        completetag = 0;
//레벨에 따라 판 크기를 정한다
        int matrixGrade = 0;
        // Levels 0..7 play 3x3, 8..16 play 4x4 and 17 upward play 5x5.
        if (ilevel > 7) matrixGrade = 1;
        if (ilevel > 16) matrixGrade = 2;
        switch (matrixGrade) {
            case 1:
                imax = MATRIX + 1;
                // The bonus is added each time a board starts at exactly level 8 (or 17 below),
                // not only on the first visit.
                if (ilevel == 8) iscore += 100;
                sum = rand.nextInt(11) + 17;
                SelectMatrix(imax - MATRIX);
                break;
            case 2:
                imax = MATRIX + 2;
                SelectMatrix(imax - MATRIX);
                if (ilevel == 17) iscore += 200;
                sum = rand.nextInt(16) + 23;
                break;
            default:
                imax = MATRIX;
                sum = rand.nextInt(7) + 13;
                SelectMatrix(imax - MATRIX);
        }
        // Shows the running score and the target for this board.
        score.setText(String.valueOf(iscore).trim());
        explainText.setText(String.valueOf(sum).trim());
        iselect = 0;
        int ihap = makeDigitTable();
        while (ihap == 0) ihap = makeDigitTable();
        Animation.AnimationListener listener;
        // The grid is refreshed again when the fade-in animation ends.
        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
        gridview.setLayoutAnimation(controller);
        gridview.setLayoutAnimationListener(listener);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Music restarts only when sound is on and no track is playing.
        if (bgmTag == 0) bgmPlayer();

    }

    private void bgmPlayer() {
        // A paused or unprepared player counts as not playing, so turning sound back on always
        // releases it and starts a new looping track from the beginning.
        if (!bgmPlayer.isPlaying()) {
            bgmPlayer.release();
            bgmPlayer = MediaPlayer.create(this, R.raw.bgm_60);
            bgmPlayer.setLooping(true);
            bgmPlayer.start();
            bgmOnOff.setSelected(true);
            bgmTag = 0;
        }
    }

    /**
     * Toggles music and saves the choice, keeping bgmTag and the button's selected state in step.
     */
    View.OnClickListener bgmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bgmTag == 1) {
                bgmPlayer();
                bgmOnOff.setSelected(true);
                SettingHelper.setUseSound(true);
                bgmTag = 0;
            } else {
                bgmPlayer.pause();
                bgmOnOff.setSelected(false);
                SettingHelper.setUseSound(false);
                bgmTag = 1;
            }
        }
    };

    // 타이머 표시
    public void runprogress(long millisUntilFinished) {

        // Formats as minutes and seconds in UTC so the remaining time is shown without a local
        // offset: 45000 ms reads 00:45.
        if (millisUntilFinished < timeProgress) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            timerTime.setText(format.format(millisUntilFinished));
            // One count per tick; solves, passes, the clock toggle and restarts reset it to 0.
            progress++;
            // At 41 ticks about 20 seconds remain and the clock starts shaking; at 51 ticks, about
            // 10 seconds, it switches to the last warning.
            if (progress == 41) {
                timerClock.setBackgroundResource(R.drawable.img_tt_timer_20);
                Animation animation;
                animation = AnimationUtils.loadAnimation(this, R.anim.clock_shake_20);
                timerClock.startAnimation(animation);

            } else if (progress == 51) {
                timerClock.clearAnimation();
                timerClock.setBackgroundResource(R.drawable.img_tt_timer_10);
                Animation animation;
                animation = AnimationUtils.loadAnimation(this, R.anim.clock_shake_10);
                timerClock.startAnimation(animation);
            }
        }
    }

    //광고 적용 타이머 보여주기
    private void checkRewardAd() {
        // After one paid continue, or when no rewarded ad is loaded, the round ends at once;
        // otherwise the ad offer is shown.
        if (continueGame) {
            displayPop();
        } else {
            if (rewardedInterstitialAd == null) {
                displayPop();
            } else {
                rewardDisplay();
            }
        }
    }

    // 점수 입력창
    private void displayPop() {
        // Stops the music, saves best grade and level, merges this score into the stored score
        // list, stops the clock and opens the ranking screen.
        if (bgmPlayer != null) bgmPlayer.stop();
        String sendName = SettingHelper.getNickName();
        int monthBest = SettingHelper.getMonthBestScore();

        StringBuilder sbscore = new StringBuilder();
        // The best grade and saved level only ever go up.
        if (ilevel > best_grade) {
            best_grade = ilevel;
            SettingHelper.setGradeLevel(best_grade);
        }
        //-----------수준 지정 시작
        if (ilevel > iorglevel) {
            iorglevel = ilevel;
            SettingHelper.setDigitLevel(best_grade);
        }
        //-----------수준 지정 종료
        if (iscore > monthBest) SettingHelper.setHighScore(true);
        SettingHelper.setMyCurrentPoint(iscore);
        String totalScore = SettingHelper.getTotalScore();
        //--------------------------------------------------
        if (gametime != null) gametime.cancel();
        // The returned table holds five entries of two fields each. They are joined with "--"
        // between every field and no trailing separator, and the result is stored as the new score
        // list.
        String[][] strpointer = Jmiroutility.getScore(totalScore, sendName, iscore);
        for (int i = 0; i < 4; i++) {
            sbscore.append(strpointer[i][0]).append("--");
            sbscore.append(strpointer[i][1]).append("--");
        }
        sbscore.append(strpointer[4][0]).append("--");
        sbscore.append(strpointer[4][1]);
        totalScore = sbscore.toString();
        SettingHelper.setTotalScore(totalScore);
        // Stores 0 as the result code so that the launcher's handler treats the ranking screen's
        // answer as restart or leave.
        SettingHelper.setGameSort(1);
        SettingHelper.setActivityResult(0);

        Intent intent = new Intent(this, Ranking_Activity.class);
        resultLauncher.launch(intent);

    }

    private void showExitDialog() {
        try {
            // Stores 1 so that an OK result from the exit screen takes the leave branch in the
            // launcher's handler.
            SettingHelper.setActivityResult(1);
            Intent intent = new Intent(this, Exit_Activity.class);
            resultLauncher.launch(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartGame() {
        // Runs only when the ranking result has just set isGameStart, and clears it at the end.
        if (!isGameStart) { //false
            return;
        }
        if (bgmTag == 0) {
            bgmPlayer.stop();
            bgmPlayer.start();
            bgmOnOff.setSelected(true);
        }
        // A new round begins with score, solved count and tick count back at 0; itry is not reset.
        iscore = 0;
        score.setText(String.valueOf(0).trim());
        inumber = 0;
        progress = 0;
        SelectMatrix(imax - MATRIX);
        adapter.notifyDataSetChanged();
        // A fresh timer replaces the old one, and the starting level is chosen as in onCreate.
        gametime = null;
        setTimer();
        if (startvalue == 1) {
            ilevel = iorglevel;
        } else {
            ilevel = 0;
        }
        setWordLevelImage();
        gametime.start();
        StartGame();
        isGameStart = false;
    }

    @Override
    public void onBackPressed() {
        // Before two boards are solved the back button leaves directly; after that it asks through
        // the exit screen.
        if (itry < 2) backMainActivity();
        else showExitDialog();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and consumed without calling super, using the same
        // two-board rule.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (itry < 2) backMainActivity();
            else showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backMainActivity() {
        // 1024 and RESULT_OK are left for the screen that started this one; nothing in this class
        // reads 1024.
        SettingHelper.setActivityResult(1024);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Draws the board straight from ibox and checkbox; it holds no data of its own, so
     * notifyDataSetChanged after any change to those arrays is what updates the screen.
     */
    private class BoxAdapter extends BaseAdapter {
        private final Context mContext;

        BoxAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One cell per position of the imax x imax board.
            return imax * imax;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used, because getView reads the board arrays by position.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int idata;
            GridImageView gridImg;
            // Same position-to-coordinate mapping as the click handler, so a tap and the image it
            // hits refer to the same ibox cell.
            int ix = position % imax; //ix: x축 을 의미
            int iy = position / imax; //iy: y축을 의미
            idata = ibox[ix][iy];
            // Recycled cells are reused; new ones fill their grid slot and stretch the image to
            // fit.
            if (convertView == null) {
                gridImg = new GridImageView(mContext);
                gridImg.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                gridImg.setScaleType(ImageView.ScaleType.FIT_XY);
                gridImg.setPadding(0, 0, 0, 0);
            } else gridImg = (GridImageView) convertView;
            //---------------------------------------------------------------------
            if (idata > 9 || idata < 0) {
                checkbox[position] = 4;
            }
            //---------------------------------------------------------------------
            switch (checkbox[position]) {
                case 0: //일반
                    gridImg.setImageResource(g_digit0[idata]);
                    break;
                case 1: //선택
                    gridImg.setImageResource(g_digit1[idata]);
                    break;
                case 2: //문제
                    gridImg.setImageResource(g_digit2[idata]);
                    break;
                case 3: //정답
                    gridImg.setImageResource(g_digit3[idata]);
                    break;

                case 4: //범위 밖 숫자
                default:
                    gridImg.setImageResource(R.drawable.puzzlecellback);
                    break;

            }
            return gridImg;
        }
    }


    @Override
    protected void onResume() {
        // The banner is resumed before the activity resumes.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Releases the banner, stops the music and cancels the clock so that no tick or finish
        // callback reaches the destroyed views.
        if (adView != null) {
            adView.destroy();
        }
        bgmPlayer.stop();
        bgmPlayer = null;
        if (gametime != null) {
            gametime.cancel();
            gametime = null;
        }
        adapter = null;
        System.gc();
        super.onDestroy();
    }

    private void checkDisplayMatrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // On screens at most 800 px tall, the target text is shrunk to 20 dp converted to pixels.
        if (metrics.heightPixels <= 800) {
            explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Jmiroutility.dpToPx(this, 20));
        }

    }

    //처음 플레이할 때 게임 안내 표시
    private void displayHelp() {
        // The help message is shown only while no grade has been reached yet.
        if (best_grade > 0) return;
        Jmiroutility.jmiroToast(getString(R.string.digit_msg), Toast.LENGTH_LONG).show();
    }

    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // When called from onCreate the container may not be laid out yet, and its width of 0
        // falls back to the screen width; 1080 px at density 2.625 gives a 411 dp banner.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void callAdMob() {
        // 광고 프레임레이아웃
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner replaces anything already in the container, and it is sized before loading
        // because an ad view needs its size set first.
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


//---------

    private void fullAd() {
        // The loaded interstitial is kept until shown. It is dropped on dismissal or on a failed
        // show so that it is not shown twice; fullAd runs only from onCreate, so no replacement is
        // loaded afterwards.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.admob_page_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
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
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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

//-----리워드instestial 광고---

    private void fullRewardAd() {
        // Initialize the Google Mobile Ads SDK, then load the rewarded ad.
        MobileAds.initialize(this, initializationStatus -> {
            // The rewarded ad is requested once SDK initialisation completes.
            loadRewardedInterstitialAd();
        });
    }

    //-------보상형 광고 안내 화면----------------------
    private void rewardDisplay() {

        ImageView ad_exit;

        // Shows the ad overlay with a pulsing heart and starts a five-second countdown to the ad.
        // Both close buttons cancel the countdown, drop the ad, hide the overlay and end the round
        // through displayPop.
        ad_exit =findViewById(R.id.ad_exit_btn);
        TextView ad_heart;
        ad_heart =findViewById(R.id.ad_heart);
        adLayout.setVisibility(View.VISIBLE);
        adcancel.setVisibility(View.VISIBLE);
        ad_heart.startAnimation(AnimationUtils.loadAnimation(JmiroContextHolder.getContext(),R.anim.size_ani));

        ad_exit.setOnClickListener(view ->  {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd = null;
            }
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);
            displayPop();
        });
        adcancel.setOnClickListener(view-> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd = null;
            }
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);
            displayPop();
        });
        // 광고 카운터
        createTimer();
    }
    private void createTimer() {
//      카운터 방식 처리
        TextView textView;
        textView =findViewById(R.id.timer);
        // Ticks every 50 ms so that the shown second changes promptly; when the count finishes,
        // the ad plays.
        countDownTimer = new CountDownTimer(COUNTER_TIME * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 3420 ms shows 4, and 950 ms shows 1.
                timeRemaining = ((millisUntilFinished / 1000) + 1);
                textView.setText(String.format(getString(R.string.video_starting_in_text), timeRemaining));
            }
            @Override
            public void onFinish() {
                showRewardedVideo();
            }
        }.start();
    }

    // 리워드 광고 로드
    private void loadRewardedInterstitialAd() {
        // Loads only when no ad is held; the result arrives later through the callback.
        if (rewardedInterstitialAd == null) {
            isLoadingAds = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(this, getResources().getString(R.string.admob_reward_id1), adRequest, new RewardedInterstitialAdLoadCallback() {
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

    private void showRewardedVideo() {
        // Nothing plays if the ad was dropped or never loaded, and the overlay stays as it is.
        if (rewardedInterstitialAd == null) {
            return;
        }
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show drops the ad and requests a new one.
                rewardedInterstitialAd = null;              // Called when fullscreen content failed to show.
                //광고 다시 체크해서 재활용
                loadRewardedInterstitialAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {              // Called when fullscreen content is dismissed.
                // The ad is used once. Closing it without the reward having set continueGame hides
                // the overlay and ends the round.
                rewardedInterstitialAd = null;
                if (!continueGame) {
                    adLayout.setVisibility(View.GONE);
                    adcancel.setVisibility(View.GONE);
                    //게임 다시 팝업 수행
                    displayPop();
                }
            }
        });

        // Earning the reward hides the overlay, resets the tick count and starts a fresh 61-second
        // clock on the same board. continueGame is set, so the next timeout ends the round.
        rewardedInterstitialAd.show(this, rewardItem -> {
            // Handle the reward.
            adLayout.setVisibility(View.GONE);
            adcancel.setVisibility(View.GONE);
                    Jmiroutility.jmiroToast(getString(R.string.getheart), Toast.LENGTH_LONG).show();
            progress = 0;
            continueGame = true;
            gametime = null;
            setTimer();
            gametime.start();
            timerClock.clearAnimation();
            timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);

            isGameStart = false;

        });
    }

}
