/*
 * Makes every text view inside a bound preference row multi-line and unellipsized by walking the
 * row's view tree after the default binding.
 */
package com.seldedex.search.core.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Preference whose text views wrap onto several lines instead of being ellipsized.
 */
public class MyPreference extends Preference {
    public MyPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        wrapTextRecursively(view);
    }

    /**
     * Depth-first: groups recurse into each child, and any TextView leaf, including subclasses
     * such as buttons or edit fields, gets multi-line text with no ellipsis; other views are left
     * alone.
     */
    private void wrapTextRecursively(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                wrapTextRecursively(viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
    }
}
