/*
 * Holds app-wide static state and helpers used across screens: screen size, an expected time with
 * a one-day interval, promoted-app strings, a JSON result and the rewarded video ad. As an
 * activity it only loads "lock_prefs" into an instance field; everything else is static. The ad
 * calls must run in order: loadVideoAd creates and starts loading mRewardedAd, and showVideoAd
 * later shows it or falls back to an interstitial, finishing the calling activity either way. The
 * bitmap helpers decode file images within a memory budget, recycle bitmaps and draw faded copies.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorSettings;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class DoorConstant extends Activity {

    public SharedPreferences sharedpreferences;

    public static String status = "num";
    public static int screenWidth, screenHeight;
    public static RewardedVideoAd mRewardedAd;
    public static long expectedTime;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int.
     */
    public static final int interval = 24 * 60 * 60 * 1000;

    public static JSONObject jsonResult;

    public static String image_url = "image_url";
    public static String redirect_url = "store_url";
    public static String premiumAppUrl = "noURL";
    public static String premiumAppResponse = "noResponse";
    /**
     * The studio service address used while the "serviceUrl" setting in "lock_prefs" is unset.
     */
    public static final String defaultServiceUrl = "http://203.0.113.10:8089";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when an active network is connected or connecting. It returns false when
     * there is no active network or when the lookup throws.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                isConnected = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new  BitmapFactory.Options();
            // This first pass reads only outWidth and outHeight without allocating pixels. That
            // pass consumes the stream, so the file is opened again for the real decode.
            o.inJustDecodeBounds = true;
            o.inDither = false;
            o.inPurgeable = true;
            o.inInputShareable = true;
            o.inTempStorage = new byte[32 * 1024];
            FileInputStream fis1 = new FileInputStream(path);
            try {
                BitmapFactory.decodeStream(fis1, null, o);
            } finally {
                fis1.close();
            }
            // The budget is a quarter of the maximum heap: a 256 MB heap gives 64 MB, or
            // 67,108,864 bytes.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 100*25);
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The estimate assumes 4 bytes per pixel and doubles the sample size until the image
            // fits. Example with a 128 MB heap (budget 33,554,432): a 4000x3000 image needs
            // 48,000,000 bytes, which is too large, so scale becomes 2 and 2000*1500*4 =
            // 12,000,000 fits.
            while ((o.outWidth / scale) *(o.outHeight / scale) * 4 > maxMemory) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new  BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inDither = false;
            o2.inPurgeable = true;
            o2.inInputShareable = true;
            o2.inTempStorage = new byte[32 * 1024];
            FileInputStream fis2 = new FileInputStream(path);
            try {
                bitmap = BitmapFactory.decodeStream(fis2, null, o2);
            } finally {
                fis2.close();
            }

        } catch (IOException e) {
        }
        // The result is null if opening or reading the file throws IOException, since that
        // exception is swallowed, or if the decoder returns nothing.
        return bitmap;
    }

    /**
     * Recycling frees the pixel memory, so the bitmap must not be drawn afterwards. A null
     * argument is ignored.
     */
    public static void cleanUp(Bitmap bm) {
        if (bm != null) {
            bm.recycle();
            System.gc();
        }
    }

    public static void reduceTransparency(Bitmap bitmap, ImageView imageView) {
        try {
            Bitmap transparentBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBitmap);

            final Paint paint = new Paint();
            // Alpha 0x44 is 68 out of 255, about 27% opacity. The fade is drawn onto a new bitmap,
            // and the source bitmap is left unchanged.
            paint.setAlpha(0x44);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            imageView.setImageBitmap(transparentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void loadVideoAd(final Activity activity) {
        // This replaces any earlier instance. The ad unit id comes from a string resource.
        mRewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedAd.loadAd(activity.getResources().getString(R.string.admob_rewarded_video), new AdRequest.Builder().build());
    }

    public static void showVideoAd(Activity activity) {

        try {
            // If loadVideoAd was never called, mRewardedAd is null. The resulting exception is
            // caught below, and the activity still finishes.
            if (mRewardedAd.isLoaded()) {
                mRewardedAd.show();
                activity.finish();
            } else {
                // When the rewarded ad is not ready yet, this falls back to
                // NewDoorSettings.InitAdmobInterstitial.
                NewDoorSettings.InitAdmobInterstitial();
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }
}
