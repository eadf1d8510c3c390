/*
 * Lets the user pick a lock-screen background photo from the gallery or the camera, previews it,
 * and saves its file path as picturePath in lock_prefs. The two button handlers start other
 * activities. onActivityResult turns the returned image into a file path, decodes it for the
 * preview and swaps the button panel for the preview panel. The set and cancel buttons write the
 * chosen path or an empty string and then close the screen. The camera output URI survives
 * recreation through the instance-state bundle. picturePath and pickedImageUri are static, so
 * every instance shares them.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;

import java.io.File;

public class NewDoorChoosePhoto extends Activity{
	
	private Button setThemeBtn;
	private Button cancelBtn;
	private ImageView myImageView;
	private ImageView myBlurImageView;
	/**
	 * The distinct request codes 15 and 20 let onActivityResult tell camera results from gallery
	 * results.
	 */
	private int CAMERA_PIC_REQUEST = 15;
	private int RESULT_LOAD_IMAGE = 20;
	Uri cameraImageUri = null;
	static Uri pickedImageUri;
	static String picturePath = null;
	
	private RelativeLayout rlImageShowView;
	private LinearLayout llMainBtnView;
	Vibrator vibrator;
	/**
	 * Kept so onDestroy can hand the decoded preview to DoorConstant.cleanUp.
	 */
	Bitmap previewBitmap;

	/**
	 * Static and assigned in onCreate, so the button handlers and listeners depend on onCreate
	 * having run.
	 */
	private static SharedPreferences sharedpreferences;
	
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
	
	public void cameraBtnClick(View view){
		try{
		// A 30 ms pulse fires only when the isVibration preference is true, and the same check
		// guards every button on this screen.
		if (sharedpreferences.getBoolean("isVibration", false)) 
			vibrator.vibrate(30);	
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		// The camera app is told to write a full-size image to a new file at the root of
    		// external storage, named after the current time in milliseconds. Any exception while
    		// starting it shows the noPermissionCamera toast.
    		cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg"));  
    		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.noPermissionCamera), Toast.LENGTH_SHORT).show();
		}
	}
	public void galleryBtnClick(View view){
		try{
				if (sharedpreferences.getBoolean("isVibration", false)) 
					vibrator.vibrate(30);	
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, RESULT_LOAD_IMAGE);
	
			}catch(Exception e){ 
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.noPermissionGallery), Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * Turns a content URI into a file path by querying its MediaStore DATA column and reading the
	 * first row. managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Gallery results are handled without checking resultCode. If a cancelled pick returns
			// no data, data.getData throws and the outer catch restores the button panel.
			if (requestCode == RESULT_LOAD_IMAGE) {

				pickedImageUri = data.getData();
				if (pickedImageUri != null) {
					picturePath = getPath(pickedImageUri);
					// The suffix test is case-sensitive against the listed spellings. For example,
					// photo.jpg passes while photo.Jpg does not, and the button panel then stays
					// shown.
					if (picturePath != null
							&& (picturePath.endsWith(".jpeg")
								|| picturePath.endsWith(".jpg")
								|| picturePath.endsWith(".png")
								|| picturePath.endsWith(".bmp")
								|| picturePath.endsWith(".JPEG")
								|| picturePath.endsWith(".JPG")
								|| picturePath.endsWith(".PNG")
								|| picturePath.endsWith(".BMP") || picturePath
									.endsWith(".gif"))) {
						// The panels are swapped before the file is checked, so a path whose file
						// is gone still shows the preview panel, with no image decoded.
						rlImageShowView.setVisibility(View.VISIBLE);
						llMainBtnView.setVisibility(View.GONE);
						File imgFile = new File(picturePath);
						if (imgFile.exists()) {
							previewBitmap = DoorConstant
									.decodeFile(imgFile.getAbsolutePath());
							DoorConstant.reduceTransparency(previewBitmap,
									myBlurImageView);
						}
					}
				}

			} else if (requestCode == CAMERA_PIC_REQUEST) {
				switch (resultCode) {
				case Activity.RESULT_OK: {
					if (cameraImageUri != null) {
						// The camera returns no data here. The path comes from the URI chosen in
						// cameraBtnClick, which onRestoreInstanceState restores if the activity
						// was recreated meanwhile.
						picturePath = cameraImageUri.getPath();
						rlImageShowView.setVisibility(View.VISIBLE);
						llMainBtnView.setVisibility(View.GONE);
						File imgFile = new File(picturePath);
						if (imgFile.exists()) {
							previewBitmap = DoorConstant
									.decodeFile(imgFile.getAbsolutePath());
							try{
								if(previewBitmap!=null){
									DoorConstant
									.reduceTransparency(previewBitmap,
											myBlurImageView);
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
				break;
				// A cancelled or failed capture shows the formatString toast and returns to the
				// button panel.
				case Activity.RESULT_CANCELED: {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.formatString),
							Toast.LENGTH_SHORT).show();
					rlImageShowView.setVisibility(View.GONE);
					llMainBtnView.setVisibility(View.VISIBLE);
				}
				break;
				default: {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.formatString),
							Toast.LENGTH_SHORT).show();
					rlImageShowView.setVisibility(View.GONE);
					llMainBtnView.setVisibility(View.VISIBLE);
				}
				break;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// Any failure while handling a result falls back to the button panel.
			rlImageShowView.setVisibility(View.GONE);
			llMainBtnView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_door_choosephoto);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		InitAdmobBanner();
		
		llMainBtnView = findViewById(R.id.llMainBtn);
		rlImageShowView = findViewById(R.id.rlImageShow);
		myImageView = findViewById(R.id.myMainIV);
		myBlurImageView = findViewById(R.id.myBlurPhoto);
		setThemeBtn = findViewById(R.id.setThemeBtn);
		cancelBtn = findViewById(R.id.cancelBtn);
		previewBitmap = null;
		
		sharedpreferences = getSharedPreferences("lock_prefs",MODE_PRIVATE);
		
		// theme_bg defaults to 0 and must lie between 0 and 9 to index the ten backgrounds below.
		int lockScreenBackgroundId = sharedpreferences.getInt("theme_bg",0);
		
		int bgs[] = { 
				R.drawable.smtheam1,R.drawable.smtheam2,R.drawable.smtheam3,R.drawable.smtheam4,R.drawable.smtheam5,
				R.drawable.smtheam6,R.drawable.smtheam7,R.drawable.smtheam8,R.drawable.smtheam9,R.drawable.smtheam10
		};
		
		// The main image view shows the current theme background, while a picked photo goes only
		// to the blur view.
		myImageView.setBackgroundResource(bgs[lockScreenBackgroundId]);
		
		setThemeBtn.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				if(sharedpreferences.getBoolean("isVibration", false))
					vibrator.vibrate(30);	
				// picturePath is static, so it holds the last accepted or captured path, which may
				// come from an earlier visit to this screen.
				sharedpreferences.edit().putString("picturePath", picturePath).commit();
				NewDoorSettings.InitAdmobInterstitial();
				finish();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sharedpreferences.getBoolean("isVibration", false))
					vibrator.vibrate(30);	
				// Cancel stores an empty string rather than removing the key.
				sharedpreferences.edit().putString("picturePath", "").commit();
				NewDoorSettings.InitAdmobInterstitial();
				finish();
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Brings back the camera output URI saved in onSaveInstanceState, which is needed when the
		// activity is recreated while the camera app is in front.
		cameraImageUri = savedInstanceState.getParcelable("file_uri");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("file_uri", cameraImageUri);
		outState.putBoolean("instance", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DoorConstant.cleanUp(previewBitmap);
		
	}
}
