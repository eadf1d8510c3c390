/*
 * Shows nine secret-question choices and the title and status texts in a bundled font, loads a
 * banner ad and a shared interstitial ad, and on a tap opens NewDoorAnswerActivity for the chosen
 * question. onCreate fills the static activity and interstitialAd fields. The static
 * InitAdmobInterstitial reads both, so it only works once onCreate has run. Taps on tv1, tv3, tv5
 * and tv7 also try to show the interstitial. Taps on the other choices go straight to the answer
 * screen.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;

public class NewDoorSecretQuestion extends Activity {
	/**
	 * Holds the most recently created instance so the static interstitial method has a Context for
	 * its network check.
	 */
	static Activity activity;
	TextView choice1View,choice2View,choice3View,choice4View,choice5View,choice6View,choice7View,choice8View, choice9View, titleView, statusView;
    Intent intent;
	/**
	 * Created and first loaded in onCreate, and reloaded after each show, so a later tap can find
	 * an ad ready.
	 */
	public static PublisherInterstitialAd interstitialAd;

	/**
	 * Requests a banner only when DoorConstant reports a network, and prints any exception thrown
	 * while loading instead of letting it escape.
	 */
	private void InitAdmobBanner() {
       AdView mAdView = findViewById(R.id.adViewBottom);
        if(DoorConstant.isNetworkAvailable(activity)) {
         try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
         }catch (Exception e){
             e.printStackTrace();
         }
        }
    }
	/**
	 * If an ad is already loaded, this shows it and at once starts the next load. Otherwise it
	 * only starts a load, so nothing appears on that tap. Any exception is caught and printed,
	 * including the one thrown if onCreate has not set the fields.
	 */
	public static void InitAdmobInterstitial() {
		try {
			if (DoorConstant.isNetworkAvailable(activity)) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
				} else {
					interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Each case builds a new intent in the shared field, and the single startActivity at the end
	 * launches it.
	 */
	public void click(View v) {
		switch (v.getId()) {

			case R.id.tv1 :
				InitAdmobInterstitial();
				intent = new Intent(this, NewDoorAnswerActivity.class);
				// The extra is the chosen view id as a decimal string, so the answer screen
				// parses it back to match R.id values.
				intent.putExtra("text", String.valueOf(R.id.tv1));
				break;
			case R.id.tv2 :
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv2));
				break;
			case R.id.tv3 :
				InitAdmobInterstitial();
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv3));
				break;
			case R.id.tv4 :
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv4));
				break;
			case R.id.tv5 :
				InitAdmobInterstitial();
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv5));
				break;
			case R.id.tv6 :
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv6));
				break;
			case R.id.tv7 :
				InitAdmobInterstitial();
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv7));
				break;
			case R.id.tv8 :
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv8));
				break;
			case R.id.tv9 :
				intent = new Intent(this, NewDoorAnswerActivity.class);
				intent.putExtra("text", String.valueOf(R.id.tv9));
				break;
		}
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_door_secret_question);
		// Hides the status bar so the question list fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity = this;
		// One Typeface is loaded from assets and shared by all eleven text views.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
		choice1View = this.findViewById(R.id.tv1);
		choice2View = this.findViewById(R.id.tv2);
		choice3View = this.findViewById(R.id.tv3);
		choice4View = this.findViewById(R.id.tv4);
		choice5View = this.findViewById(R.id.tv5);
		choice6View = this.findViewById(R.id.tv6);
		choice7View = this.findViewById(R.id.tv7);
		choice8View = this.findViewById(R.id.tv8);
		choice9View = this.findViewById(R.id.tv9);
		titleView = this.findViewById(R.id.selectSecretTitle);
        statusView = this.findViewById(R.id.selectSecretStatus);
			choice1View.setTypeface(typeface);
			choice2View.setTypeface(typeface);
			choice3View.setTypeface(typeface);
			choice4View.setTypeface(typeface);
			choice5View.setTypeface(typeface);
			choice6View.setTypeface(typeface);
			choice7View.setTypeface(typeface);
			choice8View.setTypeface(typeface);
			choice9View.setTypeface(typeface);
			titleView.setTypeface(typeface);
            statusView.setTypeface(typeface);

		// The banner request goes out before the interstitial is built. A failure in the
		// interstitial setup is printed and does not stop the screen from showing.
		InitAdmobBanner();
		try {
			interstitialAd = new PublisherInterstitialAd(this);
			// The ad unit id comes from a string resource and must be set before the first loadAd.
			interstitialAd.setAdUnitId(this.getApplicationContext().getResources().getString(R.string.admob_interstitial_id));
			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
