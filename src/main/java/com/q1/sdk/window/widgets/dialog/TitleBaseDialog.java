/*
 * Places each subclass's layout inside a shared title-bar layout whose back and close icons call
 * ViewManagerImpl's back and close, and lets subclasses set the title once the view exists.
 */
package com.q1.sdk.window.widgets.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.ViewManagerImpl;

/**
 * A stacked dialog under the title bar: back returns to the previous dialog, close closes them all.
 */
public abstract class TitleBaseDialog extends BaseDialog {

    /**
     * Every stacked dialog must implement this; each subclass shown here leaves it empty.
     */
    public abstract void saveData();

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.layout_title, null);
        // The subclass layout is attached inside the title_view container, so its ids are found
        // through the same dialog.
        inflater.inflate(getLayoutId(), (ViewGroup) root.findViewById(R.id.title_view), true);
        root.findViewById(R.id.iv_back).setOnClickListener(v -> ViewManagerImpl.getInstance().back());
        root.findViewById(R.id.iv_close).setOnClickListener(v -> ViewManagerImpl.getInstance().close());
        return root;
    }

    /**
     * Works only after show has set the content, because findViewById goes through the dialog;
     * subclasses call it from init.
     */
    public void title(int resId) {
        ((TextView) findViewById(R.id.tv_title)).setText(resId);
    }
}
