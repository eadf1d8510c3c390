/*
 * One page of the user guide: a fragment showing a single drawable that fills the page.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragmentViewPager extends Fragment {

    /**
     * Stores the drawable id in the fragment arguments, which the framework keeps when it
     * recreates the fragment; the tag parameter is not stored.
     */
    public static FragmentViewPager newInstance(String tag, int drawable) {
        FragmentViewPager fragment = new FragmentViewPager();
        Bundle args = new Bundle();
        args.putInt("drawable", drawable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView page = new ImageView(getActivity());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is built in code with no layout file; FIT_XY stretches the image to fill both
        // sides, ignoring its aspect ratio.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        // Arguments are present for instances made through newInstance.
        page.setImageResource(getArguments().getInt("drawable"));
        return page;
    }
}
