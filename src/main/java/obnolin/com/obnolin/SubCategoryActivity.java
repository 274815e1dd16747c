/*
 * Shows one category's subcategories as swipeable pages with matching tabs, plus a cart summary
 * bar. The toolbar title comes from the launching intent's "title" extra. The page and tab labels
 * come from the subcategory name list in the DataStore singleton. Tabs, pages and the summary are
 * rebuilt in onPostResume, so they reflect that list and the cart each time the screen returns.
 * The cart icon, checkout icon and item count all open CartActivity, but only when the cart is not
 * empty.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class SubCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    Intent in;
    public PerformDataBaseOprations PDBO;
    ViewPager tabanim_viewpager;
    CoordinatorLayout coordinator_L;
    TabLayout tabLayout;
    ImageView imvcheckout, imvcart;
    TextView tvcartitem, tvtotalprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        PDBO = new PerformDataBaseOprations(this);
        coordinator_L = (CoordinatorLayout) findViewById(R.id.coordinator_L);
        in = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With no "title" extra, getStringExtra returns null.
        toolbar.setTitle(in.getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabanim_viewpager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        imvcart = (ImageView) findViewById(R.id.imvcart);
        imvcheckout = (ImageView) findViewById(R.id.imvcheckout);
        tvcartitem = (TextView) findViewById(R.id.tvcartitem);
        tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);

        imvcart.setOnClickListener(this);
        imvcheckout.setOnClickListener(this);
        tvcartitem.setOnClickListener(this);
    }

    /**
     * Creates one DummyFragment page per subcategory name, labelled with that name; three names
     * give three pages.
     */
    public void setadapter() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < DataStore.getinstance().getLsubcatname().size(); i++) {
            DummyFragment dummyFragment = new DummyFragment();
            adapter.addFrag(dummyFragment, DataStore.getinstance().getLsubcatname().get(i));
        }
        tabanim_viewpager.setAdapter(adapter);
    }

    /**
     * Adds one tab per name. The caller must run setupWithViewPager afterwards to tie the tabs to
     * the pages.
     */
    public void setupTablayout() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        for (int i = 0; i < DataStore.getinstance().getLsubcatname().size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(DataStore.getinstance().getLsubcatname().get(i)));
        }
    }

    /**
     * Rounds the total the same way as SearchActivity, so 99.6 shows as "Rs. 100.0". One loaded
     * animation object is started on both the cart icon and the count.
     */
    public void update() {
        tvcartitem.setText("" + PDBO.checkQty());
        double d = Math.round(PDBO.checkTotalPrice());
        tvtotalprice.setText("Rs. " + d);
        Animation myAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.use);
        imvcart.startAnimation(myAnimation);
        tvcartitem.startAnimation(myAnimation);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // setadapter must run before setupWithViewPager, which reads the pager's adapter and its
        // page titles.
        setupTablayout();
        setadapter();
        tabLayout.setupWithViewPager(tabanim_viewpager);
        // Refreshes the summary, and replays its animation, on every resume, including after
        // returning from CartActivity.
        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onClick(View v) {

        Intent in;
        // Every view registered here takes this same path, whichever one was clicked.
        if (PDBO.checkQty() > 0) {
            in = new Intent(SubCategoryActivity.this, CartActivity.class);
            startActivity(in);
        } else {
            Snackbar snackbar = Snackbar
                    .make(coordinator_L, "There are no items in this cart.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            snackbar.show();
        }

    }
}
