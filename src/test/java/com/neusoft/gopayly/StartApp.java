package com.neusoft.gopayly;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric against the backend stand-in holding
 * stubs/backend/data.json, signed in through the sign-in stand-in; opens the launcher, then each
 * of its entries, and prints what each screen shows.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        backend.load(new File("stubs/backend/data.json"));
        signIn();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(launcher);
        for (int entry : new int[]{R.id.buttonSiQuery, R.id.buttonEcard, R.id.buttonMembers, R.id.buttonAccount}) {
            click(launcher, entry);
            Activity screen = startNext(launcher).get();
            // let the screen's requests and delayed steps run
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            print(screen);
        }
    }

    private static void print(Activity activity) {
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("== " + activity.getClass().getSimpleName() + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
