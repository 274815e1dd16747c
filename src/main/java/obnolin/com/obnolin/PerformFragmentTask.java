/*
 * Hosts one of several single-screen fragments under a toolbar. The fragment is chosen by the
 * "start" string extra of the launching Intent: login, address, thanku, change password or profile
 * edit, matched ignoring case. Each branch sets the toolbar title and replaces the content of
 * rl_for_fragemnts with a new fragment. The thanku screen receives the "msg" extra as a fragment
 * argument and hides the up arrow, and both Back and the home button are ignored there. Hosted
 * fragments can rename the toolbar through toobarname.
 */
package obnolin.com.obnolin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

public class PerformFragmentTask extends AppCompatActivity {
    Toolbar toolbar;
    Intent in;
    Fragment loginFragment, addressFragment, thanku, change_pass, profile_edit;
    RelativeLayout rl_for_fragemnts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_fragment_task);
        in = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        rl_for_fragemnts = (RelativeLayout) findViewById(R.id.rl_for_fragemnts);


        // The "start" extra must be present: getStringExtra returns null without it, and
        // equalsIgnoreCase then throws. A value that matches no branch leaves the container empty
        // under an untitled toolbar.
        if (in.getStringExtra("start").equalsIgnoreCase("login")) {
            toolbar.setTitle("Login");
            loginFragment = new LoginFragment();
            // The fragment is not added to the back stack, so Back finishes the activity rather
            // than showing an empty container.
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, loginFragment).commit();
        } else if (in.getStringExtra("start").equalsIgnoreCase("address")) {
            toolbar.setTitle("Delivery Address");
            addressFragment = new AddressFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, addressFragment).commit();
        } else if (in.getStringExtra("start").equalsIgnoreCase("thanku")) {
            toolbar.setTitle("Thank You");
            Bundle bundle = new Bundle();
            // Forwards the launching message as the fragment's "msg" argument.
            bundle.putString("msg", in.getStringExtra("msg"));
            thanku = new ThankUFragment();
            thanku.setArguments(bundle);
            // Hides the up arrow for this screen only; the other branches keep it shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, thanku).commit();
        } else if (in.getStringExtra("start").equalsIgnoreCase("change password")) {
            toolbar.setTitle("Change Password");
            change_pass = new ChangePasswordFragment();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, change_pass).commit();
        }

        else if (in.getStringExtra("start").equalsIgnoreCase("profile edit")) {
            toolbar.setTitle("Profile Edit");
            profile_edit = new ProfileEditFragment();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_fragemnts, profile_edit).commit();
        }
    }

    @Override
    public void onBackPressed() {

        // Back is disabled on the thank-you screen
        if (in.getStringExtra("start").equalsIgnoreCase("thanku"))
            return;
        else
            super.onBackPressed();

    }

    /**
     * Lets hosted fragments set the toolbar title. Because of the "" + prefix, a null argument is
     * shown as the text "null".
     */
    public void toobarname(String toolbarname) {
        toolbar.setTitle("" + toolbarname);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_empty; returning true keeps the options menu enabled.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean flag = false;
        // The up arrow goes through onBackPressed, so the thank-you rule blocks it there too.
        // Other items fall through to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            flag = true;
        }

        return flag ? true : super.onOptionsItemSelected(item);
    }
}
