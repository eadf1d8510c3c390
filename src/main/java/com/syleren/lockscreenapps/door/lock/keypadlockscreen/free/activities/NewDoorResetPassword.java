/*
 * Sets or clears a four-number passcode entered with four seek bars, storing each number under its
 * own key in lock_prefs. The intent's "which" extra picks the mode. "1st" asks for the code twice
 * and saves it with isPassword true, and "disable" checks the entry against the stored code and
 * sets isPassword false. onProgressChanged keeps currentPasscode in step with the bars and plays a
 * click, and confirmClick compares it with firstPasscode. Saving a new code ends through
 * InitAdmobInterstitial, which always finishes the activity. onResume also finishes it when the
 * resetActclose flag is set.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;

public class NewDoorResetPassword extends Activity implements OnSeekBarChangeListener{

	/**
	 * firstPasscode starts as the stored code and, in "1st" mode, is replaced by the first entry.
	 * currentPasscode mirrors the bars, with indexes 0 to 3 for the first to fourth bar.
	 */
	Integer[] firstPasscode,currentPasscode;
	String passcodeMode;
	/**
	 * True between the first entry and its confirmation in "1st" mode.
	 */
	boolean isConfirming;

	TextView titleView,instructionView;
	SeekBar firstSeekBar,secondSeekBar,thirdSeekBar,fourthSeekBar;
	SharedPreferences prefs;
	MediaPlayer clickSound;
	Vibrator vibrator;
	/**
	 * One editor is reused for every write in confirmClick.
	 */
	SharedPreferences.Editor prefsEditor;
	private PublisherInterstitialAd interstitialAd;

	private void InitAdmobBanner() {
		if(DoorConstant.isNetworkAvailable(this)){
		try {
			AdView adView = findViewById(R.id.adViewBottom);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every branch ends in finish. If an interstitial is loaded it is shown and a new one
	 * requested, otherwise one is only requested, and without network the activity simply closes.
	 */
	private void InitAdmobInterstitial() {
		if(DoorConstant.isNetworkAvailable(this)){
		try {
			if (interstitialAd.isLoaded()) {
		    	interstitialAd.show();
	    		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
	    		finish();
	    	} else {
	    		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
	    		finish();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		}else
			finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_door_resetpassword);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		isConfirming = false;
		
		prefs = getSharedPreferences("lock_prefs",MODE_PRIVATE);
		prefsEditor = prefs.edit();
		firstSeekBar = findViewById(R.id.firstSeekBar);  
		secondSeekBar = findViewById(R.id.secondSeekBar);  
		thirdSeekBar = findViewById(R.id.thirldSeekBar);  
		fourthSeekBar = findViewById(R.id.fourSeekBar); 	
	
		
		titleView = findViewById(R.id.tvSetPasswordTitle);
		instructionView = findViewById(R.id.tvSelect);

		clickSound = MediaPlayer.create( this, R.raw.click );
		Typeface myCustomFont = Typeface.createFromAsset(getAssets(),"Montserrat-Regular.otf");
		titleView.setTypeface(myCustomFont);
		instructionView.setTypeface(myCustomFont); 
		
		Intent i = getIntent();
		// Any value other than "1st" or "disable" leaves the titles from the layout and makes
		// confirmClick do nothing.
		passcodeMode = i.getStringExtra("which");
		
		currentPasscode = new Integer[]{0,0,0,0};
		firstPasscode = new Integer[]{
				prefs.getInt("firstSeekBar", 0),
				prefs.getInt("secondSeekBar", 0),
				prefs.getInt("thirldSeekBar", 0),
				prefs.getInt("fourSeekBar", 0),
		};
		
		InitAdmobBanner();
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.admob_interstitial_id));
		// The first ad request is made here so an interstitial may be ready by the time a new code
		// is saved.
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		
		if(passcodeMode.equals("1st")){
			titleView.setText(getResources().getString(R.string.new_password_title));
			instructionView.setText(getResources().getString(R.string.continue_txt));
		}
		else if(passcodeMode.equals("disable")){
			titleView.setText(getResources().getString(R.string.password_disable_title));
			instructionView.setText(getResources().getString(R.string.confirm_txt));
		}
		
		firstSeekBar.setOnSeekBarChangeListener(this);
		secondSeekBar.setOnSeekBarChangeListener(this);
		thirdSeekBar.setOnSeekBarChangeListener(this);
		fourthSeekBar.setOnSeekBarChangeListener(this);
	}
	

	public void confirmClick(View view){
		
	
		if(passcodeMode.equals("1st")){
			if(!isConfirming){
				// The first entry is read straight from the bars. Resetting the bars to 0
				// afterwards fires onProgressChanged for each bar that moves, which also zeroes
				// currentPasscode and plays the click.
				firstPasscode[0]=firstSeekBar.getProgress();
				firstPasscode[1]=secondSeekBar.getProgress();
				firstPasscode[2]=thirdSeekBar.getProgress();
				firstPasscode[3]=fourthSeekBar.getProgress();
				
				firstSeekBar.setProgress(0);
				secondSeekBar.setProgress(0);
				thirdSeekBar.setProgress(0);
				fourthSeekBar.setProgress(0);
				isConfirming = true;
				titleView.setText(getResources().getString(R.string.confirm_password_title));
				instructionView.setText(getResources().getString(R.string.confirm_txt));
			}else{
				// Example: a first entry of 3,1,4,1 is held in firstPasscode. When the bars are
				// moved to 3,1,4,1 again, currentPasscode matches and the four values are
				// committed with isPassword true.
				if(compareArray(firstPasscode, currentPasscode)){

					prefsEditor.putInt("firstSeekBar", currentPasscode[0]);
					prefsEditor.putInt("secondSeekBar", currentPasscode[1]);
					prefsEditor.putInt("thirldSeekBar", currentPasscode[2]);
					prefsEditor.putInt("fourSeekBar", currentPasscode[3]);
					prefsEditor.putBoolean("isPassword", true);
					prefsEditor.commit();
					InitAdmobInterstitial();
				}else{
					// On a mismatch the first entry is discarded and the flow restarts from the
					// first stage with the bars at 0.
					vibrator.vibrate(300);
					Toast.makeText(getApplicationContext(), "Wrong Passcode", Toast.LENGTH_SHORT).show();
					titleView.setText(getResources().getString(R.string.new_password_title));
					instructionView.setText(getResources().getString(R.string.continue_txt));
					firstSeekBar.setProgress(0);
					secondSeekBar.setProgress(0);
					thirdSeekBar.setProgress(0);
					fourthSeekBar.setProgress(0);
					passcodeMode = "1st";
					isConfirming = false;
				}
			}
		}else if(passcodeMode.equals("disable")){
			// The stored code is reread on each attempt, falling back to the values loaded in
			// onCreate.
			firstPasscode[0]=prefs.getInt("firstSeekBar", firstPasscode[0]);
			firstPasscode[1]=prefs.getInt("secondSeekBar", firstPasscode[1]);
			firstPasscode[2]=prefs.getInt("thirldSeekBar", firstPasscode[2]);
			firstPasscode[3]=prefs.getInt("fourSeekBar", firstPasscode[3]);
		
			if(compareArray(firstPasscode, currentPasscode)){
				prefsEditor.putBoolean("isPassword", false);
				prefsEditor.commit();
				// Disabling closes directly, without going through the interstitial.
				finish();
			}else{
				vibrator.vibrate(300);
				Toast.makeText(getApplicationContext(), "Wrong Passcode", Toast.LENGTH_SHORT).show();
				titleView.setText(getResources().getString(R.string.password_disable_title));
				instructionView.setText(getResources().getString(R.string.confirm_txt));
				firstSeekBar.setProgress(0);
				secondSeekBar.setProgress(0);
				thirdSeekBar.setProgress(0);
				fourthSeekBar.setProgress(0);
			}
		}
	}
	
	/**
	 * Lengths must match first, then the entries are compared position by position with != and the
	 * first difference returns false.
	 */
	private boolean compareArray(Object[] OneArray, Object[] SecondArray)
	{
	  if(OneArray.length == SecondArray.length)
	  {
	    for(int i=0; i< OneArray.length; i++)
	    {
	      if(OneArray[i] != SecondArray[i])
	      {
	        return false;
	      }
	    }
	    return true;
	  }
	  return false;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			getWindow().closeAllPanels();
			stopPlaying(clickSound);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * After release a player cannot be started again, so callers must create a new one before the
	 * next click.
	 */
	private void stopPlaying(MediaPlayer mp) {
		if (mp != null) {
			mp.stop();
		    mp.release();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try{
			// A click that is still playing is released and a fresh player created. Otherwise the
			// existing player is rewound and restarted. Player errors are printed, and the
			// passcode update below still runs.
			if (clickSound != null && clickSound.isPlaying()) {
				stopPlaying(clickSound);
				clickSound = MediaPlayer.create( this, R.raw.click );
			}		
			clickSound.seekTo(0);
			clickSound.start();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(prefs.getBoolean("isVibration", false))
			vibrator.vibrate(30);
		// The bar's view id picks which passcode slot takes the new progress, and other ids are
		// ignored.
		switch(seekBar.getId()){
			case R.id.firstSeekBar : currentPasscode[0] = progress;
									 break;
			case R.id.secondSeekBar : currentPasscode[1] = progress;
					  				 break;
			case R.id.thirldSeekBar : currentPasscode[2] = progress;
				 	 				 break;
			case R.id.fourSeekBar : currentPasscode[3] = progress;
	     					 	 	 break;
			default : break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so it closes this screen only once.
		if(prefs.getBoolean("resetActclose", false)){
			prefs.edit().putBoolean("resetActclose", false).commit();
			finish();
		}
	}

}
