/*
 * Cold-start test: the application class is the app's own, and the launcher intent targets
 * MainActivity. The started activity must show a toolbar with a navigation icon and add, PDF and
 * photo menu items, an empty list and no showing dialog.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.autoviewer.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheEmptyListWithItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AutoViewerApplication);
        // The launch intent is resolved from the package, as a home-screen tap would be.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Waits for background work and runs what it posted, so the list adapter and menu are in
        // place.
        TestUtil.drain();

        Toolbar toolbar = activity.findViewById(R.id.act_main_toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.action_add));
        assertNotNull(menu.findItem(R.id.action_pdf));
        assertNotNull(menu.findItem(R.id.action_photo));
        RecyclerView list = activity.findViewById(R.id.act_main_recycler);
        // With nothing stored yet, the list holds no entries.
        assertEquals(0, list.getAdapter().getItemCount());
        // getLatestDialog is dereferenced, so a dialog must already exist at this point, yet it
        // must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
