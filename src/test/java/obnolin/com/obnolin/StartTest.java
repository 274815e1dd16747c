/*
 * Checks the start-up path: the splash fetches categories and opens home, and still does so when a
 * storage permission rationale is due. With the server down, it stays on the splash screen and
 * shows a retry toast.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void splashFetchesTheCategoriesAndOpensHome() {
        HomeActivity home = home();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_category);
        // The server returns three categories, with Vegetables first and Dairy third.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Vegetables", text(row(grid, 0), R.id.tv_category_name));
        assertEquals("Dairy", text(row(grid, 2), R.id.tv_category_name));
    }

    @Test
    public void afterAnEarlierDenialTheStoragePermissionIsAskedAgainAndHomeStillOpens() {
        // Marks the storage permission as denied before, so the splash asks again, and home must
        // still open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity splash = launch(new Intent());
        waitFor(splash::isFinishing);
        next(splash, HomeActivity.class);
    }

    @Test
    public void withTheServerDownTheAppStaysOnTheSplashScreen() {
        // With the server stopped, the splash only toasts Please Retry and opens nothing; the
        // finally block restarts the server for later tests.
        ShopStub.stop();
        try {
            SplashActivity splash = launch(new Intent());
            afterTasks();
            assertEquals("Please Retry", toast());
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            ShopStub.start();
        }
    }
}
