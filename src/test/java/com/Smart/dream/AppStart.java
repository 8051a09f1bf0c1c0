/*
 * Starts the app under Robolectric from the launch intent the package manager reports, then walks
 * up to ten screens in turn. Each activity is built and set up with the intent that started it,
 * the main looper is drained, and its title and visible texts are printed. The next intent is
 * taken from what that activity started, else from what the application started. The walk ends
 * when no started intent with a component is found.
 */
package com.Smart.dream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app as its host does. It creates the launcher activity that
 * the manifest names, follows every activity it starts, and prints what each screen shows.
 * Run alone with: mvn -q test -Dtest=AppStart (after bash stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", next);
        // The cap of 10 ends the walk if screens keep starting each other in a cycle, and an
        // intent without a component also ends it, since no class can be loaded for it.
        for (int screens = 0; next != null && next.getComponent() != null && screens < 10; screens++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling runs work that setup posted to the main thread, so the printed texts include
            // what those posts put on screen.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                // Activities started through the application context are recorded on the
                // application's shadow, not the activity's, so both places are checked.
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void show(Activity activity) {
        CharSequence title = activity.getTitle();
        // A title set on the support action bar replaces the activity's own title in the printout.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + title);
        texts(activity.findViewById(android.R.id.content));
    }

    private static void texts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
