package com.briviro.leap.ui2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briviro.leap.R;

/**
 * Lays out child R.id.icon and an optional R.id.text below it, both centered horizontally. The
 * pair is placed vertically by RATIO. The icon child is required; the label may be absent.
 */
public class FlatButton extends FrameLayout {
    private final static int DISTANCE = 4; // the space between icon and label, in dp
    /**
     * Slightly below center. For example, height 100px and content 60px give top = (int)(40 *
     * 0.5625) = 22, leaving 18px below.
     */
    private final static float RATIO = 0.5625f;// share of the free vertical space placed above the content

    public FlatButton(Context context) {
        super(context);
    }

    public FlatButton(Context context, AttributeSet atr, int defstyle) {
        super(context, atr, defstyle);
    }

    public FlatButton(Context context, AttributeSet atr) {
        super(context, atr);
    }

    // dp -> px
    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // add 0.5f,so that the value to int will be more accurate
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //only do the layout code when the view size changed
        if (changed) {

            int width = r - l;
            int height = b - t;

            int distance = dp2px(DISTANCE);

            View icon = findViewById(R.id.icon);
            View label = findViewById(R.id.text);

            int iconHeight = icon.getMeasuredHeight();
            int labelHeight = 0;
            if (label != null)
                labelHeight = label.getMeasuredHeight();

            // icon and label total height
            int contentHeight = (label != null) ? (iconHeight + labelHeight + distance) : iconHeight;

            // If the content is taller than the view, this goes negative and the icon starts above
            // the top edge.
            int contentT = (int) ((height - contentHeight) * RATIO); // y position of icon's top

            // center the icon horizontally
            int iconWidth = icon.getMeasuredWidth();
            int iconStartLeft = (width - iconWidth) / 2;

            icon.layout(iconStartLeft, contentT, iconStartLeft + icon.getMeasuredWidth(), contentT + icon.getMeasuredHeight());

            // the label starts below the icon, separated by distance
            int labelT = contentT + icon.getMeasuredHeight() + distance;
            // the start left point
            if (label != null) {
                int labelStartLeft = (width - label.getMeasuredWidth()) / 2;
                label.layout(labelStartLeft, labelT, labelStartLeft + label.getMeasuredWidth(), labelT + label.getMeasuredHeight());
            }
        }

    }

    public void setButtonChecked(boolean checked) {
        findViewById(R.id.icon).setEnabled(checked);
        View label = findViewById(R.id.text);
        if (label != null)
            label.setEnabled(checked);
    }

    public void setImage(int resId) {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(resId);
    }

    public void setAnimation(int resId) {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(resId);
        // resId must be an animation-list drawable, otherwise this cast throws ClassCastException.
        AnimationDrawable aniDraw = (AnimationDrawable) icon.getDrawable();
        aniDraw.start();
    }
}
