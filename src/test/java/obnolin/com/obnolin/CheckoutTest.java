/*
 * Drives the cart, coupon, address and order screens under Robolectric against the stub shop
 * server, checking both what the screens show and what the server stored. Products go straight
 * into the local cart database with inCart, and shared preferences carry the discount and coupon
 * code from screen to screen. lastOrder reads the newest order back through the server's API.
 * Order-time tests first fix the local hour with atHour so the delivery slots are known, and
 * restoreTheClock puts the default time zone back after each test. Online payment is exercised by
 * feeding pages to WebViewActivity's callbacks through page and gatewayAnswers.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LocalData.PerformDataBaseOprations;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.view.View;

import avenues.lib.activity.WebViewActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CheckoutTest extends AppTest {

    /**
     * Returns a fresh handle on the app's cart database on every call; tests use it to seed and
     * inspect the same cart the activities read.
     */
    static PerformDataBaseOprations cart() {
        return new PerformDataBaseOprations(RuntimeEnvironment.getApplication());
    }

    /** Puts products in the local cart as the lists' + does: insert, then quantity up. */
    static void inCart(String id, String name, String price, int quantity) {
        cart().insert(name, price, "http://www.grocery-store.example/images/product" + id + ".png", "0", id, "1kg", price);
        // Inserting alone leaves the default quantity, so qtyUpdate then sets the wanted one.
        cart().qtyUpdate(id, quantity);
    }

    static String shown(CartActivity cart, int id) {
        // Reads a text view inside the cart's rl_cart area, where the sub total, discount and
        // total are shown.
        return text(cart.findViewById(R.id.rl_cart), id);
    }

    @Test
    public void theCartChangesQuantitiesAndTotals() {
        inCart("103", "Potato", "40", 2);
        inCart("104", "Onion", "50", 1);
        // Seeded as 2 × 40 + 1 × 50 = 130 sub total; the stored discount of 50 brings the total to
        // 80.
        mydata().edit().putInt("discount", 50).commit();
        CartActivity cart = open(CartActivity.class, new Intent());
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.rv_cart);
        assertEquals("2", text(row(list, 0), R.id.tvvalue));
        assertEquals("Rs 130.00", shown(cart, R.id.tv_sub_total));
        assertEquals("Rs 80.00", shown(cart, R.id.tv_total_amount));
        // Raising Potato to 3 gives 120 + 50 = 170, and the discount now shows Rs 0, so changing a
        // quantity drops the applied coupon.
        row(list, 0).findViewById(R.id.imvpos).performClick();
        assertEquals(3, cart().singleproqty("103"));
        assertEquals("Rs 0", shown(cart, R.id.tv_dicount));
        assertEquals("Rs 170.00", shown(cart, R.id.tv_total_amount));
        // The minus button does not take a quantity below 1.
        row(list, 1).findViewById(R.id.imvneg).performClick();
        assertEquals("1 stays 1", 1, cart().singleproqty("104"));
        // Cancelling Onion deletes it from both the database and the list, leaving 3 × 40 = 120.
        row(list, 1).findViewById(R.id.imvcancel).performClick();
        assertFalse(cart().exsist("104"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rs 120.00", shown(cart, R.id.tv_total_amount));
        click(cart, R.id.b_continue_shopping);
        assertTrue(cart.isFinishing());
        // A second cart screen is needed because continue shopping finished the first; delete-all
        // empties the database and closes the screen.
        CartActivity again = open(CartActivity.class, new Intent());
        click(again, R.id.imv_delete_all);
        assertEquals(0, cart().checkQty());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCouponIsCheckedHereThenAtTheServerOverHttps() {
        inCart("203", "Almonds", "450", 1);
        CartActivity cart = open(CartActivity.class, new Intent());
        // An empty code is refused on the device with a snackbar, before any request is made.
        click(cart, R.id.bcoupon);
        assertEquals("Please Enter Coupon Code", CatalogueTest.snackbar(cart));
        type(cart, R.id.etcoupon, "NOSUCH");
        click(cart, R.id.bcoupon);
        // Server answers arrive asynchronously, so the test polls; a rejected code leaves the
        // discount at 0.
        waitFor(() -> "Invalid coupon code".equals(toast()));
        assertEquals(0, mydata().getInt("discount", 0));
        type(cart, R.id.etcoupon, "fresh50");
        click(cart, R.id.bcoupon);
        // Once the code is accepted, 50 is stored in preferences and the total becomes 450 − 50 =
        // 400. That total is shown with one decimal, unlike the two-decimal totals of the quantity
        // path, and the code is kept as typed.
        waitFor(() -> mydata().getInt("discount", 0) == 50);
        assertEquals("Rs 50", shown(cart, R.id.tv_dicount));
        assertEquals("Rs 400.0", shown(cart, R.id.tv_total_amount));
        assertEquals("fresh50", mydata().getString("couponcode", ""));

        // With the quantity at 0 the total is 0, below 300, so the minimum check answers before
        // the code is sent anywhere.
        cart().qtyUpdate("203", 0);
        type(cart, R.id.etcoupon, "FRESH50");
        click(cart, R.id.bcoupon);
        assertEquals("Minimum order should be Rs. 300", CatalogueTest.snackbar(cart));
    }

    @Test
    public void anUnreachableCouponServerOffersARetry() {
        // 3 × 450 = 1350 clears the minimum, so the request does reach the network.
        inCart("203", "Almonds", "450", 3);
        CartActivity cart = open(CartActivity.class, new Intent());
        type(cart, R.id.etcoupon, "BIG100");
        // The finally block restarts the server even when the wait fails, so later tests still
        // find it.
        ShopStub.stop();
        try {
            click(cart, R.id.bcoupon);
            waitFor(() -> "Please Retry".equals(CatalogueTest.snackbar(cart)));
        } finally {
            ShopStub.start();
        }
        // The snackbar's action resends the same code to the restarted server, which grants a
        // discount of 100.
        cart.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> mydata().getInt("discount", 0) == 100);
    }

    @Test
    public void placeOrderNeedsTheMinimumThenASignedInUser() throws Exception {
        inCart("101", "Spinach", "30", 2);
        CartActivity cart = open(CartActivity.class, new Intent());
        // 2 × 30 = 60 is below the 300 minimum, so nothing is started.
        click(cart, R.id.b_place_order);
        assertEquals("Minimum order should be Rs. 300", CatalogueTest.snackbar(cart));
        assertNull(shadowOf(cart).getNextStartedActivity());
        // 10 × 30 = 300 meets the minimum; with no signed-in user, the cart starts the login
        // screen with start set to login.
        cart().qtyUpdate("101", 10);
        click(cart, R.id.b_place_order);
        assertEquals("login", shadowOf(cart).getNextStartedActivity().getStringExtra("start"));
        AccountTest.signIn(AccountTest.newUser("pw"));
        // Once a user is signed in, the same button opens PerformFragmentTask showing the address
        // fragment.
        click(cart, R.id.b_place_order);
        PerformFragmentTask address = next(cart, PerformFragmentTask.class);
        assertTrue(AccountTest.shown(address) instanceof AddressFragment);
    }

    @Test
    public void theDeliveryAddressIsTheStoredOneOrADifferentOne() throws Exception {
        AccountTest.signIn(AccountTest.newUser("pw"));
        PerformFragmentTask task = task("address");
        // The stored address and city appear on two lines, and checkout passes them on as separate
        // extras.
        assertTrue(text(task.findViewById(R.id.rl_for_fragemnts), R.id.tv_address).endsWith("Flat 4, Phase 7\nMohali"));
        click(task, R.id.bcheckout);
        Intent stored = shadowOf(task).getNextStartedActivity();
        assertEquals("Flat 4, Phase 7", stored.getStringExtra("address"));
        assertEquals("Mohali", stored.getStringExtra("city"));

        PerformFragmentTask other = task("address");
        ((CheckBox) other.findViewById(R.id.cbdiffrent)).setChecked(true);
        // Ticking the different-address box reveals its card, and the stored address is then not
        // used.
        assertEquals(View.VISIBLE, other.findViewById(R.id.cv_diffaddress).getVisibility());
        click(other, R.id.bcheckout);
        // An empty different address sets an error on its input layout and stops checkout.
        assertEquals("Enter Delivery Address", error(other, R.id.til2).toString());
        assertNull(shadowOf(other).getNextStartedActivity());
        type(other, R.id.et_d_address, "Shop 3, Sector 17");
        ((Spinner) other.findViewById(R.id.scity)).setSelection(0);
        // With the city spinner at position 0, the order screen receives the typed address and the
        // city Chandigarh.
        click(other, R.id.bcheckout);
        Intent different = shadowOf(other).getNextStartedActivity();
        assertEquals("Shop 3, Sector 17", different.getStringExtra("address"));
        assertEquals("Chandigarh", different.getStringExtra("city"));
    }

    /**
     * JUnit builds a new instance for each test, so this captures the zone before that test's
     * atHour runs; restoreTheClock can then undo the change to the JVM-wide default.
     */
    TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheClock() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time of day the given hour (PlaceOrderActivity reads Calendar's now). */
    static void atHour(int hour) {
        long day = 24 * 3600000L;
        // The offset is the shift from UTC that makes the local time exactly hour:00 at this
        // moment. For example, 14:30 UTC is 52,200,000 ms into the day; for hour 9 (32,400,000
        // ms), floorMod gives 66,600,000. That is more than half a day, so it becomes −19,800,000,
        // which is UTC−5:30, and the local time is 09:00.
        long offset = Math.floorMod(hour * 3600000L - Calendar.getInstance().getTimeInMillis() % day, day);
        // Folding the offset into −12 h to +12 h keeps it small enough for the int that
        // SimpleTimeZone takes.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    static PlaceOrderActivity checkout(String[] user) {
        // Signs in and fills the cart with 450 + 2 × 27 = 504, minus the stored discount of 50,
        // giving 454. It then opens the order screen with the same extras the address screen
        // sends.
        AccountTest.signIn(user);
        inCart("203", "Almonds", "450", 1);
        inCart("301", "Toned milk", "27", 2);
        mydata().edit().putInt("discount", 50).putString("couponcode", "FRESH50").commit();
        return open(PlaceOrderActivity.class, new Intent().putExtra("address", "Flat 4, Phase 7").putExtra("city", "Mohali"));
    }

    static JSONObject lastOrder(String[] user) throws Exception {
        // Relies on item 0 being the newest order; each test uses a new user, so that is the order
        // just placed.
        return post(SHOP + "myorders_api.php", "user_id", user[0]).getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void cashOnDeliveryStoresTheOrderAndThanks() throws Exception {
        // At 09:00 today's slot is still offered, so the default choices place a COD order for
        // today, 04:00pm - 08:00pm.
        atHour(9);
        String[] user = AccountTest.newUser("pw");
        PlaceOrderActivity order = checkout(user);
        assertEquals("Rs 454.00", text(order.findViewById(R.id.rl_placeorder), R.id.tvtotalcharges));
        click(order, R.id.bplaceorder);
        // Placing an order is asynchronous; peek waits without consuming the intent, which next
        // then takes.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        PerformFragmentTask thanks = next(order, PerformFragmentTask.class);
        View screen = thanks.findViewById(R.id.rl_for_fragemnts);
        JSONObject stored = lastOrder(user);
        assertEquals("Order no. #" + stored.getString("order_id"), text(screen, R.id.tvorderno));
        assertEquals("TODAY", text(screen, R.id.textView2));
        assertEquals("04:00pm - 08:00pm", text(screen, R.id.textView3));
        assertEquals("COD", stored.getString("payment_method"));
        assertEquals("Success", stored.getString("payment_status"));
        // The stored amount is the total after the discount, and the second line's total is 2 × 27
        // = 54.
        assertEquals("454.00", stored.getString("order_amount"));
        assertEquals("FRESH50", stored.getString("coupon_code"));
        assertEquals("Flat 4, Phase 7 Mohali", stored.getString("delivery_address"));
        JSONArray lines = post(SHOP + "myorders_product_api.php", "user_id", user[0], "order_id", stored.getString("order_id")).getJSONArray("order_summary");
        assertEquals(2, lines.length());
        assertEquals("54.00", lines.getJSONObject(1).getString("total"));
        // A placed order empties the local cart.
        assertEquals(0, cart().checkQty());
        click(thanks, R.id.bCountinueShopping);
        Intent home = shadowOf(thanks).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void afterTheCutOffTodayIsClosedAndTomorrowStillOpen() throws Exception {
        atHour(15);
        String[] user = AccountTest.newUser("pw");
        PlaceOrderActivity order = checkout(user);
        // At 15:00 the rb2 option is hidden, and placing an order for today is refused with a
        // dialog while the server stores nothing.
        assertEquals(View.GONE, order.findViewById(R.id.rb2).getVisibility());
        click(order, R.id.bplaceorder);
        assertTrue(message(dialog()).startsWith("Delivery for today is closed."));
        assertEquals(0, post(SHOP + "myorders_api.php", "user_id", user[0]).getJSONArray("items").length());
        // Switching to tomorrow lets the order through, with the morning slot.
        click(order, R.id.btomorow);
        click(order, R.id.bplaceorder);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertEquals("10:00am - 02:00pm", lastOrder(user).getString("time"));
    }

    static Object encVal(WebViewActivity web) throws Exception {
        // Reads the private encVal field that WebViewActivity filled in, using reflection, so the
        // test can send it to the gateway itself.
        Field field = WebViewActivity.class.getDeclaredField("encVal");
        field.setAccessible(true);
        return field.get(web);
    }

    /** A page that finished loading at url hands its text to the app through HTMLOUT. */
    static void page(WebViewActivity web, String url, String html) throws Exception {
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
        // The shadow WebView runs no pages, so the test calls the page-finished callback and then
        // HTMLOUT's processHTML itself, in that order.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        Object page = shadowOf(view).getJavascriptInterface("HTMLOUT");
        java.lang.reflect.Method processHTML = page.getClass().getMethod("processHTML", String.class);
        // setAccessible lets invoke reach the method even when the interface's class is not
        // public.
        processHTML.setAccessible(true);
        processHTML.invoke(page, html);
    }

    /** The gateway's answer, as the shop's response page (the redirect URL) hands it on. */
    static void gatewayAnswers(WebViewActivity web, String html) throws Exception {
        // Only a page at the redirect_url extra is taken as the gateway's verdict, and the
        // activity then finishes.
        page(web, web.getIntent().getStringExtra("redirect_url"), html);
        waitFor(web::isFinishing);
    }

    static WebViewActivity payOnline(String[] user) throws Exception {
        atHour(9);
        PlaceOrderActivity order = checkout(user);
        // Choosing online payment means placing the order stores it as Pending and starts the
        // payment screen.
        click(order, R.id.bonline);
        click(order, R.id.bplaceorder);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        WebViewActivity web = next(order, WebViewActivity.class);
        // HTMLOUT is registered only after the payment screen has set up its WebView, so pages
        // cannot be fed in before this point.
        waitFor(() -> ((android.webkit.WebView) web.findViewById(R.id.webview)) != null && shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface("HTMLOUT") != null);
        return web;
    }

    @Test
    public void payingOnlineEncryptsTheAmountAndMarksTheOrderPaid() throws Exception {
        String[] user = AccountTest.newUser("pw");
        WebViewActivity web = payOnline(user);
        JSONObject stored = lastOrder(user);
        assertEquals("Pending", stored.getString("payment_status"));
        // Posting the order id and encVal to the gateway's endpoint returns its page, which must
        // show amount 454.0 in INR; this shows that the discounted total was what got encrypted.
        String page = postText("https://secure.ccavenue.com/transaction/initTrans", "order_id", stored.getString("order_id"), "enc_val", (String) encVal(web));
        assertTrue(page, page.contains("amount=454.0&currency=INR"));
        // A Success page at the gateway's own address is ignored: the screen stays open and the
        // order stays Pending.
        page(web, "https://secure.ccavenue.com/transaction/initTrans", "<head>Success</head>");
        afterTasks();
        assertFalse(web.isFinishing());
        assertEquals("Pending", lastOrder(user).getString("payment_status"));
        // The same answer at the redirect address finishes the screen, shows the success text,
        // marks the order paid and empties the cart.
        gatewayAnswers(web, "<head>Success</head>");
        PerformFragmentTask thanks = next(web, PerformFragmentTask.class);
        assertEquals("Transaction Successful!", text(thanks.findViewById(R.id.rl_for_fragemnts), R.id.tvtext2));
        assertEquals("Success", lastOrder(user).getString("payment_status"));
        assertEquals(0, cart().checkQty());
    }

    @Test
    public void aFailedOrAbortedPaymentStaysPending() throws Exception {
        // Pairs of gateway answer and the message then shown. The loop steps by two and takes a
        // new user on each pass, so lastOrder reads that pass's order.
        String[] answers = {"Failure", "Transaction Declined!", "Aborted", "Transaction Cancelled!"};
        for (int i = 0; i < answers.length; i += 2) {
            String[] user = AccountTest.newUser("pw");
            WebViewActivity web = payOnline(user);
            gatewayAnswers(web, "<head>" + answers[i] + "</head>");
            PerformFragmentTask screen = next(web, PerformFragmentTask.class);
            assertEquals(answers[i + 1], text(screen.findViewById(R.id.rl_for_fragemnts), R.id.tvtext2));
            assertEquals("Pending", lastOrder(user).getString("payment_status"));
        }
    }
}
