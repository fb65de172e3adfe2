/*
 * Looks up the launcher activity through the package manager's launch intent and builds it through
 * create, start and resume under Robolectric. It then gives the main looper 100 ms for posted
 * work. Last, it prints the text of every visible TextView, walking the view tree depth first from
 * the window's decor view.
 */
package com.tb.friendvideostatus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the app's start in its host (the README's start command). Robolectric opens the
 * manifest's launcher activity and this prints the text that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails with ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets delayed posts run before printing, so text set just after start-up is included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println(launcher.getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // isShown also needs every ancestor to be visible, so text in hidden parts of the screen
        // is left out.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
