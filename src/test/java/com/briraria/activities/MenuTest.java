/*
 * Builds the launcher Menu activity through its full setup, and checks that its grid offers four
 * entries in order: Agent Login, Agent Registration, Customer Login and Employee Login. It does
 * not extend the base class, so no agent or service data is set up.
 */
package com.briraria.activities;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import app.model.MenuItem2;

import com.briraria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void launcherShowsTheFourRoles() {
        // try-with-resources closes the controller after the checks.
        try (ActivityController<Menu> c = Robolectric.buildActivity(Menu.class).setup()) {
            GridView grid = c.get().findViewById(R.id.customgrid);
            assertEquals(4, grid.getAdapter().getCount());
            String[] titles = {"Agent Login", "Agent Registration", "Customer Login", "Employee Login"};
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], ((MenuItem2) grid.getAdapter().getItem(i)).getTitle());
            }
        }
    }
}
