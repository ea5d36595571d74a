/*
 * Splash screen that drops the logo in with an animation, makes sure the bundled word and image
 * data exist under the app's files directory, and then opens the start screen. On creation it
 * sends up to two ranking queries, and their JSON replies update the rank, month and last-point
 * values kept in SettingHelper. When the animation ends, checkWordFile decides whether a copy is
 * needed. If so, AsyncProcess shows the progress dialog and opens the start screen when the copy
 * completes; otherwise the animation end opens it directly. A recopy is triggered when the version
 * read from the assets differs from the data version stored in SettingHelper.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.torneza.digit.guideview.CircleProgressDialog;
import com.torneza.utility.AsyncThreadTask;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.JsonApiTask;
import com.torneza.utility.SettingHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	private ImageView mIvJmiro;
	private CountDownTimer introtime = null;
	/**
	 * Shown while data is copied. onAnimationEnd reads its isShowing state to decide who opens the
	 * start screen, so it must exist before the animation starts.
	 */
	private CircleProgressDialog copyDialog = null;
	
	/**
	 * Logo backgrounds; onCreate uses entry 0.
	 */
	private final int back_img[] = { R.drawable.img_jmiro_logo_spring,R.drawable.img_jmiro_logo_summer,R.drawable.img_jmiro_logo_fall,
			   R.drawable.img_jmiro_logo_summer };

	/**
	 * Registered in onCreate, before any launch can happen from the animation end or the copy
	 * task. A RESULT_OK from the start screen finishes this activity.
	 */
	private ActivityResultLauncher<Intent> resultLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so it applies before the window and views
		// are created.
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_activity);

		// Initialize the Google Mobile Ads SDK
		MobileAds.initialize(this, initializationStatus -> {});

		// Created before startJmiroTranslateAnimation, because the animation's end callback
		// dereferences it.
		copyDialog = new CircleProgressDialog(this);
		mIvJmiro = findViewById(R.id.iv_main_jmiro);
		
		// Both requests answer asynchronously through cbRanking and cbResponse2; each does nothing
		// without a network.
		getPersonRank();//자기의 랭킹을 얻는다.
		clearWeekData();

		mIvJmiro.setBackgroundResource(back_img[0]);
		startJmiroTranslateAnimation();


		//StartActivity의 결과를 처리한다.
		resultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {

						if (result.getResultCode() == Activity.RESULT_OK){
							finish();
						}
					}
				});

	}
	
	protected void onDestroy() {
		System.gc();
		// The dialog is dismissed only while it is still showing.
		if(copyDialog != null && copyDialog.isShowing()) {
			copyDialog.dismiss();
			copyDialog = null;
		}
		if(introtime != null) {
			introtime = null;
		}
		finish();
		super.onDestroy();
	}
	
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	//애니메체 생성
	private void startJmiroTranslateAnimation() {
		// Vertical move from -2.0 of the view's own height to 0: the logo starts two heights above
		// its place and drops in.
		TranslateAnimation transanima = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -2.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		transanima.setFillAfter(true);
        transanima.setDuration(2333);
        // Overshoot makes the logo pass its final spot and spring back.
        transanima.setInterpolator(this, android.R.anim.overshoot_interpolator);
		transanima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				mIvJmiro.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {}
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// If checkWordFile starts a copy, the check below skips the launch only when the
				// dialog is already showing at that point.
				checkWordFile();
				// While the data are being copied, the end of the copy opens the start screen.
				if (copyDialog.isShowing()) return;

				Intent intent = new Intent(MainActivity.this, StartActivity.class);
				resultLauncher.launch(intent);

				MainActivity.this.finish();
			}
		});
		mIvJmiro.startAnimation(transanima);
	}

	//단어 파일을 복사한다.
	private void checkWordFile() {

		Context context = getApplicationContext();
		String strDirPath = context.getFilesDir().getPath();
		String strDirPathData = strDirPath+"/plus";
		String strDirPathImage = strDirPath+"/image";

		File file = new File(strDirPathData);
		File imgfile = new File(strDirPathImage);

		// Counts the folders ready: 1 once the plus folder exists, 2 once the image folder does
		// too. The copy starts only at 2.
		int nLength = 0;
		// A missing plus folder is treated as a first run: the folders are created and everything
		// is copied.
		if (!file.exists()) {
			if(file.exists() || file.mkdirs()) nLength = 1;
			if(nLength == 1 && (imgfile.exists() || imgfile.mkdirs())) nLength++;
			if (nLength>1) AsyncProcess();
		} else {
			File copyfile = new File(context.getFilesDir().getPath() + "/plus/version.dat");
			// Stays 0 if the local version file is missing or the read fails. Any stored data
			// version other than 0 then forces a recopy.
			int versionCode = 0;
			if (copyfile.exists()) {
				try {
					InputStream is = getApplicationContext().getAssets().open("plus/version.dat");
					// Reads the bundled asset version, using the length of the local copy as the
					// buffer size. A 3-byte local file reads at most 3 asset bytes.
					byte[] buffer = new byte[(int) copyfile.length()];
					if (is.read(buffer) > 0) {
						// trim drops the trailing newline, so "5\n" parses as 5.
						versionCode = Integer.parseInt(new String(buffer).trim());
					}
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}//	try
			}

			//단어장이 변경된경우 다시 복사한다.
			if (versionCode != SettingHelper.getDataVersion()) {
				AsyncProcess();
			}
		}
	}

	/**
	 * Copies every asset under plus, then version.dat, then every asset under image, overwriting
	 * files of the same name. The stored data version changes only if the plus loop finishes.
	 */
	private void copyDataFile() {
		Context context = getApplicationContext();
		String strDirPath = context.getFilesDir().getPath();
		String strDirPathData = strDirPath+"/plus";
		String strDirPathImage = strDirPath+"/image";

		try {
			//asset에서 폴더아래에 있는 파일들을 얻는다.
			for (String file : context.getAssets().list("plus")) {
				// Once a data version is stored (non-zero), the two score files are skipped so a
				// recopy keeps them. On the first copy the version is 0, so they are copied as
				// well.
				if (SettingHelper.getDataVersion() != 0 && (file.equals("score.dat") || file.equals("score1.dat"))) continue;
				InputStream is = context.getAssets().open("plus/" + file);
				OutputStream os = new FileOutputStream(strDirPathData+"/"+file);

				// Streams each file in 1024-byte chunks.
				byte[] buffer=new byte[1024];
				int len;
				
				while((len=is.read(buffer))!=-1){
					os.write(buffer, 0, len);
				}
				
				is.close();
				os.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return; // the data version is saved only once every data file is copied
		}

		try {
			InputStream is = context.getAssets().open("plus/version.dat");
			OutputStream os = new FileOutputStream(strDirPathData+"/version.dat");

			byte[] buffer=new byte[1024];
			int len;

			while((len=is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			// Parses what the last read left in the buffer, which is the whole file as long as it
			// fits in one 1024-byte read. For "7\n", the newline and the zero bytes after it are
			// all removed by trim (every char up to space), leaving 7.
			SettingHelper.setDataVersion(Integer.parseInt(new String(buffer).trim()));

			is.close();
			os.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		//복사
		try {
			// A failure here happens after the version is stored, so it does not trigger a recopy
			// by itself.
			for (String file : context.getAssets().list("image")) {
				InputStream is = context.getAssets().open("image/" + file);
				OutputStream os = new FileOutputStream(strDirPathImage + "/" + file);

				byte[] buffer = new byte[1024];
				int len;

				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}

				is.close();
				os.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}//   end try
	}
	
	//비밀암호로 사용할 번호를 생성한다.
	private void makeNameNumber() {
		// A value above 20000 means a number was already made, so it is kept.
		if (SettingHelper.getNamePassword() > 20000) return;
		
		Random rand = new SecureRandom();
		// nextInt(79000) gives 0..78999, so the stored number falls in 21000..99999.
		SettingHelper.setNamePassword(21000 + rand.nextInt(79000));
	}
	
	private void AsyncProcess() {

		new AsyncThreadTask<Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				// The dialog being visible is what tells onAnimationEnd not to launch the start
				// screen itself.
				copyDialog.show();
			}

			@Override
			protected Integer doInBackground(Integer param) {
				// The copy runs before the number is made, and the dialog stays up until both
				// return.
				copyDataFile();
				makeNameNumber();
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				
				if(copyDialog != null) {
					copyDialog.cancel();
				}
				// Skips the launch if the activity is already finishing, so the start screen is
				// opened only once.
				if (!isFinishing()) {
					resultLauncher.launch(new Intent(MainActivity.this, StartActivity.class));
					MainActivity.this.finish();
				}

				// Sends the same ranking query as clearWeekData, with different arguments; its
				// reply also goes to cbResponse2.
				getRankingGrade("MARINO", "8", "1");
			}
		}.execute(0);
	}

	//이번주의 정보를 초기화한다.
	private void clearWeekData() {
		//네트워크가 령통이면 수행할수없다.
		if (!Jmiroutility.checkNetwork()) return;
		// The reply updates the month marker and the last point through cbResponse2.
		getRankingGrade("iloveRelayGame", "8", "9");
	}
	
	//랭킹정보를 얻는다.
	private void getRankingGrade(String strName, String strGame, String strTit) {
		// Builds a form-style query. For name "A B" with "8" and "9", it becomes "n=A+B&g=8&t=9",
		// since URLEncoder turns a space into +.
		String str = "";//문장
		//네트워크가 령통이면 수행할수없다.
		if (!Jmiroutility.checkNetwork()) return;
		
		try {
			str += "n=" + URLEncoder.encode(strName,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// If encoding fails, no request is sent.
			return;
		}
		
		str += "&g=" + strGame;
		str += "&t=" + strTit;
		
		try {
			new JsonApiTask(cbResponse2).execute("http://ranking.example/api/v2/q-00b", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//수신에 대한 처리
	JsonApiTask.CallBack cbResponse2 = item -> {
		
		try {
			// A null reply means the request failed; the user sees a toast and no setting changes.
			if(item == null) {
				Toast.makeText(getApplicationContext(),	"Network error!",Toast.LENGTH_SHORT).show();
				return;
			}
			
			JSONObject jObject = new JSONObject(item);
			// "result" holds either the word ERROR (any case) or the text of a JSON array of
			// entries, each with a "count".
			String strJson = jObject.getString("result");
			
			if(strJson.compareToIgnoreCase("ERROR")==0){
				System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + item);
				return;
			}

			JSONArray responseArray = new JSONArray(strJson);
						
			String strTmp = "";
			for(int i=0; i<responseArray.length(); i++){
				JSONObject jdata = responseArray.getJSONObject(i);
				strTmp = jdata.getString("count");
				
				// Only with fewer than 5 entries is the first count taken as a month marker. When
				// it differs from the stored one, the month best is reset to 300.
				if(i==0 && responseArray.length() < 5){
					int nn = Integer.parseInt(strTmp);
					if (nn != SettingHelper.getMonthChange()) {
						SettingHelper.setMonthChange(nn);
						SettingHelper.setMonthBestScore(300);//기록초기화
					}
				}
				
				// With fewer than 49 entries, the last point is reset to 100 on every pass. With
				// 49 or more, only the final entry's count is stored: for 50 entries, that is
				// index 49. An empty array changes nothing.
				if(responseArray.length() < 49){
					SettingHelper.setLastPoint(100);//기록초기화
				}else{
					if(i==(responseArray.length()-1)){
						SettingHelper.setLastPoint(Integer.parseInt(strTmp));
					}
				}
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
	
	//자기 랭킹 수신에 대한 처리
	JsonApiTask.CallBack cbRanking = item -> {

		if(item == null) {
			Toast.makeText(getApplicationContext(),	"Network error!",Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jObject = new JSONObject(item);
			// The rank arrives as a number in the "result" string; a value that is not a number is
			// caught and leaves the stored rank unchanged.
			SettingHelper.setPersonRank(Integer.parseInt(jObject.getString("result").trim()));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

	};

	//사람의 랭킹정보를 얻는다.
	private void getPersonRank() {
		// The player's id is the nickname followed by the name number, for example "kim" and 54321
		// giving "kim54321".
		String strid = SettingHelper.getNickName() + String.valueOf(SettingHelper.getNamePassword()).trim();
		String str = "";//문장
		
		//네트워크가 령통이면 수행할수없다.
		if (!Jmiroutility.checkNetwork()) return;

		try {
			str += "n=" + URLEncoder.encode(strid,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		
		str += "&g=" + "8";
		str += "&t=" + "1";
		
		try {
			// The reply is handled by cbRanking, which stores the player's rank.
			new JsonApiTask(cbRanking).execute("http://ranking.example/api/v2/q-00q", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
