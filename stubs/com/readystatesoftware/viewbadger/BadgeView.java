// Stand-in for the view badger library's BadgeView: a small red label with white text that
// show() draws over the top right corner of its target view and hide() takes away. It sits in
// the overlay of the target's parent, so the target stays where it is in its own parent (a
// RadioButton keeps working in its RadioGroup).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View mTarget;
    private boolean mShown = false;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        mTarget.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mShown) {
                    place();
                }
            }
        });
    }

    public void show() {
        ViewGroup parent = (ViewGroup) mTarget.getParent();
        if (parent == null) {
            return;
        }
        if (!mShown) {
            parent.getOverlay().add(this);
            mShown = true;
        }
        place();
        setVisibility(VISIBLE);
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) mTarget.getParent();
        if (mShown && parent != null) {
            parent.getOverlay().remove(this);
        }
        mShown = false;
        setVisibility(GONE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (mShown) {
            place();
        }
    }

    /** Lays the badge out at the target's top right corner, in the parent's coordinates. */
    private void place() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int w = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int h = getMeasuredHeight();
        int right = mTarget.getRight();
        int top = mTarget.getTop();
        layout(right - w, top, right, top + h);
        invalidate();
    }
}
