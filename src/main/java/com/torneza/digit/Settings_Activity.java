/*
 * Settings screen for the player's nickname, with help, invite and board buttons. initLayout binds
 * the views, the nickname input filter and the listeners. Enter, the IME done action and the OK
 * button all call enterNickname, which rejects a blank name. probitNickName then checks the
 * lowercased name against a resource list of forbidden words before storing it in SettingHelper
 * and closing. The invite button shares a store link through a chooser, limited to one messenger
 * package when the locale is Korea and that package is installed.
 */
package com.torneza.digit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torneza.constant.JmiroConstants;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import java.util.Locale;
import java.util.regex.Pattern;

public class Settings_Activity extends Activity {

	/**
	 * Returning "" drops the whole inserted chunk and returning null accepts it. Pasting "ab!" is
	 * rejected entirely, because every character must be in the allowed set of Latin letters,
	 * digits, Hangul and a few dot marks.
	 */
	private final InputFilter filterEng = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z0-9가-힣ㄱ-ㅎㅏ-ㅣ\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$");
	        if(!ps.matcher(source).matches()){
	            return "";
	        } 
	        // Checks the field's length before the insertion, so inserts are allowed while it
	        // holds fewer than 12 characters.
	        if(mEtNickName.length() >= 12) return "";
			return null;
		}
	};

	/**
	 * The input filter reads this field, so it must be assigned before the filter is attached.
	 */
	private EditText mEtNickName;//닉네임을 취급하기 위한 변수
	private Button mIbFriend;

	private Button mIbBoard;
	private  Button imghelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		// Must run before onResume and onPause call getInstance, which fails if no instance was
		// created.
		CookieSyncManager.createInstance(this);
		setContentView(R.layout.settings_activity);

		// Assigns imghelp, mIbFriend and mIbBoard, so it must run before the listeners below are
		// attached.
		initLayout();

		//도움말
		imghelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
				startActivityForResult(intent, 3333);
				overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
			}
		});
		
		//초대버튼에 대한 처리가 놓인다.
		mIbFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Jmiroutility.checkNetwork()) {
					Jmiroutility.jmiroToast(getResources().getString(R.string.network_off), Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = null;
				boolean isKakaoFlag = false;
				
				//카카오톡 설치 확인				
				try{
					// Throws NameNotFoundException when the package is not installed, which leaves
					// the flag false.
					getPackageManager().getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
					isKakaoFlag = true;
				}catch(PackageManager.NameNotFoundException e)	{
					isKakaoFlag = false;
				}
				
				//시스템언어가 한국어가 아닌경우나 카카오톡이 설치되지 않은경우
				if(!(Locale.getDefault().equals(Locale.KOREA)) || !isKakaoFlag){					
					try {
						String title = getResources().getString(R.string.invite_msg);						
						String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
						intent = new Intent(Intent.ACTION_SEND);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
		                intent.putExtra(Intent.EXTRA_SUBJECT, title);
		                intent.putExtra(Intent.EXTRA_TEXT, url);
		                intent.setType("text/plain");
		                startActivity(Intent.createChooser(intent,getResources().getString(R.string.invite)));
					} catch (Exception e) {
						Jmiroutility.jmiroToast(getResources().getString(R.string.retry_msg), Toast.LENGTH_SHORT).show();
					}
					return;
				}
			
				//카카오톡이 설치된 한국사용자인 경우
				try {						
					String title = getResources().getString(R.string.invite_msg);						
					String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
					intent = new Intent(Intent.ACTION_SEND);
					// Limits the share to the one package found installed above.
					intent.setPackage("com.kakao.talk");
	                intent.putExtra(Intent.EXTRA_SUBJECT, title);
	                intent.putExtra(Intent.EXTRA_TEXT, url);
	                intent.setType("text/plain");
	                startActivity(Intent.createChooser(intent,getResources().getString(R.string.invite)));
				} catch (Exception e) {
					Jmiroutility.jmiroToast(getResources().getString(R.string.retry_msg), Toast.LENGTH_SHORT).show();
				}
				return;
			}
		});

		//게시판에 대한 처리가 놓인다.
		mIbBoard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Without a network, the board is not opened and no message is shown.
				if(!Jmiroutility.checkNetwork()) return;//네트워크가 없으면 리턴
				
				//게시판을 동작시킨다.
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/board/16"));
				startActivity(intent);

			}
		});
		
		

		//닉네임엔터에 대한 처리가 놓인다.
		mEtNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// event is null for pure IME actions, so only a real Enter key release counts
				// here.
				boolean enterKeyUp = ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) &&
									( event != null && event.getAction() == KeyEvent.ACTION_UP );//엔터키를 눌렀다가 뗀 경우
				if(actionId == EditorInfo.IME_ACTION_DONE || enterKeyUp) {
					enterNickname();
					handled = true;
				}
				return handled;
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with startSync in onResume, so syncing runs only while the screen is in front.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}
	
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
		super.onBackPressed();
	}

	//각이한 사용자컨트롤을 초기화한다.
	private void initLayout() {
	
		RelativeLayout mlayout = findViewById(R.id.setting_main);

		
		int ncolornum = SettingHelper.getBackColor();
		// The modulo keeps the index inside the color array: a stored 7 with 5 colors gives 2.
		ncolornum %= JmiroConstants.backcolor.length;
		mlayout.setBackgroundResource(JmiroConstants.backcolor[ncolornum]);

		mEtNickName = findViewById(R.id.et_settings_input_nickname);

		ImageButton mIbNickName = findViewById(R.id.ib_settings_nickname_ok);//수정을 실행하기 위한 버턴				
		ImageButton mIbExit = findViewById(R.id.g_ib_title_exit);//설정을 종료하기 위한 버턴	
		
		mEtNickName.setText(SettingHelper.getNickName());//현재의 닉네임을 표시한다.
		
		// Asks the keyboard to start in Korean input.
		mEtNickName.setPrivateImeOptions("defaultInputmode=korean;");
		mEtNickName.setFilters(new InputFilter[]{filterEng});
		mEtNickName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Consumes both halves of an Enter press but calls enterNickname only on key down.
		mEtNickName.setOnKeyListener(enterkeyListener);
		mIbNickName.setOnClickListener(nicknameOnClickListener);
		mIbExit.setOnClickListener(settingsExitOnClickListener);
		// Also moves the cursor to the end of the shown name.
		loadSettings();

		imghelp = findViewById(R.id.main_help);

		mIbFriend = findViewById(R.id.bt_invite);//친구초대버턴
		mIbBoard = findViewById(R.id.bt_board);//게시판으로 련결되는 버턴

		mIbBoard.setText(getString(R.string.board));
	}
	
	private void loadSettings() {
		mEtNickName.setText(SettingHelper.getNickName());//현재의 닉네임을 보여준다.
		mEtNickName.setSelection(mEtNickName.length());
	}
	
	private void enterNickname() {
		String tmpNickName = mEtNickName.getText().toString();
		
		// Only the blank check uses trim; the name itself is kept as typed.
		if(tmpNickName.trim().length() > 0) {
			probitNickName(tmpNickName);
		} else {
			Jmiroutility.jmiroToast(getString(R.string.prohibitname),Toast.LENGTH_SHORT).show();
		}
	}
	

	//금지닉네임이 들어있는가를 검사한다.
	private void probitNickName(String tmpNickName) {
		boolean ret = false;
		
		String[] badWords = getResources().getStringArray(R.array.wrong_name);
		String userName = SettingHelper.getNickName().toLowerCase();
		String lowerNickName = tmpNickName.toLowerCase();
		
		// A name equal to the current one, ignoring case, returns without a message and the screen
		// stays open.
		if(userName.equals(lowerNickName)) return;
		
		for (String item : badWords) {
		    // Matches substrings, so a forbidden word anywhere in the name rejects it: with "abc"
		    // in the list, "xabcx" fails. Because only the nickname is lowercased, list entries
		    // need to be lowercase to match.
		    ret = lowerNickName.contains(item);
		    if (ret) break;
		}
		//취급이 금지된 nickname이 포함된다.
		if(ret) {
			mEtNickName.setText("");	
			Jmiroutility.jmiroToast(getString(R.string.prohibitname),Toast.LENGTH_SHORT).show();
		} else {
			//새로운 닉네임을 설정한다.
			SettingHelper.setNickName(tmpNickName);
			Jmiroutility.jmiroToast(getString(R.string.changegrade),Toast.LENGTH_SHORT).show();
			// Closes the screen only after a successful change.
			finish();
		}

	}

	private View.OnKeyListener enterkeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true for both key actions keeps Enter from reaching the field as a
			// newline.
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				if (event.getAction() == KeyEvent.ACTION_DOWN) enterNickname();
				return true;
			}else return false;
		} 
	};
	
	View.OnClickListener nicknameOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			enterNickname();
		}
	};
	
	
	View.OnClickListener settingsExitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
		}
	};
}
