package com.pelvibex.like.utils;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvibex.like.core.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: signs in as the launcher does, and starts and follows screens as a device would. */
public final class Screens {

    private Screens() {
    }

    /** Logs a mobile number in against the backend and stores the session as LoginActivity does. */
    public static LoginResponse signIn(String mobile) {
        LoginResponse login = Backend.login(mobile);
        ShareUtil.saveStringData(RuntimeEnvironment.getApplication(), "SESSION_TOKEN", login.session_token);
        ShareUtil.saveStringData(RuntimeEnvironment.getApplication(), "REFRESH_TOKEN", login.refresh_token);
        ShareUtil.saveIntData(RuntimeEnvironment.getApplication(), "USER_ID", login.user_id);
        return login;
    }

    /** Creates, starts and resumes the activity with the intent, then lets its requests be answered. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Clicks the view and lets the requests it sends be answered. */
    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        Backend.settle();
    }

    /**
     * Lays the view out 480 wide and tall enough for all its items, drags a finger through the
     * heights ys (down at the first, up at the last) and lets the requests it sends be answered.
     */
    public static void drag(View view, int... ys) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, ys[i], 0));
        }
        Backend.settle();
    }

    /** The activity that the given one started last, started in its turn. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null) {
            // an implicit intent (e.g. the IM kit's rong:// view intent) goes where the manifest sends it
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            intent.setComponent(new ComponentName(target.packageName, target.name));
        }
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(type, intent);
    }

    /**
     * Follows the activity that the given one started last as the manifest's launch mode says
     * (Robolectric applies none): a mode other than standard hands the intent to the existing
     * activity, else a new one is started.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, T existing) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                .launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            return (T) next(from, existing.getClass());
        }
        shadowOf(from).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(existing, intent);
        Backend.settle();
        return existing;
    }
}
