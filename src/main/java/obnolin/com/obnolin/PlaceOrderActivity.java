/*
 * Checkout screen that shows cart totals and lets the user pick today or tomorrow, a delivery slot
 * (rb1 or rb2), and COD or online payment, then sends the order through
 * FetchServerData.placeorder. The choices build up in the day, time and pmethod fields. Button
 * clicks set day and pmethod, and onCheckedChanged turns the checked radio button into the slot
 * text in time. Slot availability for today is decided in onCreate, and again on each TODAY click,
 * by comparing the time of day in c against fixed cutoffs; updateCheckingTime then resets which
 * slot is checked. Totals are reread from the local database and preferences on every resume.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import LocalData.PerformDataBaseOprations;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import utils.Utils;

/**
 * Acts as its own listener for the day, payment and place-order buttons and for the slot group, so
 * all selection state lives in fields of this instance.
 */
public class PlaceOrderActivity extends AppCompatActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    Intent in;
    TextView tvcartitem, sundaymessage;
    TextView tvsubtotal, tvdiscountcharges, tvtotalcharges;
    ImageView imvcart;
    PerformDataBaseOprations PDBO;
    SharedPreferences sharedPreferences;
    Button btoday, btommorow, bcod, bonline, bplaceorder;
    /**
     * Defaults are rb1's slot, a same-day order and COD; time is overwritten as soon as either
     * radio button gets checked.
     */
    String time = "10:00am - 02:00pm", day = "TODAY", pmethod = "COD";
    RadioGroup rgroup;
    RadioButton rb1, rb2;
    Animation animBlink;

    /**
     * Captured once when the activity instance is created, so every later cutoff comparison,
     * including those on button clicks, uses that moment rather than the click time.
     */
    Calendar c = Calendar.getInstance();
    /**
     * A string parsed with this time-only pattern lands on one shared reference date, so comparing
     * getTime() values compares only the time of day; e.g. 09:30:00 AM is later than the 08:00:00
     * AM cutoff.
     */
    SimpleDateFormat timeSDF = new SimpleDateFormat("hh:mm:ss aa");
    /**
     * Cutoffs read through timeSDF: after time10 rb1 is hidden, after time4 (noon) both slots are
     * hidden, and time2 is the last second of the day, used at submit.
     */
    String time10 = "08:00:00 AM", time4 = "12:00:00 PM", time2 = "11:59:59 PM";
    Date d10, d4, d2, currnet;
    RelativeLayout rl_placeorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Checkout");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.ShowLogE("Time", timeSDF.format(c.getTime()));

        tvcartitem = (TextView) findViewById(R.id.tvcartitem);
        tvsubtotal = (TextView) findViewById(R.id.tvsubtotal);
        sundaymessage = (TextView) findViewById(R.id.sundaymessage);

        animBlink = AnimationUtils.loadAnimation(this,R.anim.blink);
        sundaymessage.setAnimation(animBlink);

        tvtotalcharges = (TextView) findViewById(R.id.tvtotalcharges);
        tvdiscountcharges = (TextView) findViewById(R.id.tvdiscountcharges);
        imvcart = (ImageView) findViewById(R.id.imvcart);
        tvcartitem.setOnClickListener(this);
        imvcart.setOnClickListener(this);
        in = getIntent();
        PDBO = new PerformDataBaseOprations(this);
        // The same preferences file supplies userid for the order and the discount subtracted in
        // onPostResume.
        sharedPreferences = getSharedPreferences("mydata", MODE_PRIVATE);

        btoday = (Button) findViewById(R.id.btoday);
        btommorow = (Button) findViewById(R.id.btomorow);
        bcod = (Button) findViewById(R.id.bcod);
        bonline = (Button) findViewById(R.id.bonline);
        bplaceorder = (Button) findViewById(R.id.bplaceorder);
        btoday.setOnClickListener(this);
        btommorow.setOnClickListener(this);
        bcod.setOnClickListener(this);
        bonline.setOnClickListener(this);
        bplaceorder.setOnClickListener(this);

        rgroup = (RadioGroup) findViewById(R.id.rgroup);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        rgroup.setOnCheckedChangeListener(this);

        rl_placeorder = (RelativeLayout) findViewById(R.id.rl_placeorder);

        // Some locales do not parse "AM"/"PM"; fall back to the dotted form
        try {
            d10 = timeSDF.parse(time10);
        } catch (Exception e) {
            time10 = "08:00:00 A.M";
            time4 = "12:00:00 P.M";
            time2 = "11:59:59 P.M";
        }


        // Applies today's cutoffs; e.g. at 09:30 AM rb1 is hidden and rb2 checked, and at 01:00 PM
        // both are hidden, leaving no slot to pick for today.
        try {
            d10 = timeSDF.parse(time10);
            d4 = timeSDF.parse(time4);
            // Formatting and then parsing drops the date part of c, so currnet sits on the same
            // reference date as d10 and d4.
            currnet = timeSDF.parse(timeSDF.format(c.getTime()));
            if (d10.getTime() < currnet.getTime()) {
                rb1.setVisibility(View.GONE);
                rb2.setChecked(true);
            }
            if (d4.getTime() < currnet.getTime()) {
                rb1.setVisibility(View.GONE);
                rb2.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            Utils.ShowLogE("Time", e.toString());
        }

        // Runs after the cutoff checks and overrides their selection: up to noon rb2 ends up
        // checked even while rb1 is still visible, e.g. at 07:00 AM.
        updateCheckingTime();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so the count and totals reflect cart changes made on other
        // screens.
        tvcartitem.setText("" + PDBO.checkQty());
        tvsubtotal.setText("Rs: " + PDBO.checkTotalPrice());
        tvdiscountcharges.setText("Rs " + sharedPreferences.getInt("discount", 0));
        // The total is the subtotal minus the stored discount, shown with two decimals; e.g. a
        // subtotal of 250 and a discount of 20 show Rs 230.00. A missing discount key counts as 0.
        tvtotalcharges.setText("Rs " + String.format("%.2f", (PDBO.checkTotalPrice() - sharedPreferences.getInt("discount", 0))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle home button action
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btoday:
                btoday.setTextColor(Color.BLACK);
                btommorow.setTextColor(Color.WHITE);
                btoday.setBackgroundColor(Color.YELLOW);
                btommorow.setBackgroundColor(Color.rgb(0, 154, 83));
                day = "TODAY";

                // Repeats the onCreate cutoff check because choosing TOMORROW made both slots
                // visible again; it still compares against c, the creation time.
                try {
                    d10 = timeSDF.parse(time10);
                    d4 = timeSDF.parse(time4);
                    currnet = timeSDF.parse(timeSDF.format(c.getTime()));
                    if (d10.getTime() < currnet.getTime()) {
                        rb1.setVisibility(View.GONE);
                        rb2.setChecked(true);
                    }
                    if (d4.getTime() < currnet.getTime()) {
                        rb1.setVisibility(View.GONE);
                        rb2.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    Utils.ShowLogE("Time", e.toString());
                }

                updateCheckingTime();

                break;
            case R.id.btomorow:
                btoday.setTextColor(Color.WHITE);
                btommorow.setTextColor(Color.BLACK);
                btoday.setBackgroundColor(Color.rgb(0, 154, 83));
                btommorow.setBackgroundColor(Color.YELLOW);
                // Checking rb1 fires onCheckedChanged, so time becomes the morning slot.
                rb1.setChecked(true);
                day = "TOMORROW";


                // Both slots are offered for tomorrow whatever the hour.
                rb1.setVisibility(View.VISIBLE);
                rb2.setVisibility(View.VISIBLE);
                break;
            case R.id.bcod:
                bcod.setTextColor(Color.BLACK);
                bonline.setTextColor(Color.WHITE);
                bcod.setBackgroundColor(Color.YELLOW);
                bonline.setBackgroundColor(Color.rgb(0, 154, 83));
                pmethod = "COD";
                break;
            case R.id.bonline:
                bcod.setTextColor(Color.WHITE);
                bonline.setTextColor(Color.BLACK);
                bcod.setBackgroundColor(Color.rgb(0, 154, 83));
                bonline.setBackgroundColor(Color.YELLOW);
                pmethod = "ONLINE";
                break;
            case R.id.bplaceorder:

                try {
                    d2 = timeSDF.parse(time2);
                    currnet = timeSDF.parse(timeSDF.format(c.getTime()));
                    if (d2.getTime() < currnet.getTime() && day.equalsIgnoreCase("TODAY")) {
                        ShowMessage();
                    } else {

                        // The order is sent only with a checked slot; address and city come from
                        // the extras of the Intent that started this screen, and userid from
                        // preferences, with an empty string if it is absent.
                        if (rb1.isChecked() || rb2.isChecked()) {
                            new FetchServerData().placeorder(this, time, day, pmethod, sharedPreferences.getString("userid", ""), in.getStringExtra("address"), in.getStringExtra("city"));
                        } else {
                            // A TODAY order with no slot checked gets the closed notice, while
                            // TOMORROW with none checked asks for a choice.
                            if (day.equalsIgnoreCase("TODAY")) {
                                ShowMessage();
                            } else {
                                Toast.makeText(this, "Please select your choice", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (ParseException e) {
                    Utils.ShowLogE("Time", e.toString());
                }
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, only by OK; day, time and
     * pmethod are left as they were, so the user can switch to TOMORROW.
     */
    private void ShowMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlaceOrderActivity.this);
        alertDialog.setTitle("Order");
        alertDialog.setMessage("Delivery for today is closed. Please contact us on 5550100100 for further assistance. Thank you.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to the slot text sent with the order; any other id leaves time
        // unchanged.
        switch (checkedId) {
            case R.id.rb1:
                time = "10:00am - 02:00pm";
                break;
            case R.id.rb2:
                time = "04:00pm - 08:00pm";
                break;
        }
    }


    /**
     * Resets the slot selection by the time of day: up to 12:00:00 rb2 is checked, after it both
     * are cleared, and since both slots are hidden after 12:00 a same-day order then gets the
     * closed notice.
     */
    public void updateCheckingTime() {

        try {

            // Unlike timeSDF, this pattern holds the full date and a 24-hour clock, so both
            // Calendars are compared on today's date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            // c2 is today at 12:00:00; e.g. at 12:40:10 now is later.
            c2.set(Calendar.HOUR_OF_DAY, 12);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.SECOND, 0);

            // The format-and-parse round trip drops milliseconds; at 12:00:00.500 the current time
            // therefore equals c2, and rb2 is still checked.
            Date currnet = sdf.parse(sdf.format(c1.getTime()));
            Date currnet2 = sdf.parse(sdf.format(c2.getTime()));
            // Reads the clock afresh through c1, unlike the cutoff checks, which use the field c.
            if (currnet.getTime() > currnet2.getTime()) {
                rb1.setChecked(false);
                rb2.setChecked(false);
            } else {
                rb1.setChecked(false);
                rb2.setChecked(true);
            }
        } catch (ParseException e) {
            System.out.println("e = " + e);
        }

        System.out.println("rb1.isChecked()" + rb1.isChecked() + "   rb2.isChecked() = " + rb2.isChecked());
    }
}
