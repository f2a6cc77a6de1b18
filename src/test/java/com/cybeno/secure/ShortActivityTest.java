/*
 * Robolectric tests for the shortcut link list, reached from home's favorite row. They check that
 * links are added, opened in a viewer, removed by long press, kept across a relaunch, and that a
 * blank field adds nothing.
 */
package com.cybeno.secure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybeno.secure.ui.home.VPNHome;
import com.cybeno.secure.ui.shortcut.ShortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShortActivityTest {
    /**
     * Types the link into the field and presses add.
     */
    static void add(ShortActivity screen, String link) {
        ((EditText) screen.findViewById(R.id.edit_link)).setText(link);
        screen.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void linksAreAddedOpenedRemovedAndKept() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = host.launch(VPNHome.class);
            home.findViewById(R.id.linear_add_favorite).performClick();
            ShortActivity screen = (ShortActivity) host.follow();
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyview_link);
            // This link has no scheme, and the next one has one.
            add(screen, "cybeno.test/help");
            host.until(() -> Host.rows(list) == 1);
            add(screen, "https://cybeno.test/status");
            host.until(() -> Host.rows(list) == 2);

            list.getChildAt(0).performClick();
            Intent view = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://cybeno.test/help", view.getDataString());

            // A long press removes the row; after it only the https link is left.
            list.getChildAt(0).performLongClick();
            host.until(() -> Host.rows(list) == 1);
            screen.finish();
            // A fresh screen must show the saved list, which still holds just the remaining link.
            ShortActivity again = host.launch(ShortActivity.class);
            RecyclerView kept = (RecyclerView) again.findViewById(R.id.recyview_link);
            host.until(() -> Host.rows(kept) == 1);
            // Each row of this list is itself a TextView.
            assertEquals("https://cybeno.test/status", ((TextView) kept.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void emptyFieldAddsNothing() throws Exception {
        try (Host host = new Host()) {
            ShortActivity screen = host.launch(ShortActivity.class);
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyview_link);
            // A field of spaces only counts as empty and adds no row, even after a second of
            // looper time.
            add(screen, "   ");
            host.advance(Duration.ofSeconds(1));
            assertEquals(0, Host.rows(list));
            add(screen, "cybeno.test");
            host.until(() -> Host.rows(list) == 1);
        }
    }
}
