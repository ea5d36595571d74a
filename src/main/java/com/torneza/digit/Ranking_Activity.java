/*
 * Dimmed result dialog shown after a game. It displays the current score and the five-entry
 * ranking table stored in SettingHelper. For game sort 1, a score above the stored last point that
 * is also a new month best is submitted to the server, and the last point is then refreshed from
 * the server's reply. The exit and restart buttons return RESULT_CANCELED and RESULT_OK to the
 * caller.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.utility.GetServerGradeData;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.JsonApiTask;
import com.torneza.utility.SettingHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ranking_Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutParams param = new LayoutParams();
		// Replaces the window attributes with fresh ones that dim what is behind the dialog to
		// half.
		param.flags = LayoutParams.FLAG_DIM_BEHIND;
		param.dimAmount = 0.5f;
		getWindow().setAttributes(param);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_activity_test);
		
		TextView tvScore;
		ImageButton ibExit;
		ImageButton ibReStart;
		
		tvScore = findViewById(R.id.tv_game_score);
		ibExit = findViewById(R.id.ib_finish);
		ibReStart = findViewById(R.id.ib_restart);
		String strRank;
		
		int nSort = SettingHelper.getGameSort();
		int nScore = SettingHelper.getMyCurrentPoint();
		
		tvScore.setText(String.valueOf(nScore));
		
		// Sort 0 shows the IQ table; any other sort shows the total table.
		if(nSort == 0) strRank = SettingHelper.getIQTotalScore(); 
		else strRank = SettingHelper.getTotalScore();
		// The stored table alternates names and scores, as "a--10--b--8--...". The loop below
		// reads pairs at i*2 and i*2+1, so it needs at least 10 parts; for i=2 it reads parts 4
		// and 5.
		String[] asTemp = strRank.split("--");
		
		RelativeLayout[] lRank = new RelativeLayout[5];
		TextView[] tvRankName = new TextView[5];
		TextView[] tvRankScore = new TextView[5];
	
		for(int i=0; i<5; i++){
			String layout = "rl_ranking_" + i;
			String rank_name = "tv_ranking_name_" + i;
			String rank_score = "tv_ranking_score_" + i;
			
			// Views are looked up by name, so the layout must define rl_ranking_0..4 and the
			// matching name and score text views.
			int layoutId = getResources().getIdentifier(layout,"id",getPackageName());
			int rankNameId = getResources().getIdentifier(rank_name,"id",getPackageName());
			int rankScoreId = getResources().getIdentifier(rank_score,"id",getPackageName());
			
			lRank[i] = findViewById(layoutId);
			lRank[i].setVisibility(View.VISIBLE);
			
			tvRankName[i] = findViewById(rankNameId);
			tvRankScore[i] = findViewById(rankScoreId);
			
			tvRankName[i].setText(asTemp[i*2]);
			tvRankScore[i].setText(asTemp[i*2+1]);
		}

		//점수가 서버의 마지막 점수보다 높은 경우에만 기록저장을 진행한다.
		if(nSort == 1 && !checkMarino() && nScore > SettingHelper.getLastPoint()){
			// Submits only when the score also beats this month's stored best, which
			// checkUserBestPoint updates as it checks.
			if(checkUserBestPoint(nScore)){
				checkRanking(String.valueOf(nScore).trim());
				getRanking();
			}
			if(nScore > SettingHelper.getMonthBestScore()) SettingHelper.setMonthBestScore(nScore);
		}
		
		ibExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
		
		ibReStart.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				setResult(RESULT_OK, new Intent());
				finish();				
			}
		});
	}
	
	
	//점수가 높은가를 검사하고 높으면 월최고점수를 갱신한다.
	private boolean checkUserBestPoint(int gScore)
	{
		// A score equal to the month best does not count as higher.
		int nMonthBest = SettingHelper.getMonthBestScore();
		if(gScore > nMonthBest) {
			SettingHelper.setMonthBestScore(gScore);
			return true;
		}
		return false;
	}
	
	//닉네임이 마리노인가를 검사한다.
	public boolean checkMarino(){
		// Returns true, and shows a toast asking for a new nickname, when the lowercased nickname
		// equals "marino"; that blocks the submission.
		boolean resultcode = true;
		
		String tempName = SettingHelper.getNickName();
		tempName = tempName.toLowerCase();
		if("marino".equals(tempName)) Jmiroutility.jmiroToast(getString(R.string.changenickname),Toast.LENGTH_LONG).show();
		else{
			resultcode = false;
		}
		return resultcode;
	}
	
	
	public void checkRanking(String gameRecord){//서버에 기록저장하기
		if(!Jmiroutility.checkNetwork()) return;
		// Same id scheme as the ranking queries: nickname followed by the name number.
		String gradeid = SettingHelper.getNickName() + String.valueOf(SettingHelper.getNamePassword()).trim();
		
		// The record is sent through the GetServerGradeData constructor; the instance is not kept.
		new GetServerGradeData(gradeid,"1",gameRecord,1);

		Jmiroutility.jmiroToast(getString(R.string.joinrecord),Toast.LENGTH_LONG).show();
	}
	
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	
	private void getRanking() {
		if (!Jmiroutility.checkNetwork()) return;

		String str = "";//문장
		// The nickname is trimmed before the name number is appended.
		String gradeid = SettingHelper.getNickName().trim() + String.valueOf(SettingHelper.getNamePassword()).trim();
		try {
			str += "n=" + URLEncoder.encode(gradeid,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return; 
		}
		
		str += "&g=" + "10";
		str += "&t=" + "1";
		
		try {
			new JsonApiTask(cbResponse2).execute("http://ranking.example/api/v2/q-00r", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the count of the final entry as the new last point, and only when the array has at
	 * least two entries. For 3 entries, index 2 is used; a single entry leaves the last point
	 * unchanged.
	 */
	JsonApiTask.CallBack cbResponse2 = jsonString -> {

		try {
			if(jsonString == null) {
				Toast.makeText(getApplicationContext(),	"Network error!",Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject jObject = new JSONObject(jsonString);
			String strJson = jObject.getString("result");
			
			if(strJson.compareToIgnoreCase("ERROR")==0){
				System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + jsonString);
				return;
			}

			JSONArray responseArray = new JSONArray(strJson);
			String strTmp;
			for(int i=0; i<responseArray.length(); i++){
				JSONObject jdata = responseArray.getJSONObject(i);
				strTmp = jdata.getString("count");
				if(i != 0 && i==(responseArray.length()-1)){
					SettingHelper.setLastPoint(Integer.parseInt(strTmp));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
}
