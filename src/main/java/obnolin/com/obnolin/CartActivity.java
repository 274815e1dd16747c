/*
 * Shows the cart kept in the local database with its subtotal, discount and total, and routes the
 * user onward. PerformDataBaseOprations supplies the items and the total price, and the discount
 * is read as an int from the "mydata" preferences. Placing an order needs a subtotal of at least
 * 300 and opens PerformFragmentTask, starting at either login or address depending on a stored
 * userid. Coupons start a TaskCouponCode request with this activity. The public codeaplly method
 * redraws the discount and total from preferences, and netProblem offers a retry of the request.
 */
package obnolin.com.obnolin;

import LocalData.PerformDataBaseOprations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import utils.TaskCouponCode;
import utils.Utils;

public class CartActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView recyclerView;
    public CartAdaptor cartAdaptor;
    PerformDataBaseOprations PDBO;
    TextView tv_sub_total,tv_delivery_charges,tv_dicount,tv_total_amount;
    Button b_continue_shopping,b_place_order,b_coupon;
    ImageView imv_delete_all;
    SharedPreferences sharedPreferences;
    RelativeLayout rl_cart;
    EditText etcoupon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Your Cart");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sharedPreferences=getSharedPreferences("mydata",MODE_PRIVATE);

        recyclerView=(RecyclerView)findViewById(R.id.rv_cart);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        imv_delete_all=(ImageView) findViewById(R.id.imv_delete_all);
        imv_delete_all.setOnClickListener(this);
        // Must exist before the cartItems call and before update runs from onResume.
        PDBO=new PerformDataBaseOprations(this);


    tv_sub_total=(TextView)findViewById(R.id.tv_sub_total);
    tv_delivery_charges=(TextView)findViewById(R.id.tv_delivery_charges);
    tv_dicount=(TextView)findViewById(R.id.tv_dicount);
    tv_total_amount=(TextView)findViewById(R.id.tv_total_amount);
    b_continue_shopping=(Button)findViewById(R.id.b_continue_shopping);
    b_place_order=(Button)findViewById(R.id.b_place_order);
        b_coupon=(Button)findViewById(R.id.bcoupon);
  b_continue_shopping.setOnClickListener(this);
   b_place_order.setOnClickListener(this);
        b_coupon.setOnClickListener(this);
        etcoupon=(EditText)findViewById(R.id.etcoupon);
        // Runs on the database helper before CartAdaptor is built from this activity.
        PDBO.cartItems();
        cartAdaptor=new CartAdaptor(this);
        recyclerView.setAdapter(cartAdaptor);

        rl_cart=(RelativeLayout)findViewById(R.id.rl_cart);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
// Runs on every return to the screen, so the totals are recomputed after changes made elsewhere.
update(PDBO.checkTotalPrice());
    }

    /**
     * The total argument is not used; each line queries checkTotalPrice again. Example: subtotal
     * 450.5 and discount 50 show "Rs 450.50", "Rs 50" and "Rs 400.50".
     */
    public  void  update(double total){
        tv_sub_total.setText("Rs "+String.format("%.2f",PDBO.checkTotalPrice()));
        tv_dicount.setText("Rs " +sharedPreferences.getInt("discount",0));
        tv_total_amount.setText("Rs " + String.format("%.2f",PDBO.checkTotalPrice()-sharedPreferences.getInt("discount", 0)));
        // final_price is stored as the displayed text, including the "Rs " prefix, not as a
        // number; commit writes synchronously.
        sharedPreferences.edit().putString("final_price", tv_total_amount.getText().toString()).commit();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back
        int id=item.getItemId();
        if (id==android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imv_delete_all:
                // Empties every cart item, then closes the screen.
                PDBO.deleteall();
                finish();
                break;
            case R.id.b_continue_shopping:

                finish();
                break;
            case R.id.b_place_order:
                // The threshold applies to the subtotal before any discount, so 310 minus a 20
                // discount still qualifies.
                if (PDBO.checkTotalPrice()>=300) {
                    Intent in = new Intent(this, PerformFragmentTask.class);
                    Utils.ShowLogE("TAG",sharedPreferences.getString("userid",""));
                    // A missing or empty userid is treated as not logged in, so the flow starts at
                    // "login"; otherwise it starts at "address".
                    if (sharedPreferences.getString("userid","").equalsIgnoreCase(""))
                    {
                        in.putExtra("start","login");
                    }
                    else {
                        in.putExtra("start","address");
                    }
                    startActivity(in);

                }
                else {
                    Snackbar.make(rl_cart,"Minimum order should be Rs. 300",Snackbar.LENGTH_LONG).setAction("Action",null).show();
                }
                break;
            case R.id.bcoupon:
                String msg="";
                // The checks run in order: an empty code is reported first, then the minimum
                // order; only when both pass is a request started and msg left empty.
                if (TextUtils.isEmpty(etcoupon.getText().toString()))
                {
                    msg="Please Enter Coupon Code";
                }
                else if (PDBO.checkTotalPrice()<300)
                {
                    msg="Minimum order should be Rs. 300";
                }
                else {
                    new TaskCouponCode(CartActivity.this,etcoupon.getText().toString(),PDBO.checkTotalPrice()).execute("https://www.shop.example/webservices/coupon_api.php");
                }
                if (msg.length()!=0)
                {
                    showmsg(msg);
                }
                break;
        }

    }

    private void showmsg(String msg) {
        Snackbar.make(rl_cart,msg,Snackbar.LENGTH_LONG).setAction("Action",null).show();
    }

    public void netProblem() {
        // The Ok action repeats the coupon button's checks against the field's current text and
        // subtotal.
        Snackbar.make(rl_cart,"Please Retry",Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg="";
                if (TextUtils.isEmpty(etcoupon.getText().toString()))
                {
                    msg="Please Enter Coupon Code";
                }
                else if (PDBO.checkTotalPrice()<300)
                {
                    msg="Minimum order should be Rs. 300";
                }
                else {
                    new TaskCouponCode(CartActivity.this,etcoupon.getText().toString(),PDBO.checkTotalPrice()).execute("https://www.shop.example/webservices/coupon_api.php");
                }
                if (msg.length()!=0)
                {
                    showmsg(msg);
                }
            }
        }).show();
    }

    public void codeaplly() {
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // The code is saved before the field is cleared, because clearing first would store an
        // empty string.
        editor.putString("couponcode",etcoupon.getText().toString());
        editor.commit();
        etcoupon.getText().clear();
        tv_dicount.setText("Rs " + sharedPreferences.getInt("discount", 0));
        // Math.round rounds half up and yields a long widened to double, so 450.5 minus 50 shows
        // "Rs 401.0", unlike update's two-decimal format. final_price keeps whatever update last
        // stored.
        double d=Math.round(PDBO.checkTotalPrice()-sharedPreferences.getInt("discount",0));
        tv_total_amount.setText("Rs " +d);
    }
}
