/*
 * Shows ten theme images in a reflected cover-flow carousel, opened at the index saved under
 * "theme_bg" in the "lock_prefs" preferences, and plays a video ad when the select button is
 * tapped. The static preferences and activity fields are set in onCreate, and the static nested
 * adapter reads the preferences. So onCreate must run before the carousel queries the adapter. The
 * adapter writes "theme_bg" each time it is asked for an item id. Each carousel item is a
 * CustomViewGroup holding one ImageView, and views are reused when the carousel passes one back.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator.FancyCoverFlow;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator.FancyCoverFlowAdapter;

public class NewDoorThemes extends Activity {
    /**
     * The array index is the value stored as "theme_bg". For example, index 0 is smtheam1 and
     * index 9 is smtheam10.
     */
    public static int[] images = {R.drawable.smtheam1, R.drawable.smtheam2,
            R.drawable.smtheam3, R.drawable.smtheam4, R.drawable.smtheam5,
            R.drawable.smtheam6,
            R.drawable.smtheam7, R.drawable.smtheam8, R.drawable.smtheam9, R.drawable.smtheam10};
    /**
     * Static so the static ThemeAdapter can write the chosen index without holding an activity
     * reference.
     */
    static SharedPreferences preferences;
    static Activity activity;
    TextView selectThemeView, selectView;


    private void InitAdmobBanner() {
        if(DoorConstant.isNetworkAvailable(this)) {
            try {
                AdView mAdView = findViewById(R.id.adViewBottom);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Android requires window features to be requested before setContentView, so this order
          // must be kept.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
          setContentView(R.layout.new_door_theme);
          // Called during creation, before selectClick can reach DoorConstant.showVideoAd.
          DoorConstant.loadVideoAd(this);
          preferences = getSharedPreferences("lock_prefs", MODE_PRIVATE);
          InitAdmobBanner();
          activity = this;
          Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
          selectThemeView = this.findViewById(R.id.selectThemeTxt);
          selectView = this.findViewById(R.id.tvSelect);
          selectThemeView.setTypeface(typeface);
          selectView.setTypeface(typeface);

          FancyCoverFlow fancyCoverFlow = findViewById(R.id.fancyCoverFlow);
          fancyCoverFlow.setReflectionEnabled(true);

          // Defaults to 0, the first theme, when nothing has been saved. A saved 3 opens the
          // carousel on smtheam4.
          int savedTheme = preferences.getInt("theme_bg", 0);
          fancyCoverFlow.setAdapter(new ThemeAdapter());
          fancyCoverFlow.setSelection(savedTheme);
     }

    /**
     * Only shows the video ad. The chosen theme index is stored by the adapter's getItemId, not
     * here.
     */
    public void selectClick(View view) {
        try {
            DoorConstant.showVideoAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ThemeAdapter extends FancyCoverFlowAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Integer getItem(int i) {
            return images[i];
        }

        @Override
        public long getItemId(int i) {
            // Every call overwrites the stored theme with the queried position, so the saved value
            // is whatever position the carousel last asked about.
            preferences.edit().putInt("theme_bg", i).apply();
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            CustomViewGroup customViewGroup = null;

            // A reused view comes from an earlier call to this adapter, so it is always a
            // CustomViewGroup and only its image needs replacing.
            if (reuseableView != null) {
                customViewGroup = (CustomViewGroup) reuseableView;
            } else {
                customViewGroup = new CustomViewGroup(viewGroup.getContext());
                customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // getItem returns the drawable resource id for that index, which setImageResource
            // takes directly.
            customViewGroup.getImageView().setImageResource(getItem(i));

            return customViewGroup;
        }
    }
    /**
     * A vertical LinearLayout whose only child is a full-size ImageView, so the adapter can swap
     * images on reused views.
     */
    private static class CustomViewGroup extends LinearLayout {
        private ImageView imageView;

        private CustomViewGroup(Context context) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);

            this.imageView = new ImageView(context);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                                            LayoutParams.MATCH_PARENT);

            this.imageView.setLayoutParams(imageViewLayoutParams);
            // Lets the ImageView resize its bounds to keep the drawable's aspect ratio.
            this.imageView.setAdjustViewBounds(true);

            this.addView(imageView);
        }

        private ImageView getImageView() {
            return imageView;
        }
    }

}
