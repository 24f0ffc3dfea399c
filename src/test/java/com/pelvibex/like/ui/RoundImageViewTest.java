/*
 * Checks RoundImageView's auth badge: a known flag sets its icon, an unknown flag changes nothing,
 * and COMMON_USER hides it.
 */
package com.pelvibex.like.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelvibex.like.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewTest {

    @Test
    public void unknownAuthFlagKeepsTheLastBadge() {
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());
        View badge = view.findViewById(R.id.image_auth);

        view.setAuthImage(RoundImageView.AUTH_COMPANY);
        // 7 matches no known flag, so the badge stays visible with the company icon that was set
        // before.
        view.setAuthImage(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.auth_company_icon,
                shadowOf(((android.widget.ImageView) badge).getDrawable()).getCreatedFromResId());

        // A common user has no badge, so the view is removed from the layout with GONE.
        view.setAuthImage(RoundImageView.COMMON_USER);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
