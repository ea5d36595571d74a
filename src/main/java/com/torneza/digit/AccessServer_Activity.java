/*
 * Shows a dimmed popup with a banner ad and three ranking tabs that fill one shared ListView. The
 * tabs parse '--' separated strings: the saved total score, the current month ranking held in
 * thisMonth, and the saved monthly totals in strMonthBest. On creation it starts a download of the
 * monthly total file, which replaces strMonthBest and its stored copy when the file arrives. It
 * also posts a nickname request whose JSON reply fills the list and builds thisMonth. Each display
 * pass calls initList, which replaces the list, adapter and backing array, so tabs never share
 * rows.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torneza.constant.JmiroConstants;
import com.torneza.utility.HttpClientTask;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.JsonApiTask;
import com.torneza.utility.SettingHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessServer_Activity extends Activity {
    /**
     * Read once when the activity is constructed, so a later change to the stored total is not
     * seen by this instance.
     */
    private final String strMyScore = SettingHelper.getTotalScore();
    /**
     * Replaced by the downloaded monthly total. It is set to "0" when a row's score fails to parse
     * in getView.
     */
    private String strMonthBest = SettingHelper.getTotalMonthScore();
    /**
     * Holds the four-character "null" until the JSON reply arrives. displayRanking only asks the
     * server while this is 10 characters or shorter, and tab 1 only lists it once it is longer
     * than 10.
     */
    private String thisMonth = "null";
    /**
     * getView indexes this with ranks 0 through 8.
     */
    private final int[] rankimage = { R.drawable.img_popup_rank_icn01, R.drawable.img_popup_rank_icn02,
            R.drawable.img_popup_rank_icn03, R.drawable.img_popup_rank_icn04, R.drawable.img_popup_rank_icn05,
            R.drawable.img_popup_rank_icn06, R.drawable.img_popup_rank_icn07, R.drawable.img_popup_rank_icn08,
            R.drawable.img_popup_rank_icn09, R.drawable.img_popup_rank_icn10 };

    private Button ranking1Btn, ranking2Btn, ranking3Btn;
    private ListView mList;
    /**
     * Backing list for mAdapter. initList swaps in a new one, so always use the field after
     * initList rather than a reference saved earlier.
     */
    private ArrayList<DisPlayData> mTalk;
    private ListAdapter mAdapter;

    // 배너 광고
    private AdView adView;
    private FrameLayout adContainerView;

    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature and the window flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must come before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window attributes and dims what lies behind at half
        // strength.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessserver_activity);
        // callAdMob looks up the ad container, so it has to run after setContentView.
        callAdMob();

        ranking1Btn = findViewById(R.id.bt_ranking1);
        ranking1Btn.setOnClickListener(rankingOnClickListener);
        ranking2Btn = findViewById(R.id.bt_ranking2);
        ranking2Btn.setOnClickListener(rankingOnClickListener);
        ranking3Btn = findViewById(R.id.bt_ranking3);
        ranking3Btn.setOnClickListener(rankingOnClickListener);
        ranking2Btn.setSelected(true); // 처음에 새로운 이달기록

        // 결과창 종료를 위한 버튼
        final ImageButton ib_ok = findViewById(R.id.ib_ok);
        // Both requests only start here, and their callbacks arrive later. Until the JSON reply
        // comes in, the list has no rows.
        getLastMonthScore();
        displayRanking();
        ib_ok.setOnClickListener(v -> finish());
    }

    /**
     * tabNum picks the layout of rawString, whose fields are separated by "--". Each call rebuilds
     * the list through initList, so a string that can't be read leaves it empty.
     */
    private void displayMonthRanking(int tabNum, String rawString) {
        // split drops trailing empty fields. An empty string or "null" gives a single element,
        // which yields no rows in tabs 0 and 2.
        String[] dataString = rawString.split("--");
        initList();
        switch (tabNum) {
            case 0:
                try {
                    // Name then score pairs. For "A--10--B--20", nLength is 2, giving rows
                    // (0,A,10) and (1,B,20). An odd trailing field is ignored.
                    int nLength = dataString.length / 2;
                    for (int i = 0; i < nLength; i++) {
                        mTalk.add(new DisPlayData(i, dataString[i * 2], dataString[i * 2 + 1], ""));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Reads up to 50 name and score pairs and shows only scores above 300.
                    if (rawString.length() > 10) {
                        // The second condition stops the loop before a trailing name that has no
                        // score. A non-numeric score throws, and the catch ends the loop.
                        for (int i = 0; i < JmiroConstants.CommonFlag.RANKING_NUMBER && i * 2 + 1 < dataString.length; i++) {
                            if (Integer.parseInt(dataString[i * 2 + 1]) > 300) {
                                // Rows keep the pair index i as their number even when earlier
                                // pairs are filtered out, so the shown ranks can skip values.
                                mTalk.add(new DisPlayData(i, dataString[i * 2], dataString[i * 2 + 1], ""));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Month, name, score triples. The minus one drops the last full triple:
                    // "M1--A--10--M2--B--20" has 6 fields, 6/3-1 is 1, so only the M1 row is
                    // shown.
                    int nLength = (dataString.length / 3) - 1;
                    for (int i = 0; i < nLength; i++) {
                        int iIndex = i * 3;
                        // Adding 200 makes getView show the month text instead of a rank icon or
                        // number.
                        mTalk.add(new DisPlayData(i + 200, dataString[iIndex + 1],
                                dataString[iIndex + 2], dataString[iIndex]));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    View.OnClickListener rankingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three selections are cleared first, so exactly one tab ends up selected. The
            // list is then redrawn from that tab's string.
            ranking1Btn.setSelected(false);
            ranking2Btn.setSelected(false);
            ranking3Btn.setSelected(false);
            switch (v.getId()) {
                case R.id.bt_ranking1:
                    ranking1Btn.setSelected(true);
                    displayMonthRanking(0, strMyScore);
                    break;
                case R.id.bt_ranking2:
                    ranking2Btn.setSelected(true);
                    displayMonthRanking(1, thisMonth);
                    break;
                case R.id.bt_ranking3:
                    ranking3Btn.setSelected(true);
                    displayMonthRanking(2, strMonthBest);
                    break;
            }
        }
    };

    HttpClientTask.CallBack monthTotalResponse = new HttpClientTask.CallBack() {

        @Override
        public void onResponse(String strMonthScore) {
            // A null body leaves strMonthBest and the stored copy unchanged. Tab 3 only shows a
            // new value when it is tapped again.
            if (strMonthScore != null) {
                strMonthBest = strMonthScore;

                SettingHelper.setTotalMonthScore(strMonthScore);

            }
        }
    };

    // JSON 객체를 이용한 서버 Ranking 정보 정리
    JsonApiTask.CallBack cbResponse2 = new JsonApiTask.CallBack() {

        @Override
        public void onResponse(String jsonString) {

            String name = "";
            String count = "";
            // initList runs before the null check, so a failed request still leaves an empty list.
            initList();
            JSONObject root;
            try {
                // 서버에서 아무런 출력이 없을 경우
                if (jsonString == null) {
                    Toast.makeText(getApplicationContext(), "Network error!", Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuilder sbScoreTemp = new StringBuilder();
                root = new JSONObject(jsonString);
                // result is either the word ERROR or a JSON array carried as a string, which is
                // parsed a second time below.
                String jsonData = root.getString("result");
                if (jsonData.compareToIgnoreCase("ERROR") == 0) {
                    // 에러가 내재되어 있는 경우 전체 출력 라인
                    System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + jsonString);
                } else {
                    JSONArray jsonArray = new JSONArray(jsonData);


                    int nLength = jsonArray.length();
                    // With 10 entries, nLength becomes 9, so the last entry is never read. With 60
                    // entries, all 60 are read.
                    if (nLength < JmiroConstants.CommonFlag.RANKING_NUMBER) {
                        nLength = jsonArray.length() - 1;
                    }

                    for (int i = 0; i < nLength; i++) {
                        JSONObject insideObject = jsonArray.getJSONObject(i);
                        name = insideObject.getString("name");
                        name = URLDecoder.decode(name, "UTF-8");
                        // Names longer than five characters lose their last five, so "abcdefg"
                        // becomes "ab". Names of five or fewer are kept whole.
                        if (name.length() > 5) {
                            name = name.substring(0, name.length() - 5);
                        }
                        count = insideObject.getString("count");
                        // Only scores above 1000 become rows here. Every entry that is read still
                        // goes into thisMonth, which tab 1 later filters at above 300.
                        if (Integer.parseInt(count) > 1000) {
                            mTalk.add(new DisPlayData(i, name, count, ""));
                        }
                        // Separators go only between entries, so thisMonth has no trailing '--'
                        // and splits back into clean pairs.
                        if (i < nLength - 1) {
                            sbScoreTemp.append(name).append("--").append(count).append("--");
                        } else {
                            sbScoreTemp.append(name).append("--").append(count);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // thisMonth is set only when the whole array parses. On a JSON error it keeps
                    // its old value.
                    thisMonth = sbScoreTemp.toString();


                }

            } catch (JSONException | UnsupportedEncodingException e) {

                e.printStackTrace();
            }

        }
    };

    private void getLastMonthScore() {

        // 인터넷이 가능한지 검사하는 부분
        if (!Jmiroutility.checkNetwork()) { /* Nothing */
        } else {
            try {
                String uri;
                uri = JmiroConstants.SERVER_PAGE + "/ScoreData/total1234ranking.txt";
                // The download runs in the background, and its body goes to monthTotalResponse.
                new HttpClientTask(monthTotalResponse).execute(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        // adView is set in callAdMob during onCreate. The null checks cover a lifecycle call made
        // before that point.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Replaces the list, adapter and backing array with new ones bound to the same ListView, so
     * each call starts with zero rows.
     */
    private void initList() {
        if (mList != null) {
            mList.clearChoices();
            mList = null;
        }
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter = null;

        }

        if (mTalk != null) {
            mTalk.clear();
            mTalk = null;
        }

        mList = findViewById(R.id.lv_word);


        mTalk = new ArrayList<>();

        // The adapter holds mTalk itself, so rows added to mTalk appear once notifyDataSetChanged
        // is called.
        mAdapter = new ListAdapter(getApplicationContext(), R.layout.ranking_list, mTalk);
        mList.setAdapter(mAdapter);
    }

    private void displayRanking() {


        String nickNameString = SettingHelper.getNickName();
        // 출력하기 위한 이름을 어댑터에 전달한다.
        if (thisMonth.length() > 10) { /* Nothing */
        } else {
            // 인터넷이 가능한지 검사하는 부분
            if (!Jmiroutility.checkNetwork()) {
                Jmiroutility.jmiroToast(getResources().getString(R.string.internet_off), Toast.LENGTH_SHORT).show();
                return;
            }

            String params = null;
            final String url = "http://ranking-server.example/api/v2/q-00r";
            try {
                // The nickname is URL-encoded as n, and g and t are sent with the fixed values 10
                // and 1.
                params = "n=" + URLEncoder.encode(nickNameString, "UTF-8") + "&g=" + "10" + "&t=" + "1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, no request is made and the list stays as it was.
                return;
            }

            try {
                new JsonApiTask(cbResponse2).execute(url, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One list row. number is the rank index, or 200 plus the index for month rows, and getView
     * uses it to choose the label.
     */
    private static class DisPlayData {
        private final int inumber;
        private final String pname;
        private final String pscore;
        private final String pmonth;

        private DisPlayData(int number, String name, String score, String monthname) {
            super();

            inumber = number;
            pname = name;
            pscore = score;
            pmonth = monthname;
        }

        private int getNumber() {
            return inumber;
        }

        private String getPname() {
            return pname;
        }

        private String getPscore() {
            return pscore;
        }

        private String getPMonth() {
            return pmonth;
        }
    }

    /**
     * Reads rows straight from the list passed at construction, which is the activity's mTalk at
     * that moment.
     */
    private class ListAdapter extends ArrayAdapter<DisPlayData> {
        private final ArrayList<DisPlayData> mTalk;
        private final int mLayoutResource;
        private final LayoutInflater mInflater;


        private ListAdapter(Context context, int layoutResource, ArrayList<DisPlayData> talk) {
            super(context, layoutResource, talk);
            mLayoutResource = layoutResource;
            mTalk = talk;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mTalk.size();
        }

        @Override
        public int getPosition(DisPlayData item) {
            // DisPlayData does not override equals, so this only finds the very same object.
            return mTalk.lastIndexOf(item);
        }

        @Override
        public DisPlayData getItem(int position) {
            return mTalk.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Views are recycled. Every label is hidden again below, so a reused row never keeps a
            // previous row's icon or month.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayoutResource, null);
            }

            final DisPlayData mData = getItem(position);


            if (mData != null) {

                final Button extraImage = convertView.findViewById(R.id.extraimage);
                final ImageView comImage = convertView.findViewById(R.id.comimage);
                final TextView weekName = convertView.findViewById(R.id.week_item);
                final TextView nameMy = convertView.findViewById(R.id.name_item);
                final TextView score = convertView.findViewById(R.id.score_item);

                extraImage.setVisibility(View.INVISIBLE);
                comImage.setVisibility(View.INVISIBLE);
                weekName.setVisibility(View.INVISIBLE);

                int rank = mData.getNumber();
                // Numbers 0 to 8 get the matching icon. Numbers 9 to 199 show the number plus one
                // as text, so 9 shows "10". Numbers 200 and above show the month text.
                if (rank < 200) {
                    if (rank < 9) {
                        comImage.setVisibility(View.VISIBLE);
                        comImage.setBackgroundResource(rankimage[rank]);
                    } else {
                        extraImage.setVisibility(View.VISIBLE);
                        rank++;
                        extraImage.setText(String.valueOf(rank));
                    }
                } else {
                    weekName.setVisibility(View.VISIBLE);
                    weekName.setText(mData.getPMonth());
                }

                nameMy.setText(mData.getPname());
                DecimalFormat plainFormat = new DecimalFormat("###,###");

                try {
                    // The score is parsed as an int and formatted with thousands grouping, so
                    // "12345" shows as "12,345".
                    long myscore = Integer.parseInt(mData.getPscore());
                    plainFormat.format(myscore);
                    score.setText(plainFormat.format(myscore));

                } catch (Exception e) {
                    // A score that is not a number blanks the cell and resets both strMonthBest
                    // and the stored monthly total to "0".
                    score.setText("");
                    strMonthBest = "0";

                    SettingHelper.setTotalMonthScore("0");

                    e.printStackTrace();
                }

            }

            return convertView;
        }

    }

    // 배너 광고 부분 시작 부분
    private void callAdMob() {

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);      // Create an ad.

        final Bundle extras = new Bundle();

        extras.putString("max_ad_content_rating", "T");
        // Set the ad unit ID for the adaptive banner.
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));

        // The container is emptied first so that only this banner sits in it.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Set the adaptive ad size.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create an AdRequest for the adaptive banner ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load the adaptive banner ad.
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        // The container has no width before layout, and this runs from onCreate, so the full
        // screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp: 1080 px at density 3.0 gives a width of 360.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
