package eu.jalberio.pollenvorhersage;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

import eu.jalberio.pollenvorhersage.fragments.PollenCityManagerFragmentNew;
import eu.jalberio.pollenvorhersage.stubserver.PollenServer;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts: MainActivity comes up with its toolbar, its navigation drawer and the first page. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @ClassRule
    public static final ExternalResource SERVER = localServer();

    /** The local server (stubs/server) for a test class, started before app classes read its address. */
    public static ExternalResource localServer() {
        return new ExternalResource() {
            private PollenServer server;

            @Override
            protected void before() throws IOException {
                server = PollenServer.startForApp();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Starts MainActivity as the launcher does and lets its start tasks finish. */
    static MainActivity launch() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainActivityStartsWithToolbarAndDrawer() {
        MainActivity activity = launch();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.mPollenToolbar);
        assertSame(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        ViewParent parent = toolbar.getParent();
        while (!(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        DrawerLayout drawerLayout = (DrawerLayout) parent;
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));

        // the toolbar's navigation button opens the drawer
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames, so the drawer's slide is stepped here as each frame would
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        // the first start downloads the forecast and opens the Orte page, which without favourites
        // hands on to the location manager
        assertEquals("Rhein-Main", new PollenManager(activity).getJPollenInfo().getRegionForRegionID(92).getRegionname());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame)
                instanceof PollenCityManagerFragmentNew);
    }
}
