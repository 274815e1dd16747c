/*
 * Drives the sign-in, registration, forgotten-password, change-password, profile-edit and
 * navigation-drawer flows through the real screens. Results are checked in the stored "mydata"
 * profile and, through direct posts, at the server. Helpers create server accounts with fresh
 * numbers and write a signed-in profile, so tests that change an account never touch the shared
 * one used for login. Every background step is awaited with waitFor before asserting.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    /** An account made at the server, as a registration would, with a number no test used yet. */
    static String[] newUser(String password) throws Exception {
        // A fresh number each time, so re-running the suite never hits the "already registered"
        // reply.
        String mobile = unusedMobile();
        String id = post(SHOP + "register.php", "mobileno", mobile, "name", "Ravi Kumar", "email_id", "ravi@mail.example",
                "password", password, "address", "Flat 4, Phase 7", "city", "Mohali").getString("user_id");
        // The id comes first and the mobile number second; signIn relies on this order.
        return new String[]{id, mobile};
    }

    static String unusedMobile() {
        // "7" followed by nine zero-padded digits always makes ten digits. For example, 42 gives
        // "7000000042".
        return String.format("7%09d", ThreadLocalRandom.current().nextInt(1000000000));
    }

    static void signIn(String[] user) {
        // These are the keys the app reads to treat the user as signed in. The city "Mohali" is
        // what the edit screen later shows at spinner position 1.
        mydata().edit().putString("userid", user[0]).putString("name", "Ravi Kumar").putString("email", "ravi@mail.example")
                .putString("mobileno", user[1]).putString("address", "Flat 4, Phase 7").putString("city", "Mohali").commit();
    }

    static Fragment shown(PerformFragmentTask task) {
        // Idling runs the pending fragment transaction, so the container holds the fragment the
        // click just asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getSupportFragmentManager().findFragmentById(R.id.rl_for_fragemnts);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void logInChecksTheFieldsThenStoresTheProfileAndCloses() {
        PerformFragmentTask login = task("login");
        // Five digits fail the mobile check before the password is looked at.
        type(login, R.id.etusername, "98765");
        click(login, R.id.blogin);
        assertEquals("Enter Valid Mobile Number", error(login, R.id.text_input_layout));
        type(login, R.id.etusername, "9876543210");
        click(login, R.id.blogin);
        assertEquals("Enter Password", error(login, R.id.text_input_layout1));
        // No progress dialog appeared, which shows that validation stopped the request before
        // anything was sent.
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());
        type(login, R.id.etpassword, "wrong");
        click(login, R.id.blogin);
        // A wrong password gets the server's rejection as a toast, and the screen stays open.
        waitForToast("Invalid mobile number or password");
        assertFalse(login.isFinishing());
        type(login, R.id.etpassword, "secret1");
        click(login, R.id.blogin);
        // Success closes the screen once the background request finishes.
        waitFor(login::isFinishing);
        // The stored name and address are the server's record for that number, not anything typed.
        assertEquals("Asha Verma", mydata().getString("name", ""));
        assertEquals("House 12, Sector 22", mydata().getString("address", ""));
        assertFalse(mydata().getString("userid", "").isEmpty());
    }

    @Test
    public void registerAndForgetPasswordOpenInTheLoginScreensContainer() {
        PerformFragmentTask login = task("login");
        click(login, R.id.bregister);
        assertTrue(shown(login) instanceof RegisterFragment);
        // Back pops the register fragment and reveals the login fragment again in the same
        // container.
        login.onBackPressed();
        assertTrue(shown(login) instanceof LoginFragment);
        click(login, R.id.bforgetpassword);
        assertTrue(shown(login) instanceof ForgetPassword);
    }

    @Test
    public void registerChecksEachFieldInOrderThenCreatesTheAccount() throws Exception {
        PerformFragmentTask login = task("login");
        click(login, R.id.bregister);
        shown(login);
        String mobile = unusedMobile();
        // Each row holds a field id, the value to type, the error layout id, and the error
        // expected while that field is still empty.
        Object[][] steps = {
                {R.id.etphoneno, mobile, R.id.til1, "Enter Valid Mobile number"},
                {R.id.etname, "Meena Gill", R.id.til2, "Enter name"},
                {R.id.etemail, "meena@mail.example", R.id.til5, "Enter Email ID"},
                {R.id.etaddress, "House 9, Sector 70", R.id.til6, "Enter Address"},
                {R.id.etpassword, "pass9", R.id.til3, "Enter password"},
                {R.id.etconfirmpassword, "pass9", R.id.til4, "Password Not Matched"}};
        // Clicking before typing shows each row's error only after all earlier fields are filled.
        // This proves the fields are checked in this order.
        for (Object[] step : steps) {
            click(login, R.id.bregisterok);
            assertEquals(step[3], error(login, (Integer) step[2]).toString());
            type(login, (Integer) step[0], (String) step[1]);
        }
        // The confirmation check is case-sensitive: "PASS9" does not match "pass9".
        type(login, R.id.etconfirmpassword, "PASS9");
        click(login, R.id.bregisterok);
        assertEquals("Password Not Matched", error(login, R.id.til4).toString());
        type(login, R.id.etconfirmpassword, "pass9");
        ((Spinner) login.findViewById(R.id.scity)).setSelection(1);
        click(login, R.id.bregisterok);
        waitFor(login::isFinishing);
        assertEquals("Meena Gill", mydata().getString("name", ""));
        assertEquals("Mohali", mydata().getString("city", ""));
        // Logging in at the server with the new credentials must return the same id that was
        // stored locally.
        assertEquals(mydata().getString("userid", ""), post(SHOP + "loginfreshbag.php", "username", mobile, "password", "pass9").getString("user_id"));

        PerformFragmentTask again = task("login");
        click(again, R.id.bregister);
        shown(again);
        // The same number is typed again, so the server rejects the second registration as a
        // duplicate.
        for (Object[] step : steps) {
            type(again, (Integer) step[0], (String) step[1]);
        }
        click(again, R.id.bregisterok);
        waitForToast("This mobile number is already registered");
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgottenPasswordClosesOnlyForAKnownNumber() {
        PerformFragmentTask login = task("login");
        click(login, R.id.bforgetpassword);
        shown(login);
        // Fewer than ten digits fails locally, without a request.
        type(login, R.id.etphoneno, "12345");
        click(login, R.id.bfp);
        assertEquals("Enter valid ten digits mobile number", error(login, R.id.text_input_layout));
        // A well-formed but unknown number gets the server's rejection toast, and the screen stays
        // open.
        type(login, R.id.etphoneno, "1111111111");
        click(login, R.id.bfp);
        waitForToast("This mobile number is not registered");
        assertFalse(login.isFinishing());
        // Only a registered number closes the screen after the confirmation toast.
        type(login, R.id.etphoneno, "9876543210");
        click(login, R.id.bfp);
        waitForToast("Your password has been sent to your mobile number");
        assertTrue(login.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        // A fresh account, so changing its password leaves the shared login account untouched.
        String[] user = newUser("old1");
        signIn(user);
        PerformFragmentTask change = task("change password");
        click(change, R.id.bok);
        assertEquals("Enter Old Password", error(change, R.id.text_input_layout1));
        type(change, R.id.etoldpassword, "wrong");
        click(change, R.id.bok);
        assertEquals("Enter New Password", error(change, R.id.text_input_layout2));
        type(change, R.id.etnewpassword, "new2");
        type(change, R.id.etcpassword, "new3");
        click(change, R.id.bok);
        assertEquals("Password not Matched", error(change, R.id.text_input_layout3));
        type(change, R.id.etcpassword, "new2");
        click(change, R.id.bok);
        // All local checks pass here, so this rejection comes from the server; the screen stays
        // open.
        waitForToast("Old password is incorrect");
        assertFalse(change.isFinishing());
        type(change, R.id.etoldpassword, "old1");
        click(change, R.id.bok);
        waitFor(change::isFinishing);
        // The server accepts a login with the new password, which proves the change was saved
        // there.
        assertEquals("1", post(SHOP + "loginfreshbag.php", "username", user[1], "password", "new2").getString("return"));
    }

    @Test
    public void editProfileFromTheDrawerUpdatesTheServerAndTheStoredProfile() throws Exception {
        String[] user = newUser("pw");
        signIn(user);
        HomeActivity home = home();
        // Tapping the name in the drawer header opens the edit-profile screen.
        home.navigationV.getHeaderView(0).findViewById(R.id.tv_name_of_user).performClick();
        PerformFragmentTask edit = next(home, PerformFragmentTask.class);
        assertEquals("Ravi Kumar", ((EditText) edit.findViewById(R.id.etname)).getText().toString());
        // Position 1 is the city that signIn stored, so the form starts from the stored profile.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.scity)).getSelectedItemPosition());
        int[][] fields = {{R.id.etname, R.id.til2}, {R.id.etemail, R.id.til5}, {R.id.etaddress, R.id.til6}};
        String[] errors = {"Enter Name", "Enter Email", "Enter Address"};
        String[] values = {"Ravi K", "ravi.k@mail.example", "House 1, Sector 8"};
        // Each field in turn is emptied and saved to show its own error, then refilled before the
        // next one.
        for (int i = 0; i < 3; i++) {
            type(edit, fields[i][0], "");
            click(edit, R.id.bsave);
            assertEquals(errors[i], error(edit, fields[i][1]).toString());
            type(edit, fields[i][0], values[i]);
        }
        ((Spinner) edit.findViewById(R.id.scity)).setSelection(0);
        click(edit, R.id.bsave);
        waitFor(edit::isFinishing);
        assertEquals("House 1, Sector 8", mydata().getString("address", ""));
        assertEquals("Chandigarh", mydata().getString("city", ""));
        // The server's login reply carries the new name, so the edit reached the server and not
        // only the stored profile.
        assertEquals("Ravi K", post(SHOP + "loginfreshbag.php", "username", user[1], "password", "pw").getString("user_name"));
    }

    static void select(HomeActivity home, int item) {
        // This fires the drawer's item listener the same way a tap would. Idling then runs
        // whatever that listener posted.
        home.navigationV.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MenuItem item(HomeActivity home, int id) {
        return home.navigationV.getMenu().findItem(id);
    }

    @Test
    public void theDrawerFollowsSigningInAndOut() {
        HomeActivity home = home();
        View name = home.navigationV.getHeaderView(0).findViewById(R.id.tv_name_of_user);
        assertTrue(item(home, R.id.navigation_item_signin).isVisible());
        assertFalse(item(home, R.id.navigation_item_signout).isVisible() || item(home, R.id.navigation_item_change_password).isVisible());
        // When signed out, the header name is hidden.
        assertEquals(View.GONE, name.getVisibility());
        select(home, R.id.navigation_item_vieworders);
        // Orders need a signed-in user; otherwise a dialog is shown instead of the screen.
        assertEquals("Please Login First.", message(dialog()));
        select(home, R.id.navigation_item_signin);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals("login", login.getStringExtra("start"));

        // A user id plus a name is enough for a newly started home screen to count as signed in.
        mydata().edit().putString("userid", "1").putString("name", "Asha Verma").commit();
        home = home();
        assertFalse(item(home, R.id.navigation_item_signin).isVisible());
        assertTrue(item(home, R.id.navigation_item_signout).isVisible() && item(home, R.id.navigation_item_change_password).isVisible());
        assertEquals("Asha Verma", text(home.navigationV.getHeaderView(0), R.id.tv_name_of_user));
        select(home, R.id.navigation_item_signout);
        assertEquals("Are you sure you want to Sign out?", message(dialog()));
        // Confirming sign-out blanks the user id rather than removing it, which is why the check
        // reads with a null default.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", mydata().getString("userid", null));
        assertTrue(item(home, R.id.navigation_item_signin).isVisible());
        assertFalse(item(home, R.id.navigation_item_signout).isVisible());
    }

    @Test
    public void theDrawersOtherItemsAndBack() {
        HomeActivity home = home();
        select(home, R.id.navigation_item_aboutus);
        // About and Contact open the same activity, which picks its text from the extra.
        AboutContactActivity about = next(home, AboutContactActivity.class);
        assertEquals(about.getString(R.string.about_text), text(about.getWindow().getDecorView(), R.id.tv_about_contact));
        select(home, R.id.navigation_item_contectus);
        AboutContactActivity contact = next(home, AboutContactActivity.class);
        assertEquals(contact.getString(R.string.contact_text), text(contact.getWindow().getDecorView(), R.id.tv_about_contact));
        select(home, R.id.navigation_item_rateus);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=obnolin.com.obnolin", rate.getDataString());
        select(home, R.id.navigation_item_shareapp);
        Intent share = shadowOf(home).getNextStartedActivity();
        // The share item sends a chooser. The wrapped intent's text is the same store address that
        // rate opens.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(rate.getDataString(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Back on home asks for confirmation, and only the positive button finishes the activity.
        home.onBackPressed();
        assertEquals("Are you sure you want to Exit?", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
