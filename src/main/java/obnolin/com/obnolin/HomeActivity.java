/*
 * Main screen of the shop app. It shows a two-column grid of categories taken from the DataStore
 * singleton and a cart summary read from the local database helper. It also has a navigation
 * drawer whose entries depend on whether a user id is stored in the "mydata" preferences. onCreate
 * wires the views and the drawer, then shows a notice dialog; onPostResume rebuilds the grid,
 * refreshes the cart count and total, and switches the sign-in and sign-out entries each time the
 * screen comes back. Cart clicks open the cart only when it holds items, drawer entries open other
 * screens or dialogs, and back asks for confirmation before finishing.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.ImageLoader;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    public DrawerLayout drawerLayout;
    public NavigationView navigationV;
    public ActionBarDrawerToggle mDrawerToggle;
    RecyclerView rv_category;
    CategoryAdaptor categoryAdaptor;
    ImageView imvcart;
    ImageView imvcheckout, header;
    TextView tvcartitem, tvtotalprice,sundaymessage;
    Animation animBlink;
    CoordinatorLayout coordinator_L;
    TextView tv_name_of_user;
    /**
     * Local database helper; the cart count, the rounded total and the check made before opening
     * the cart all read from it.
     */
    public PerformDataBaseOprations PDBO;
    SharedPreferences.Editor editor;
    /**
     * An empty "userid" entry means signed out; every login-dependent branch in this class tests
     * that entry against the empty string.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        PDBO = new PerformDataBaseOprations(HomeActivity.this);
        System.out.println(" hello g= ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Fresh Bag");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before navigationV is used further down, because navigationV is only assigned
        // inside this method.
        setupNavigationView();
        sharedPreferences = getSharedPreferences("mydata", MODE_PRIVATE);
        imvcart = (ImageView) findViewById(R.id.imvcart);
        imvcheckout = (ImageView) findViewById(R.id.imvcheckout);
        tvcartitem = (TextView) findViewById(R.id.tvcartitem);
        tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);
        sundaymessage=(TextView) findViewById(R.id.sundaymessage);
        animBlink = AnimationUtils.loadAnimation(this,
                R.anim.blink);
        // The blink animation loaded just above is attached to the message view so the text
        // flashes.
        sundaymessage.setAnimation(animBlink);
        coordinator_L = (CoordinatorLayout) findViewById(R.id.coordinator_L);
        imvcart.setOnClickListener(this);
        imvcheckout.setOnClickListener(this);
        tvcartitem.setOnClickListener(this);
        rv_category = (RecyclerView) findViewById(R.id.rv_category);
        // Two columns per row in the category grid.
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        rv_category.setLayoutManager(glm);
        header = (ImageView) findViewById(R.id.header);
        // The header banner source is read from the DataStore singleton's banner field.
        new ImageLoader(this).DisplayImage(DataStore.getinstance().banner, header);
        navigationV.setNavigationItemSelectedListener(this);
        // Header view index 0 is the drawer header; tapping the user name opens
        // PerformFragmentTask with "start" set to "profile edit", the same extra that other
        // entries use to pick a screen.
        tv_name_of_user = (TextView) navigationV.getHeaderView(0).findViewById(R.id.tv_name_of_user);
        tv_name_of_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeActivity.this, PerformFragmentTask.class);
                in.putExtra("start", "profile edit");
                startActivity(in);

            }
        });
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.activity_pop_up,null);
        TextView textView=(TextView)dialog.findViewById(R.id.pop);
        textView.setText("We have temporarily discontinued our services as we are launching safe vegetables & salads, certified by The Central Insecticide Board, Govt. of India and non treated fruits soon. To register your interest, please sign up on our website and we will intimate you as soon as we further continue with our services.\n Thanks");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
        alertDialogBuilder.setView(dialog);
        // With setCancelable(false) and no buttons set on the builder, back presses and outside
        // touches do not close this dialog.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void setupNavigationView() {
        navigationV = (NavigationView) findViewById(R.id.navigation);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar home button to the drawer; app_name serves as both the open
        // and the close description.
        mDrawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawerLayout, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        drawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The adapter is rebuilt from the DataStore lists on every resume, so category data
        // changed while another screen was open is shown on return.
        categoryAdaptor = new CategoryAdaptor(this, DataStore.getinstance().getLid(),
                DataStore.getinstance().getLname(),
                DataStore.getinstance().getLimage());
        rv_category.setAdapter(categoryAdaptor);
        tvcartitem.setText("" + PDBO.checkQty());
        // Rounds to a whole number but keeps it as a double, so a total of 122.6 becomes 123 and
        // displays as "Rs. 123.0".
        double d = Math.round(PDBO.checkTotalPrice());
        tvtotalprice.setText("Rs. " + d);
        Menu menu = navigationV.getMenu();
        MenuItem navigation_item_signin = menu.findItem(R.id.navigation_item_signin);
        MenuItem navigation_item_signout = menu.findItem(R.id.navigation_item_signout);
        MenuItem navigation_item_change_password = menu.findItem(R.id.navigation_item_change_password);
        // Signed out shows only sign-in; signed in shows sign-out and change-password plus the
        // stored name in the header.
        if (sharedPreferences.getString("userid", "").equalsIgnoreCase("")) {
            navigation_item_signin.setVisible(true);
            navigation_item_signout.setVisible(false);
            tv_name_of_user.setVisibility(View.GONE);
            navigation_item_change_password.setVisible(false);
        } else {
            navigation_item_signin.setVisible(false);
            navigation_item_signout.setVisible(true);
            tv_name_of_user.setVisibility(View.VISIBLE);
            navigation_item_change_password.setVisible(true);
            tv_name_of_user.setText(sharedPreferences.getString("name", ""));

        }
        // A new ASyncCheck task is started on every resume with an empty string argument.
        new ASyncCheck(HomeActivity.this).execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for search and for clicks the drawer toggle consumes; only other items defer
        // to the superclass result.
        boolean isReturn = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(HomeActivity.this, SearchActivity.class));
        } else {
            // The toggle consumes the home button click and opens or closes the drawer.
            if (mDrawerToggle.onOptionsItemSelected(item)) {

            } else {
                isReturn = super.onOptionsItemSelected(item);
            }
        }
        return isReturn;
    }

    @Override
    public void onClick(View v) {
        // Shared by the cart icon, the checkout icon and the item count text; an empty cart (count
        // 0) shows a snackbar instead of opening CartActivity.
        if(PDBO.checkQty() > 0) {
            Intent in = new Intent(HomeActivity.this, CartActivity.class);
            startActivity(in);
        }
        else
        {
            Snackbar.make(coordinator_L, "There are no items in this cart.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navigation_item_vieworders:
                // Viewing orders needs a stored user id; otherwise a one-button "Please Login
                // First." dialog is shown.
                if (!sharedPreferences.getString("userid", "").equalsIgnoreCase("")) {
                    Intent in = new Intent(HomeActivity.this, MyOrdersActivity.class);
                    startActivity(in);
                } else {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);

                    // Setting Dialog Title
                    alertDialog.setTitle("");

                    // Setting Dialog Message
                    alertDialog.setMessage("Please Login First.");

                    // Setting "OK" Button
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    // Showing Alert Message
                    alertDialog.show();


                }
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_rateus:
                // The variable declared here is visible in the later cases because all cases share
                // one switch block; each later case assigns it before use.
                Intent in=new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("market://details?id=obnolin.com.obnolin"));
                in.setData(Uri.parse("https://play.google.com/store/apps/details?id=obnolin.com.obnolin"));
                startActivity(in);
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_shareapp:
                // Sends the store link as plain text through the system share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=obnolin.com.obnolin");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this link");
                startActivity(Intent.createChooser(intent,"Share"));
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_aboutus:
                in = new Intent(HomeActivity.this, AboutContactActivity.class);
                // The "from" extra is true for the about entry and false for the contact entry;
                // both open the same activity.
                in.putExtra("from", true);
                startActivity(in);
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_contectus:
                in = new Intent(HomeActivity.this, AboutContactActivity.class);
                in.putExtra("from", false);
                startActivity(in);
                drawerLayout.closeDrawers();
                break;

            // Only reachable when signed in, since this entry is hidden otherwise in onPostResume
            // and on sign-out.
            case R.id.navigation_item_change_password:
                in = new Intent(HomeActivity.this, PerformFragmentTask.class);
                in.putExtra("start", "change password");
                startActivity(in);
                break;

            case R.id.navigation_item_signin: {
                // Checked again here, so if this entry is somehow reached while signed in, a
                // dialog asks the user to sign out first.
                if (sharedPreferences.getString("userid", "").equalsIgnoreCase("")) {
                    in = new Intent(HomeActivity.this, PerformFragmentTask.class);
                    in.putExtra("start", "login");
                    startActivity(in);
                } else {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
                    alertDialog.setTitle("Sign in");
                    alertDialog.setMessage("You are already Login please sign out first. ");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    // Showing Alert Message
                    alertDialog.show();
                }
                drawerLayout.closeDrawers();
                break;
            }
            case R.id.navigation_item_signout: {
                if (!sharedPreferences.getString("userid", "").equalsIgnoreCase("")) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
                    alertDialog.setTitle("Sign out");
                    alertDialog.setMessage("Are you sure you want to Sign out?");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only "userid" is cleared; the stored "name" remains but its
                                    // view is hidden below.
                                    editor = sharedPreferences.edit();
                                    editor.putString("userid", "");
                                    editor.commit();
                                    dialog.cancel();
                                    // The menu is updated here directly because closing a dialog
                                    // does not take the activity through onPostResume.
                                    Menu menu = navigationV.getMenu();
                                    MenuItem navigation_item_signin = menu.findItem(R.id.navigation_item_signin);
                                    MenuItem navigation_item_signout = menu.findItem(R.id.navigation_item_signout);
                                    MenuItem navigation_item_change_password = menu.findItem(R.id.navigation_item_change_password);
                                    navigation_item_signin.setVisible(true);
                                    navigation_item_signout.setVisible(false);
                                    navigation_item_change_password.setVisible(false);
                                    tv_name_of_user.setVisibility(View.GONE);
                                }
                            });
                    alertDialog.setNegativeButton("No",
                            null);
                    alertDialog.show();
                }
                drawerLayout.closeDrawers();
            }
            break;
        }
        // Returning true for every item marks it as handled, including ids no case matches.
        return true;

    }

    /**
     * super.onBackPressed is not called, so the screen finishes only through the dialog's OK
     * button.
     */
    @Override
    public void onBackPressed() {
        // show the alert after back button press
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("Exit");
        alertDialog.setMessage("Are you sure you want to Exit?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                null);
        alertDialog.show();

    }

}
