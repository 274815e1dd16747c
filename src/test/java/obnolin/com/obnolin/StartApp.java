/*
 * Launches the app from the launcher intent and waits for the splash screen to hand over to home.
 * It then prints the home screen's title, the category names, and the cart's item count and total.
 */
package obnolin.com.obnolin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

/**
 * The app's start (README): Android, here Robolectric, launches SplashActivity as the launcher
 * does; this prints what the home screen then shows. Not one of the tests (surefire's names).
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = launch(launcher);
        // The splash finishes once it has opened home.
        waitFor(splash::isFinishing);
        HomeActivity home = next(splash, HomeActivity.class);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_category);
        StringBuilder screen = new StringBuilder("\n== " + home.getSupportActionBar().getTitle() + " ==\nCategories:");
        // Reads each category row's name in grid order.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            screen.append("\n  ").append(text(row(grid, i), R.id.tv_category_name));
        }
        screen.append("\nCart: ").append(text(home.getWindow().getDecorView(), R.id.tvcartitem)).append(" items, ")
                .append(text(home.getWindow().getDecorView(), R.id.tvtotalprice)).append('\n');
        System.out.println(screen);
    }
}
