/*
 * Wraps each item view supplied by a subclass in a FancyCoverFlowItemWrapper that copies the
 * parent FancyCoverFlow's reflection settings. getView is final, so subclasses provide content
 * only through getCoverFlowItem, which gets the recycled content view and must not return null.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {
    public abstract View getCoverFlowItem(int i, View view, ViewGroup viewGroup);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FancyCoverFlowItemWrapper view;
        // The parent is cast without a check, so this adapter works only inside a FancyCoverFlow.
        FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) parent;
        View content = null;
        if (convertView != null) {
            view = (FancyCoverFlowItemWrapper) convertView;
            // The recycled wrapper's child at index 1 is passed to getCoverFlowItem for reuse; for
            // a new wrapper it stays null.
            content = view.getChildAt(1);
            // Emptying the wrapper before the content is added again keeps it from holding the old
            // view as well.
            view.removeAllViews();
        } else {
            view = new FancyCoverFlowItemWrapper(parent.getContext());
        }
        View contentView = getCoverFlowItem(position, content, parent);
        if (contentView == null) {
            throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
        }
        boolean isReflectionEnabled = fancyCoverFlow.isReflectionEnabled();
        view.setReflectionEnabled(isReflectionEnabled);
        // Gap and ratio are copied only when reflection is on; otherwise the wrapper keeps its
        // earlier values.
        if (isReflectionEnabled) {
            view.setReflectionGap(fancyCoverFlow.getReflectionGap());
            view.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
        }
        view.addView(contentView);
        // The wrapper takes the content view's layout params, so the content decides the item's
        // size in the flow.
        view.setLayoutParams(contentView.getLayoutParams());
        return view;
    }
}
