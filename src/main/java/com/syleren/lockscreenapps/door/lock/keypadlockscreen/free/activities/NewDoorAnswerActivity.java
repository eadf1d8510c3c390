/*
 * Collects the answer to a chosen security question and stores it with the question's id in the
 * lock_prefs preferences. onCreate reads the question id from the launching intent and shows the
 * matching question text. saveBtnClick checks and saves the answer, sets the resetRunning and
 * securityQuestion flags, then opens NewDoorSettings and closes. Pressing back clears resetRunning
 * without saving anything.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.ToastUtils;

public class NewDoorAnswerActivity extends Activity{
	
	TextView secretTitleView,questionView,answerTitleView,answerStatusView,selectView;
	/**
	 * questionIndex holds the "text" extra as received, a view id in decimal form, and is saved
	 * unchanged as QuestionKey.
	 */
	String questionIndex,answer=null;
	EditText answerEditText;
	SharedPreferences prefs;

	
	private void InitAdmobBanner() {
		AdView adView = findViewById(R.id.adViewBottom);
		if(DoorConstant.isNetworkAvailable(this)){
			try {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	@Override
	public void onBackPressed() {
		// Leaving by back clears resetRunning, while the save path sets it to true, so the two
		// exits leave the flag with opposite values.
		prefs.edit().putBoolean("resetRunning", false).commit();	
		finish();
		}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_door_answer_activity);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// Same lock_prefs file the other activities read and write, so keys written here are
		// shared with them.
		prefs = getSharedPreferences("lock_prefs",MODE_PRIVATE);
		answerEditText = findViewById(R.id.secretAnswer);

		
		InitAdmobBanner();


		secretTitleView = findViewById(R.id.secretTitle);
		questionView = findViewById(R.id.tvQuestion);
		answerTitleView = findViewById(R.id.tvAnswerTitle);
		answerStatusView = findViewById(R.id.tvAnswerStatus);
		selectView = findViewById(R.id.tvSelect);

		Typeface myCustomFont = Typeface.createFromAsset(getAssets(),"Montserrat-Regular.otf");
		secretTitleView.setTypeface(myCustomFont);
		questionView.setTypeface(myCustomFont);
		answerTitleView.setTypeface(myCustomFont);
		answerStatusView.setTypeface(myCustomFont);
		selectView.setTypeface(myCustomFont);
		
		
		try {
			Bundle extras = getIntent().getExtras();
			// With no extras the exception is caught and questionIndex stays null.
			questionIndex = extras.getString("text");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The id string is parsed back to an int and matched against the R.id values tv1 to tv9.
		// For example, the id of tv3 selects password_question_03. Any other id leaves the
		// question view with its layout text.
		switch(Integer.parseInt(questionIndex)){
		case R.id.tv1 :	questionView.setText(getResources().getString(R.string.password_question_01));
		  	    		break;
		case R.id.tv2 : questionView.setText(getResources().getString(R.string.password_question_02));
						break;
		case R.id.tv3 : questionView.setText(getResources().getString(R.string.password_question_03));
						break;		
		case R.id.tv4 : questionView.setText(getResources().getString(R.string.password_question_04));
						break;
		case R.id.tv5 : questionView.setText(getResources().getString(R.string.password_question_05));
						break;
		case R.id.tv6 : questionView.setText(getResources().getString(R.string.password_question_06));
						break;
		case R.id.tv7 : questionView.setText(getResources().getString(R.string.password_question_07));
						break;
		case R.id.tv8 : questionView.setText(getResources().getString(R.string.password_question_08));
						break;
		case R.id.tv9 : questionView.setText(getResources().getString(R.string.password_question_09));
						break;
		}
	}


	public void saveBtnClick(View view) {
		try{
			// Any failure while reading the field is treated as no answer.
			answer = answerEditText.getText().toString();
		}
		catch(Exception e){
			answer = null;
		}
		
		// TextUtils.isEmpty treats both null and "" as empty, so nothing is saved until at least
		// one character is typed.
		if (TextUtils.isEmpty(answer)) {
			ToastUtils.showToast(R.string.password_answer_null_toast);
		} else {
			// Each write is its own commit and is written synchronously before the next line runs.
			prefs.edit().putString("QuestionKey", questionIndex).commit();	
			prefs.edit().putString("AnswerKey", answer).commit();	
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden with the field's window token before the field is cleared and
			// the activity closes.
			imm.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
			answerEditText.setText("");
			ToastUtils.showToast(R.string.password_answer_set_toast);
			// Both flags are set only after a non-empty answer has been stored.
			prefs.edit().putBoolean("resetRunning", true).commit();	
			prefs.edit().putBoolean("securityQuestion", true).commit();
			startActivity(new Intent(this,NewDoorSettings.class));
			
			finish();
		}

	}

}
