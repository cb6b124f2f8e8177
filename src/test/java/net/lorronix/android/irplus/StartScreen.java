/*
 * Builds the launcher activity, runs its pending main-looper work, then walks the window's view
 * tree depth first and prints one line per visible view. A dialog still showing afterwards is
 * walked the same way.
 */
package net.lorronix.android.irplus;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: starts the launcher under Robolectric and prints each shown view's class, id
 * name and text, then those of a dialog shown over it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    private static void print(View view, String indent) {
        // A view that isn't VISIBLE is skipped together with all of its children, so a hidden
        // subtree prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // A view without an id, or whose id has no resource entry (the exception caught
            // below), prints no #name.
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        MainTabbedActivity activity = Robolectric.setupActivity(MainTabbedActivity.class);
        // Runs work the activity posted during start-up, such as showing a dialog, before the tree
        // is read.
        ShadowLooper.idleMainLooper();
        print(activity.getWindow().getDecorView(), "");
        // a dialog shown over the screen, e.g. the disclaimer on the first start
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        }
    }
}
