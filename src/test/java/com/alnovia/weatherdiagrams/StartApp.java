/*
 * Runs the app as a scripted session: it launches the launcher screen, then plays the steps of the
 * "steps" system property, separated by ";", printing after each the current screen's visible
 * texts and any open dialog. A stack of activity controllers mirrors the back stack: follow() lets
 * background work finish, opens the screens the top one starts, destroys those that finish and
 * resumes the one beneath.
 */
package com.alnovia.weatherdiagrams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;

/** The start (README.md), not a test: launches the app, then plays the user's -Dsteps. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The head is the screen on top; push, peek and pop all work there.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        screens.push(Screens.launch());
        follow();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            System.out.println("> " + step.trim());
            // A step is a verb, then a view id name or row number, and for type the rest of the
            // line, which the limit of 3 keeps with its spaces.
            String[] word = step.trim().split(" ", 3);
            Activity screen = screens.peek().get();
            // getIdentifier gives 0 for an unknown or missing name; ok and pick don't use it.
            int id = screen.getResources().getIdentifier(word.length > 1 ? word[1] : "", "id", screen.getPackageName());
            switch (word[0]) {
                case "ok" -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                case "type" -> ((EditText) screen.findViewById(id)).setText(word[2]);
                case "click" -> screen.findViewById(id).performClick();
                case "pick" -> ((ListView) screen.findViewById(R.id.listLocalita)).performItemClick(null, Integer.parseInt(word[1]), 0);
                case "menu" -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
                case "drawer" -> ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
                default -> throw new IllegalArgumentException(step);
            }
            follow();
        }
    }

    /** Lets the app's threads run, starts the screens it asks for, drops those it finishes, then prints. */
    private void follow() throws Exception {
        for (boolean changed = true; changed; ) {
            // About two seconds of 20 ms sleeps and looper idles let the app's own threads post
            // their results before queued AsyncTasks are awaited.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Screens.settle();
            Activity top = screens.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            changed = next != null;
            // No component means another app: a chooser's wrapped intent gives the printed action
            // and stream, otherwise the action and data URI; changed stays true, so the loop looks
            // once more.
            if (next != null && next.getComponent() == null) {
                Intent sent = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("to another app: " + next.getAction() + " "
                        + (sent == null ? next.getDataString() : sent.getAction() + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM)));
            } else if (next != null) {
                // A finishing top is destroyed before the new screen goes on; a live one is only
                // paused and stopped, so it can be resumed later.
                if (top.isFinishing()) {
                    screens.pop().pause().stop().destroy();
                } else {
                    screens.peek().pause().stop();
                }
                screens.push(Screens.start(next));
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                changed = true;
            }
        }
        System.out.println("screen: " + screens.peek().get().getClass().getSimpleName());
        show(screens.peek().get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            show(dialog.getWindow().getDecorView());
        }
    }

    private static void show(View view) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView subclass, such as buttons and edit fields, prints its text; empty texts
        // are skipped.
        if (view instanceof TextView text && text.getText().length() > 0) {
            System.out.println("  " + text.getText());
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            show(group.getChildAt(i));
        }
    }
}
