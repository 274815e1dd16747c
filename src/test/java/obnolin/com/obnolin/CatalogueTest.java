/*
 * Tests browsing, the cart and search through the real screens. browse() taps a category on home
 * and follows the subcategory screen it starts. Quantities are checked both in the local database
 * and in each screen's cart bar. Snackbar and row helpers read what is displayed after idling the
 * looper and laying out the lists.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import LocalData.PerformDataBaseOprations;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CatalogueTest extends AppTest {

    static SubCategoryActivity browse(HomeActivity home, int category) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_category);
        row(grid, category).performClick();
        // The subcategory screen starts only after background work, so the test waits for an
        // intent before following it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, SubCategoryActivity.class);
    }

    @Test
    public void aCategoryShowsEachSubcategorysProductsUnderItsOwnTab() {
        SubCategoryActivity sub = browse(home(), 0);
        assertEquals("Vegetables", sub.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) sub.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Leafy", tabs.getTabAt(0).getText());
        ViewPager pager = (ViewPager) sub.findViewById(R.id.tabanim_viewpager);
        // Idling lets the pager create its first page before child 0 is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = pager.getChildAt(0);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.dummyfrag_scrollableview);
        assertEquals(2, list.getAdapter().getItemCount());
        View coriander = row(list, 1);
        assertEquals("Coriander", text(coriander, R.id.tv_product_name));
        assertEquals("100 g", text(coriander, R.id.tv_product_unit));
        assertEquals("Rs. 15", text(coriander, R.id.tv_product_price));
        // Only a discounted product shows this label; row 0 has none, so its label is hidden.
        assertEquals("25% off", text(coriander, R.id.tv_discount));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_discount).getVisibility());
    }

    static int stored(String productId) {
        // The quantity comes from the app's local cart table, not from the screen.
        return new PerformDataBaseOprations(RuntimeEnvironment.getApplication()).singleproqty(productId);
    }

    static RecyclerView firstTab(SubCategoryActivity sub) {
        ViewPager pager = (ViewPager) sub.findViewById(R.id.tabanim_viewpager);
        return (RecyclerView) pager.getChildAt(0).findViewById(R.id.dummyfrag_scrollableview);
    }

    @Test
    public void plusAndMinusOnAListChangeTheStoredCartAndTheBar() {
        SubCategoryActivity sub = browse(home(), 0);
        // The discount is set before the change so the test can show that changing the cart resets
        // it to 0.
        mydata().edit().putInt("discount", 50).commit();
        RecyclerView list = firstTab(sub);
        row(list, 1).findViewById(R.id.imvpos).performClick();
        // Two taps give quantity 2. The bar then counts 1 distinct product and a total of 2 × 15 =
        // Rs. 30.0.
        row(list, 1).findViewById(R.id.imvpos).performClick();
        assertEquals(2, stored("102"));
        assertEquals("2", text(row(list, 1), R.id.tvvalue));
        assertEquals("1", text(sub.findViewById(R.id.coordinator_L), R.id.tvcartitem));
        assertEquals("Rs. 30.0", text(sub.findViewById(R.id.coordinator_L), R.id.tvtotalprice));
        assertEquals(0, mydata().getInt("discount", -1));
        row(list, 1).findViewById(R.id.imvneg).performClick();
        assertEquals(1, stored("102"));
        // Minus reaches 0 and the product leaves the total, so the total becomes 0.0.
        row(list, 1).findViewById(R.id.imvneg).performClick();
        assertEquals(0, stored("102"));
        assertEquals("0", text(row(list, 1), R.id.tvvalue));
        assertEquals("Rs. 0.0", text(sub.findViewById(R.id.coordinator_L), R.id.tvtotalprice));
    }

    static String snackbar(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The support library's snackbar text view; none is present when no snackbar was shown.
        View view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void theCartBarsOpenTheCartOnlyWhenItHoldsItems() {
        HomeActivity home = home();
        SubCategoryActivity sub = browse(home, 1);
        SearchActivity search = open(SearchActivity.class, new Intent());
        Activity[] bars = {home, sub, search};
        // Each screen's own cart view, matched by index to the screens in bars.
        int[] views = {R.id.imvcart, R.id.imvcheckout, R.id.tvcartitem};
        // With an empty cart, each view shows the snackbar and starts nothing.
        for (int i = 0; i < bars.length; i++) {
            bars[i].findViewById(views[i]).performClick();
            assertEquals("There are no items in this cart.", snackbar(bars[i]));
            assertNull(shadowOf(bars[i]).getNextStartedActivity());
        }
        row(firstTab(sub), 0).findViewById(R.id.imvpos).performClick();
        for (int i = 0; i < bars.length; i++) {
            // Shifting the index tries a different cart view on each screen: home's checkout, the
            // subcategory's item count, and search's cart icon. Each must now open CartActivity.
            bars[i].findViewById(views[(i + 1) % 3]).performClick();
            assertEquals(CartActivity.class.getName(), shadowOf(bars[i]).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void searchListsTheMatchesOfTwoCharactersOrMore() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = next(home, SearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.etsearch);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rvsearchhome);
        // One character neither shows progress nor starts a search.
        field.setText("a");
        assertEquals(View.GONE, search.findViewById(R.id.progressBar1).getVisibility());
        field.setText("an");
        assertEquals(View.VISIBLE, search.findViewById(R.id.progressBar1).getVisibility());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Coriander", text(row(list, 0), R.id.tv_product_name));
        // Search results show the unit without the space used in the category list.
        assertEquals("100g", text(row(list, 0), R.id.tv_product_unit));
        assertEquals("Banana", text(row(list, 1), R.id.tv_product_name));
        row(list, 1).findViewById(R.id.imvpos).performClick();
        assertEquals(1, stored("202"));
        // One banana makes a total of Rs: 60.0, in this screen's own format.
        assertEquals("Rs: 60.0", text(search.findViewById(R.id.rl_search), R.id.tvtotalprice));
        // Cancel clears the text but keeps the last results in the list.
        search.findViewById(R.id.imvsearchcancel).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        field.setText("xyz");
        // Each search installs a new adapter, so waiting for a different adapter instance marks
        // the reply.
        RecyclerView.Adapter before = list.getAdapter();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(0, list.getAdapter().getItemCount());
        // The escaped query matches exactly one product.
        field.setText("\u0926\u0939\u0940");
        RecyclerView.Adapter none = list.getAdapter();
        waitFor(() -> list.getAdapter() != none);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
