package com.norbevan.pddkazakhstanexam;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start, as Android does it: builds MainActivity, runs past the splash and prints the screen
 * reached. Run by the README's start command, not by the tests. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title_text)).getText());
        System.out.println("Energy: " + ((TextView) activity.findViewById(R.id.energyButton)).getText());
        print(activity.findViewById(R.id.container));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
