// Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity): a layout showing its content, a loading state or an error state.
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ProgressActivity extends RelativeLayout {
    private LinearLayout loadingView, errorView;
    private ImageView errorIcon;
    private TextView errorTitle, errorMessage;
    private Button errorButton;
    private final Map<View, Integer> contentVisibility = new HashMap<>();

    public ProgressActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = addStateView();
            loadingView.addView(new ProgressBar(getContext()));
        }
        show(loadingView);
    }

    public void showError(Drawable icon, String title, String message, String buttonText, View.OnClickListener listener) {
        if (errorView == null) {
            errorView = addStateView();
            errorIcon = new ImageView(getContext());
            errorTitle = new TextView(getContext());
            errorTitle.setTypeface(Typeface.DEFAULT_BOLD);
            errorTitle.setTextSize(18);
            errorMessage = new TextView(getContext());
            errorMessage.setGravity(Gravity.CENTER);
            errorButton = new Button(getContext());
            errorView.addView(errorIcon);
            errorView.addView(errorTitle);
            errorView.addView(errorMessage);
            errorView.addView(errorButton);
        }
        errorIcon.setImageDrawable(icon);
        errorTitle.setText(title);
        errorMessage.setText(message);
        errorButton.setText(buttonText);
        errorButton.setOnClickListener(listener);
        show(errorView);
    }

    private LinearLayout addStateView() {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    // stateView null shows the content children again with the visibility they had before.
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView || child == errorView) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else if (stateView == null) {
                Integer visibility = contentVisibility.remove(child);
                if (visibility != null) child.setVisibility(visibility);
            } else {
                if (!contentVisibility.containsKey(child)) contentVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }
}
