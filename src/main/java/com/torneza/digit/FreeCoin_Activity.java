/*
 * Shows a dimmed dialog-style screen where the user earns points, either by watching a rewarded ad
 * for 50 or by opening the store page of a listed app for 20. The point total is read once into
 * mPoint and written back through SettingHelper after each award. Which apps are done is kept in
 * SettingHelper as a string of digits, parsed into checkapp by displayFreecoin and written back in
 * the launcher callback. The ok button reveals the offers, and both reward paths end in
 * backMainActivity.
 */
package com.torneza.digit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torneza.utility.Jmiroutility;
import com.torneza.utility.SettingHelper;

import java.util.Locale;

public class FreeCoin_Activity extends AppCompatActivity {
	
	private TextView helpText;

	private final ImageView[] freeapp = new ImageView[10];
	private ImageButton cancel, ok, oneok;
	
	private int mPoint;
	
	private LinearLayout freeLayout;

	private RewardedAd rewardedAd;
	
    public final  int app_img[]={
			              R.drawable.ad_kor_normal0,			              
			              R.drawable.ad_hanjarelay, //1 
			              R.drawable.ad_middlerelay, // 2		  				 			 	             		                  
                         };   
    public final  int app_eng[]={
			              R.drawable.ad_eng_normal0,
			              R.drawable.adeng_hanjarelay, //1 
			              R.drawable.ad_middlerelay,	// 2		  				 			 	             		                  
                         }; 
    public final  String strAppPackage[]={
			 "adimage1",   
			 "com.jmiro.korea.hajarelay.inap",
			 "com.jmiro.korea.middlerelayia", 
			 };  
    private final int APP_SIZE=3;
  
	/**
	 * One digit per slot, 1 meaning done; only slots 1 and 2 are read from or changed by the
	 * offers, but all seven are saved.
	 */
	private final int[] checkapp = {1,0,0,1,1,1,1};
	private int installnum=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		
	 	// Window features and attributes are set before super.onCreate and setContentView, because
	 	// the no-title feature must be requested before any content is installed; dimAmount 0.5
	 	// half-darkens the screen behind.
	 	supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);
		
		super.onCreate(savedInstanceState);

		// The load is asynchronous, so starting it here gives the ad time to arrive before the
		// first tap.
		loadRewardedAd();

		setContentView(R.layout.freecoin_activity);
		// Must run after setContentView, since it looks up views in the inflated layout.
		readConfig();	

		cancel.setOnClickListener(view -> {
			   setResult(RESULT_CANCELED);
			   finish();
		});
		
		ok.setOnClickListener(view -> {
            helpText.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
            oneok.setVisibility(View.VISIBLE);
            freeLayout.setVisibility(View.VISIBLE);
            displayFreecoin();
        });
     	
     	oneok.setOnClickListener(view -> {
            setResult(RESULT_OK);
            backMainActivity();
        });
		
		// Registration has to happen during onCreate, before the activity is started, or
		// registerForActivityResult throws.
		resultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// The index comes from SettingHelper, not from the field; displayFreecoin
					// stores -2, which fails the range check, so no points are given unless an
					// offer was tapped. Example: tapping freeapp[1] stores 1, so checkapp[1]
					// becomes 1 and mPoint goes from 30 to 50.
					installnum = SettingHelper.getReturnValue();
					if(installnum>-1 && installnum<APP_SIZE)
					{
						checkapp[installnum]=1;
						mPoint = mPoint + 20;
						SettingHelper.setRelayPoint(mPoint);
						Toast.makeText(getApplicationContext(),
								getString(R.string.getcoin), Toast.LENGTH_SHORT).show(); 
					    // Joins every slot into one digit string, e.g. {1,1,0,1,1,1,1} becomes
					    // "1101111", which displayFreecoin reads back one character at a time.
					    StringBuilder installcheck= new StringBuilder();
						for(int k: checkapp) 
						  {
							installcheck.append(String.valueOf(k).trim());					
						  }
						SettingHelper.setInstallApp(installcheck.toString());
				    }
				    
					// The screen closes whether or not a point award was made.
					backMainActivity();
				});
		
	}	

	@Override
	public void onBackPressed()
	{
        backMainActivity();
		super.onBackPressed();
	}
		
	private void readConfig()
	{
		mPoint = SettingHelper.getRelayPoint();
		freeLayout=findViewById(R.id.ll_freepoint);	
		helpText=findViewById(R.id.tv_message);
		freeapp[0]=findViewById(R.id.file0);
		freeapp[1]=findViewById(R.id.file1);
		freeapp[2]=findViewById(R.id.file2);
		freeapp[3] = findViewById(R.id.file3);
		cancel=findViewById(R.id.ib_cancel);
		ok=findViewById(R.id.ib_ok);
	    oneok=findViewById(R.id.ib_oneok);			 		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (rewardedAd != null) {
			rewardedAd = null;
		}
		super.onDestroy();
	}
		
	/**
	 * Builds the offer panel: it loads the saved done flags, marks apps found installed as done,
	 * picks images for the locale and attaches the click handlers.
	 */
	private void displayFreecoin()
	{						
     	String installapp= SettingHelper.getInstallApp();	   
		// Resets the return value so a result that arrives without an offer tap gives no reward.
		SettingHelper.setReturnValue(-2);      

     	try {   
	      		for(int k=1;k<APP_SIZE;k++) 
				{ 
				    // Character k is parsed as slot k; a string that is too short or not numeric
				    // throws, the remaining slots keep their old values and the catch below only
				    // shows a toast.
				    checkapp[k]= Integer.parseInt(installapp.substring(k,k+1)); 
				}  
	      // 설치 앱 점검
				for (int i = 1; i < APP_SIZE; i++) 
				 { 		    
			           // Only below API 30, since on newer releases package visibility rules limit
			           // launch-intent lookups of other apps; this if governs only the inner if.
			           if(Build.VERSION.SDK_INT < 30)  				  			
		                if (getPackageManager().getLaunchIntentForPackage(strAppPackage[i]) != null)  //설치된 app
		                { 
		      			  // An app already installed is marked done without points, so its offer
		      			  // is hidden.
		      			  if(checkapp[i]==0) checkapp[i]=1;
		                } 
			     } 	       
			}     
		      catch (Exception e)
		      {	
		 		Toast.makeText(getApplicationContext(), "network error", Toast.LENGTH_LONG).show();
		      }
	    
	    freeapp[0].setVisibility(View.VISIBLE);
	    // language
	    if(!Locale.getDefault().equals(Locale.KOREA))
	    {
	    	// Overwrites indices 1 and 2 of app_img in place with the English images; the array is
	    	// final but its contents are not.
	    	System.arraycopy(app_eng,1,app_img,1,2);
	    }
	    
	    if(Locale.getDefault().equals(Locale.KOREA))
		{    
	        freeapp[0].setBackgroundResource(R.drawable.ad_kor_normal0);
	    }
		else {
	        freeapp[0].setBackgroundResource(R.drawable.ad_eng_normal0);
	    }

	    // Shows every offer still at 0, up to two; e.g. checkapp {1,0,1,...} shows freeapp[1] and
	    // hides freeapp[2].
	    int setCount=0;	    
	    for(int j=1; j<APP_SIZE; j++)
      	{     		
      		 if(setCount<2)
      		 {     		 
	      		if(checkapp[j]==0) 
				{
					freeapp[j].setBackgroundResource(app_img[j]);
	      		    freeapp[j].setVisibility(View.VISIBLE);
	      		    setCount++;
		        }
	      		else  freeapp[j].setVisibility(View.GONE);	      			      		     	
	      	 }
	      	 else freeapp[j].setVisibility(View.GONE);
	    } 
	    
		freeapp[0].setOnClickListener(view -> {

            // Above 100 points the ad is refused; at exactly 100 it is still allowed.
            if(mPoint>100)
			{
				Jmiroutility.jmiroToast(getString(R.string.enoughcoin), Toast.LENGTH_SHORT).show();
			} else {
				// Because loading is asynchronous, the second check usually still sees null right
				// after this call, so the user is asked to wait and can tap again.
				if(rewardedAd==null)
				{
					loadRewardedAd();
				}
				if(rewardedAd==null)
				{
					Toast.makeText(this, getString(R.string.waitad), Toast.LENGTH_SHORT).show();
				} else {
					showRewardedVideo();
				}
			}
		});
		freeapp[1].setOnClickListener(view -> {
            installnum=1;
            // The slot is saved before the launch so the result callback can tell which offer was
            // opened.
            SettingHelper.setReturnValue(installnum);
            try{
                // The store app scheme is tried first; launch throws ActivityNotFoundException
                // when no app handles it, and the web page is opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+strAppPackage[installnum]));
                resultLauncher.launch(intent);
            } catch (ActivityNotFoundException e)  {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+strAppPackage[installnum]));
                resultLauncher.launch(intent);
            }
        });
	     
	     // Same flow as freeapp[1], for slot 2.
	     freeapp[2].setOnClickListener(view -> {
			installnum=2;
			SettingHelper.setReturnValue(installnum);
			try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+strAppPackage[installnum]));
			resultLauncher.launch(intent);
			} catch (ActivityNotFoundException e)  {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+strAppPackage[installnum]));
			resultLauncher.launch(intent);
			}
		});
	     
	     freeapp[3].setOnClickListener(view -> {
            installnum=3;
            SettingHelper.setReturnValue(installnum);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppPackage[installnum]));
                resultLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strAppPackage[installnum]));
                resultLauncher.launch(intent);
            }
        });


	      
	}
	
	private ActivityResultLauncher<Intent> resultLauncher;

	private void backMainActivity()
	{
        // Every exit but the cancel button goes through here and reports RESULT_OK to the caller.
        SettingHelper.setActivityResult(2345);
		setResult(RESULT_OK);
	    finish();		
	}

	private void loadRewardedAd()
	{
		// Skips loading while an ad is held; a failed load leaves the field null so the next tap
		// tries again.
		if(rewardedAd == null)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(this, getResources().getString(R.string.admob_reward_id), adRequest,
					new RewardedAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError adError) {
							rewardedAd = null;
						}
						@Override
						public void onAdLoaded(RewardedAd ad) {
							rewardedAd = ad;
						}
					});
		}
	}

	private void showRewardedVideo()
	{
		if(rewardedAd == null)
		{
			return;
		}
		// Clearing the field on dismissal or show failure keeps a used ad from being shown twice,
		// so a new one must be loaded.
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				rewardedAd = null;
			}
			@Override
			public void onAdShowedFullScreenContent() {
			}
			@Override
			public void onAdDismissedFullScreenContent() {
				rewardedAd = null;
			}
		});

		// Runs only when the user earns the reward: e.g. 40 points become 90 and are saved before
		// the screen closes.
		rewardedAd.show(this, rewardItem -> {
             mPoint = mPoint + 50;
			 SettingHelper.setRelayPoint(mPoint);
			 Toast.makeText(getApplicationContext(), getString(R.string.getcoin),
					Toast.LENGTH_SHORT).show();
			 
			 backMainActivity(); 
		  });
	}
	
}
