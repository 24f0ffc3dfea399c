/*
 * Checks that IMPopupWindow passes its action clicks to the caller's listener and still shows
 * afterwards, while its cancel button dismisses it.
 */
package com.pelvibex.like.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.pelvibex.like.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMPopupWindowTest {

    @Test
    public void actionsReachTheCallerAndCancelDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the clicked view's id, since a
        // captured local cannot be reassigned.
        final int[] clicked = {0};
        IMPopupWindow window = new IMPopupWindow(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v.getId();
            }
        });
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        window.getContentView().findViewById(R.id.bt_im_report).performClick();
        assertEquals(R.id.bt_im_report, clicked[0]);
        // An action click does not dismiss the window; only cancel does.
        assertTrue(window.isShowing());

        window.getContentView().findViewById(R.id.bt_cancel).performClick();
        assertFalse(window.isShowing());
    }
}
