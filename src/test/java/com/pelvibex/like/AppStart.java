package com.pelvibex.like;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvibex.like.activity.ChooseTagsActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The app's start (not a test; the README's start command runs it): the backend replacement
 * behind the app's URLs, then the launcher activity that the manifest names, as a device starts
 * it. Prints what the screen shows and saves it as target/start.png. With -Dmobile=NUMBER it
 * then signs that number in through the launcher's form, picks the first interest tag on the
 * screen that follows and sends it, and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = Backend.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Screens.start(launcher, launch);
            String mobile = System.getProperty("mobile", "");
            if (!mobile.isEmpty()) {
                ((TextView) activity.findViewById(R.id.et_login_mobile)).setText(mobile);
                ((TextView) activity.findViewById(R.id.et_login_code)).setText("1234");
                Screens.click(activity.findViewById(R.id.bt_login));
                // a sign-in goes on to the interest tags: the first one is picked and sent
                activity = Screens.next(activity, ChooseTagsActivity.class);
                ListView tags = (ListView) activity.findViewById(R.id.lv_choose_tags);
                Screens.click(tags.getChildAt(0).findViewById(R.id.tag_choose_tag));
                Screens.click(activity.findViewById(R.id.bt_choose_tags));
                activity = Screens.next(activity, MainActivity.class);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(screen, "");
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start.png");
        } finally {
            server.stop();
        }
    }

    /** The texts and hints of the visible views, one a line, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
