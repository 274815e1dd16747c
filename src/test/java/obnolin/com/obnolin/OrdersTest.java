/*
 * Covers the order history, paying later for an unpaid order, and the update check at start.
 * Orders are created directly through the server's checkout API with order, bypassing the cart
 * screens. The user then signs in, and myOrders opens the list from the home screen's navigation
 * and waits for it to load. payNow drives the pay-now dialog by clicking the given view ids in
 * order. Server-down cases stop ShopStub and restart it in a finally block so later tests still
 * have it.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends AppTest {

    static String order(String[] user, String method, String paymentStatus, String... productQuantities) throws Exception {
        // Builds the checkout form as name, value pairs: first the fixed fields, then a
        // productid[] entry and a quantity[] entry for each product-quantity pair given.
        String[] form = {"time", "10:00am - 02:00pm", "day", "TOMORROW", "paymentmethod", method, "payment_status", paymentStatus,
                "deliveryaddress", "Flat 4, Phase 7 Mohali", "user_id", user[0], "discount", "0"};
        String[] all = java.util.Arrays.copyOf(form, form.length + productQuantities.length * 2);
        // For example, 201, 1, 202, 2 grows the array by 8. Pass i = 0 fills the four slots after
        // the fixed fields, and i = 2 fills the next four.
        for (int i = 0; i < productQuantities.length; i += 2) {
            all[form.length + i * 2] = "productid[]";
            all[form.length + i * 2 + 1] = productQuantities[i];
            all[form.length + i * 2 + 2] = "quantity[]";
            all[form.length + i * 2 + 3] = productQuantities[i + 1];
        }
        // Returns the id the server gave the new order.
        return post(SHOP + "checkout_api.php", all).getString("order_id");
    }

    static MyOrdersActivity myOrders() {
        HomeActivity home = home();
        AccountTest.select(home, R.id.navigation_item_vieworders);
        MyOrdersActivity orders = next(home, MyOrdersActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.rv_my_orders);
        // The list's adapter is set only once the orders have arrived from the server.
        waitFor(() -> list.getAdapter() != null);
        return orders;
    }

    static RecyclerView list(MyOrdersActivity orders) {
        return (RecyclerView) orders.findViewById(R.id.rv_my_orders);
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndPayNowOnlyForUnpaidOnlineOnes() throws Exception {
        String[] user = AccountTest.newUser("pw");
        String cod = order(user, "COD", "Success", "103", "2");
        String paid = order(user, "ONLINE", "Success", "101", "1");
        String unpaid = order(user, "ONLINE", "Pending", "201", "1", "202", "2");
        AccountTest.signIn(user);
        RecyclerView list = list(myOrders());
        // Rows are newest first, so the unpaid online order, created last, is row 0.
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("Order No. #" + unpaid, text(newest, R.id.tv_order_id));
        assertEquals("Payment Method: ONLINE", text(newest, R.id.tv_order_pmethod));
        assertEquals("Total Amount Rs.300.00", text(newest, R.id.tv_order_oamount));
        assertEquals("Flat 4, Phase 7 Mohali", text(newest, R.id.tv_order_d_address1));
        assertTrue(text(newest, R.id.tv_order_date).endsWith(" 10:00am - 02:00pm"));
        assertEquals(Color.rgb(244, 153, 6), ((TextView) newest.findViewById(R.id.tv_order_status)).getCurrentTextColor());
        // Pay now shows only on an online order that is still Pending; the paid online order and
        // the COD order hide it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.bpaynow).getVisibility());
        assertEquals("Order No. #" + paid, text(row(list, 1), R.id.tv_order_id));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.bpaynow).getVisibility());
        assertEquals("Order No. #" + cod, text(row(list, 2), R.id.tv_order_id));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.bpaynow).getVisibility());
        // Rebinding row 0's holder with the paid order must hide the button again, so the adapter
        // has to set the visibility in both cases, not only when showing it.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(newest), 1);
        assertEquals("a reused row", View.GONE, newest.findViewById(R.id.bpaynow).getVisibility());
    }

    @Test
    public void anOrdersLinesShowInTheSameScreenAndBackReturns() throws Exception {
        String[] user = AccountTest.newUser("pw");
        String id = order(user, "COD", "Success", "104", "3", "302", "1");
        AccountTest.signIn(user);
        MyOrdersActivity orders = myOrders();
        // A row click swaps in the detail fragment inside the same activity; idling the main
        // looper runs that transaction.
        row(list(orders), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = (RecyclerView) orders.findViewById(R.id.rv_order_detail);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals("Order no. #" + id, text(orders.findViewById(R.id.rl_for_orders), R.id.tv_order_no));
        assertEquals(2, lines.getAdapter().getItemCount());
        View onion = row(lines, 0);
        assertEquals("Onion", text(onion, R.id.tvpname));
        assertEquals("QTY 3", text(onion, R.id.tvpqty));
        assertEquals("Price Rs. 50.00", text(onion, R.id.tvpprice));
        // 3 × 50 = 150.
        assertEquals("Total Price Rs.150.00", text(onion, R.id.tvptotalprice));
        orders.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the detail and returns to the list fragment.
        assertTrue(orders.getSupportFragmentManager().findFragmentById(R.id.rl_for_orders) instanceof MyOrdersFragment);
    }

    static void payNow(MyOrdersActivity orders, int... clicks) {
        row(list(orders), 0).findViewById(R.id.bpaynow).performClick();
        // Takes the dialog that pay now just opened, then clicks the given ids in order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : clicks) {
            dialog.findViewById(id).performClick();
        }
    }

    @Test
    public void payNowInCashMarksThePaymentAndOnlineOpensThePayment() throws Exception {
        String[] user = AccountTest.newUser("pw");
        String id = order(user, "ONLINE", "Pending", "201", "2");
        AccountTest.signIn(user);
        MyOrdersActivity orders = myOrders();
        // Choosing cash and then cancelling starts nothing. OK with the default online choice then
        // starts the payment screen with the order's id and amount.
        payNow(orders, R.id.radioButton2, R.id.bcancel);
        payNow(orders, R.id.bok);
        Intent payment = shadowOf(orders).getNextStartedActivity();
        assertEquals(avenues.lib.activity.WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(id, payment.getStringExtra("order_id"));
        assertEquals("360.00", payment.getStringExtra("amount"));
        assertTrue(payment.getStringExtra("rsa_key_url").startsWith("https://"));

        // Cash with OK marks the order paid as COD on the server and closes the orders screen.
        payNow(orders, R.id.radioButton2, R.id.bok);
        waitFor(orders::isFinishing);
        assertEquals("Payment status updated", toast());
        assertEquals("Success", CheckoutTest.lastOrder(user).getString("payment_status"));
        assertEquals("COD", CheckoutTest.lastOrder(user).getString("payment_method"));

        // With the server down, the payment screen cannot start; it closes and shows this toast.
        ShopStub.stop();
        try {
            avenues.lib.activity.WebViewActivity web = open(avenues.lib.activity.WebViewActivity.class, payment);
            waitFor(web::isFinishing);
        } finally {
            ShopStub.start();
        }
        assertEquals("Toast: Payment could not be started. Please try again.", toast());
    }

    static boolean updateAsked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an alert that is still showing and whose message starts with the update text
        // counts.
        return dialog instanceof AlertDialog && dialog.isShowing() && message(dialog).startsWith("New version is available");
    }

    @Test
    public void aNewerVersionInTheStoreAsksForAnUpdate() {
        // Installed version 1.0 is older than the store's, so a non-cancelable dialog appears, and
        // its positive button opens the store page.
        HomeActivity home = home("1.0");
        waitFor(OrdersTest::updateAsked);
        assertFalse(shadowOf(dialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=obnolin.com.obnolin&hl=en", store.getDataString());
    }

    @Test
    public void theSameVersionOrNoAnswerShowsNothing() {
        // An equal version shows nothing. The check is then run by hand against a stopped server
        // and must also stay silent.
        HomeActivity home = home("1.1");
        afterTasks();
        assertFalse(updateAsked());
        installedVersion("1.0");
        ShopStub.stop();
        try {
            new ASyncCheck(home).execute("");
            afterTasks();
        } finally {
            ShopStub.start();
        }
        assertFalse(updateAsked());
    }
}
