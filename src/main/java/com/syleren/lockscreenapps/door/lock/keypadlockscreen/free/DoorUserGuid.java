/*
 * Shows a full-screen, title-less, four-page swipeable guide, with each page built by
 * FragmentViewPager from a tag and a drawable. Opening the guide clears the "isFirstTime" flag in
 * "lock_prefs". Code that checks that flag therefore treats the guide as seen, even if the user
 * leaves before the last page.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

public class DoorUserGuid extends FragmentActivity {

    private static SharedPreferences sharedpreferences;

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count must match getItem's cases. Any position above 2 falls through to the
            // fourth page.
            return 4;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {

                case 0:
                    return FragmentViewPager.newInstance("f1", R.drawable.ugbg1);
                case 1:
                    return FragmentViewPager.newInstance("f2", R.drawable.ugbg2);

                case 2:
                    return FragmentViewPager.newInstance("f3", R.drawable.ugbg3);

                default:
                    return FragmentViewPager.newInstance("f4", R.drawable.ugbg4);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.door_user_guid);
        sharedpreferences = getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the pages appear.
        sharedpreferences.edit().putBoolean("isFirstTime", false).commit();

        ViewPager pager = findViewById(R.id.container);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

    }

}
