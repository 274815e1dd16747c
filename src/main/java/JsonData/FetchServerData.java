/*
 * Sends form-encoded POST requests to the server's web services and turns each JSON reply into app
 * state or navigation. Each public method fills the shared nameValuePair list, records a request
 * code in method along with any values its handler will need, and then starts a Process task; when
 * offline it shows an alert instead. Process shows a covering dialog, posts the list from a worker
 * thread, and then switches on method on the main thread to parse the reply. Results go to the
 * DataStore singleton, the "mydata" preferences, the cart database or a new activity, and a reply
 * that fails to parse shows "Please Retry".
 */
package JsonData;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import avenues.lib.activity.WebViewActivity;
import avenues.lib.utility.AvenuesParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obnolin.com.obnolin.HomeActivity;
import obnolin.com.obnolin.PerformFragmentTask;
import obnolin.com.obnolin.PlaceOrderActivity;
import obnolin.com.obnolin.R;
import obnolin.com.obnolin.SplashActivity;
import obnolin.com.obnolin.SubCategoryActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AlertMessage;
import utils.CheckInternet;
import utils.Utils;

public class FetchServerData {
    /**
     * Form parameters for the pending request. Each public method appends to this list and
     * doInBackground encodes it as the POST body. Nothing here clears it, so using one instance
     * per request keeps the body limited to that request's pairs.
     */
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
    String TAG = "FetchServerData";
    Context context;
    /**
     * Request code from 1 to 8. The entry method sets it, and onPostExecute's switch reads it to
     * pick the response handler. Any other value means the handler only closes the dialog and does
     * nothing else.
     */
    int method;
    /**
     * Subcategory screen title. Only case 2 reads it, to pass it on as the "title" extra.
     */
    String title;
    /**
     * The "mydata" preferences file, opened by the account and order methods. Cases 3, 4 and 8
     * write the user's profile into it, and placeorder reads the discount and coupon code from it.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * The calling activity cast to PerformFragmentTask. Handlers call finish() on it after a "1"
     * return. A caller of any other type fails with ClassCastException at the cast.
     */
    PerformFragmentTask performFragmentTask;
    /**
     * Profile values kept from register or profileEdit. Cases 4 and 8 save these typed values
     * rather than anything the server echoes back.
     */
    String address, city, mno, name, email;
    /**
     * Cart database helper created by placeorder. The gateway branch of case 5 reuses it to
     * recompute the amount.
     */
    PerformDataBaseOprations PDBO;
    /**
     * Payment method kept from placeorder. Case 5 compares it with "COD", ignoring case, to choose
     * between the confirmation screen and the payment gateway.
     */
    String pmethod;

    //server details
    String rsaKeyUrl = "https://www.grocery-store.example/webservices/ccavnuephpfiles/GetRSA.php";
    /**
     * These server details are read only in case 5's gateway branch, where they become
     * WebViewActivity extras under the AvenuesParams keys.
     */
    String redirectUrl = "https://www.grocery-store.example/webservices/ccavnuephpfiles/ccavResponseHandler.php";
    String cancelUrl = "https://www.grocery-store.example/webservices/ccavnuephpfiles/ccavResponseHandler.php";
    String accessCode = "YOUR_ACCESS_CODE";
    String merchantId = "YOUR_MERCHANT_ID";
    String currency = "INR";

    /**
     * Loads the category list from the splash screen, and case 1 then fills DataStore and replaces
     * the splash with HomeActivity. This request starts without a connectivity check, so an
     * offline launch reaches the handler with "0" and shows "Please Retry".
     */
    public void category(SplashActivity splashActivity) {
        nameValuePair.add(new BasicNameValuePair("default", ""));
        context = splashActivity;
        method = 1;
        new Process().execute("http://www.grocery-store.example/webservices/categoryapi.php");
    }

    /**
     * Fetches the products of one category and keeps the title for the subcategory screen. When
     * offline, only the alert shows: no dialog, request or handler runs.
     */
    public void subcategory(HomeActivity activity, String catid, String t) {
        nameValuePair.add(new BasicNameValuePair("catid", catid));
        context = activity;
        method = 2;
        title = t;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("http://www.grocery-store.example/webservices/subcategoryapi.php");
        } else {
            AlertMessage.alert(activity);
        }
    }

    /**
     * Posts the credentials. On a "1" return, case 3 stores the profile fields the server sends
     * back.
     */
    public void login(FragmentActivity activity, String username, String password) {
        nameValuePair.add(new BasicNameValuePair("username", username));
        nameValuePair.add(new BasicNameValuePair("password", password));
        context = activity;
        method = 3;
        sharedpreferences = context.getSharedPreferences("mydata",
                Context.MODE_PRIVATE);
        performFragmentTask = (PerformFragmentTask) context;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("https://www.grocery-store.example/webservices/loginfreshbag.php");
        } else {
            AlertMessage.alert(activity);
        }
    }

    /**
     * Posts the new account with device_type ANDROID. The typed values are copied to fields
     * because case 4 saves them locally and takes only user_id from the reply.
     */
    public void register(FragmentActivity activity, String mobile, String username, String password, String email, String address, String city) {
        nameValuePair.add(new BasicNameValuePair("mobileno", mobile));
        nameValuePair.add(new BasicNameValuePair("name", username));
        nameValuePair.add(new BasicNameValuePair("email_id", email));
        nameValuePair.add(new BasicNameValuePair("password", password));
        nameValuePair.add(new BasicNameValuePair("address", address));
        nameValuePair.add(new BasicNameValuePair("city", city));
        nameValuePair.add(new BasicNameValuePair("device_type", "ANDROID"));
        context = activity;
        method = 4;
        this.address = address;
        this.city = city;
        this.mno = mobile;
        this.name = username;
        this.email = email;
        sharedpreferences = context.getSharedPreferences("mydata",
                Context.MODE_PRIVATE);
        performFragmentTask = (PerformFragmentTask) context;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("https://www.grocery-store.example/webservices/register.php");
        } else {
            AlertMessage.alert(activity);
        }
    }

    /**
     * Builds the checkout form from the arguments, the discount in preferences and the cart
     * database. totalamount is the cart total less the discount; for example, a total of 500 with
     * a discount of 50 sends "450".
     */
    public void placeorder(PlaceOrderActivity activity, String time, String day, String pmethod,
                           String user_id, String address, String shipping) {
        PDBO = new PerformDataBaseOprations(activity);
        context = activity;
        sharedpreferences = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
        nameValuePair.add(new BasicNameValuePair("time", time));
        nameValuePair.add(new BasicNameValuePair("paymentmethod", pmethod));
        // Cash on delivery is sent as "Success". Every other method goes as "Pending" and is
        // routed to the gateway in case 5.
        if (pmethod.equalsIgnoreCase("COD")) {
            nameValuePair.add(new BasicNameValuePair("payment_status", "Success"));
        } else {
            nameValuePair.add(new BasicNameValuePair("payment_status", "Pending"));
        }
        nameValuePair.add(new BasicNameValuePair("day", day));
        nameValuePair.add(new BasicNameValuePair("address", address));
        nameValuePair.add(new BasicNameValuePair("shippingcity", shipping));
        // deliveryaddress joins the address and the shipping city with one space, so "A" and "B"
        // give "A B".
        nameValuePair.add(new BasicNameValuePair("deliveryaddress", address + " " + shipping));

        nameValuePair.add(new BasicNameValuePair("user_id",user_id));
        // The discount is read as an int with default 0, so when no discount is saved this sends
        // "0" and the total stays unchanged.
        nameValuePair.add(new BasicNameValuePair("discount", sharedpreferences.getInt("discount", 0) + ""));
        nameValuePair.add(new BasicNameValuePair("device_type", "Android"));
        nameValuePair.add(new BasicNameValuePair("totalamount",
                (PDBO.checkTotalPrice() - sharedpreferences.getInt("discount", 0)) + ""));
        // A saved coupon code is sent only when the discount is non-zero. With a discount of 0, or
        // with no saved code, the literal "x" is sent instead.
        nameValuePair.add(new BasicNameValuePair("coupon_code", sharedpreferences.getInt("discount", 0) == 0 ? "x" : sharedpreferences.getString("couponcode", "x")));

        // cartItems() is called before the loop, which then reads product ids from DataStore's
        // Lproid.
        PDBO.cartItems();
        // Each product adds one productid[] pair and one quantity[] pair in the same order, so the
        // two arrays line up by position. An empty Lproid sends no product pairs at all.
        for (int i = 0; i < DataStore.getinstance().Lproid.size(); i++) {
            nameValuePair.add(new BasicNameValuePair("productid[]", DataStore.getinstance().Lproid.get(i)));
            nameValuePair.add(new BasicNameValuePair("quantity[]", PDBO.singleproqty(DataStore.getinstance().Lproid.get(i)) + ""));
        }
        Utils.ShowLogE("TAG", nameValuePair.toString());
        method = 5;
        this.pmethod = pmethod;
        // Day and time are stored in DataStore before sending, so they are set even if the request
        // fails or is skipped while offline.
        DataStore.getinstance().day = day;
        DataStore.getinstance().time = time;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("http://www.grocery-store.example/webservices/checkout_api.php");
        } else {
            AlertMessage.alert(activity);
        }
    }

    /**
     * Requests a password reset for the given mobile number. Case 6 toasts the reply and closes
     * the task on success.
     */
    public void forgetpass(FragmentActivity activity, String mobile) {
        nameValuePair.add(new BasicNameValuePair("mobile", mobile));
        context = activity;
        method = 6;
        sharedpreferences = context.getSharedPreferences("mydata",
                Context.MODE_PRIVATE);
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("http://www.grocery-store.example/webservices/forgotpassword_api.php");
        } else {
            AlertMessage.alert(activity);
        }
        // The cast happens after execute(), but onPostExecute runs later on the main thread, so
        // the field is already set when the handler reads it.
        performFragmentTask = (PerformFragmentTask) context;
    }

    /**
     * Sends the stored userid together with the old and new passwords. confirmpass is not added to
     * the form.
     */
    public void changePassword(FragmentActivity activity, String oldpass, String newpass, String confirmpass
    ) {
        context = activity;
        sharedpreferences = context.getSharedPreferences("mydata",
                Context.MODE_PRIVATE);
        nameValuePair.add(new BasicNameValuePair("userid", sharedpreferences.getString("userid", "")));
        nameValuePair.add(new BasicNameValuePair("old_password", oldpass));
        nameValuePair.add(new BasicNameValuePair("new_password", newpass));
        method = 7;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("https://www.grocery-store.example/webservices/changepassword_api.php");
        } else {
            AlertMessage.alert(activity);
        }
        performFragmentTask = (PerformFragmentTask) context;
    }

    /**
     * Sends the edited profile with the stored userid and keeps copies for case 8. Case 8 writes
     * them to preferences only after a "1" return.
     */
    public void profileEdit(FragmentActivity activity, String name, String email, String address, String city
    ) {
        context = activity;
        sharedpreferences = context.getSharedPreferences("mydata",
                Context.MODE_PRIVATE);

        nameValuePair.add(new BasicNameValuePair("userid", sharedpreferences.getString("userid", "")));
        nameValuePair.add(new BasicNameValuePair("name", name));
        nameValuePair.add(new BasicNameValuePair("email", email));
        nameValuePair.add(new BasicNameValuePair("address", address));
        nameValuePair.add(new BasicNameValuePair("city", city));
        this.name = name;
        this.email = email;
        this.city = city;
        this.address = address;
        method = 8;
        if (new CheckInternet().checkNetworkStatus(activity)) {
            new Process().execute("http://www.grocery-store.example/webservices/update_profile_api.php");
        } else {
            AlertMessage.alert(activity);
        }
        performFragmentTask = (PerformFragmentTask) context;
    }

    /**
     * Runs one POST for the pending request. It shows a blocking dialog in onPreExecute, makes the
     * network call on a worker thread in doInBackground, and handles the reply on the main thread
     * in onPostExecute.
     */
    public class Process extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and cancelled first thing in onPostExecute, so it covers the
         * screen for the whole request on every path.
         */
        Dialog dialogTransparent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen, untitled dialog with a transparent window background sits over the
            // activity and takes the touches while the request runs.
            dialogTransparent = new Dialog(context, android.R.style.Theme_Light);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.remove_border, null);
            dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialogTransparent.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            dialogTransparent.setContentView(v);
            dialogTransparent.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(params[0]);
                try {
                    // If UTF-8 encoding fails, the exception is only logged and the post goes out
                    // with no body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG + ": ", e.toString());
                }

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(httppost, responseHandler);
                Log.e(TAG, response + "s");

                return response.toString();
            } catch (NullPointerException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (ClientProtocolException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (IOException e) {
                Log.e(TAG + ": ", e.toString());
            } finally {
                // Each call creates its own client, so the finally block shuts its connection
                // manager down on both success and failure.
                httpClient.getConnectionManager().shutdown();
            }
            // Every failure path returns "0". Since that is not a JSON object, each handler's
            // parse throws and shows "Please Retry".
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", "" + result);
            dialogTransparent.cancel();
            JSONArray productarray;
            switch (method) {
                // Reads the banner and the items array into three index-aligned lists (id, name,
                // image) and stores them in DataStore before opening HomeActivity. A missing
                // "items" key throws, so nothing is stored and the splash screen stays.
                case 1:
                    List<String> Lid = new ArrayList<String>();
                    List<String> Lname = new ArrayList<String>();
                    List<String> Limage = new ArrayList<String>();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        String banner = jobj.optString("bannerimg");
                        JSONArray jsonarray = jobj.getJSONArray("items");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsobdata = jsonarray.getJSONObject(i);
                            Lid.add(jsobdata.optString("id"));
                            Lname.add(jsobdata.optString("category_name"));
                            Limage.add(jsobdata.optString("categorybanner"));
                        }
                        DataStore.getinstance().setLid(Lid);
                        DataStore.getinstance().setLname(Lname);
                        DataStore.getinstance().setLimage(Limage);
                        DataStore.getinstance().banner = banner;
                        Intent in = new Intent(context, HomeActivity.class);
                        context.startActivity(in);
                        ((SplashActivity) context).finish();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // Builds one list per product field for each subcategory and keys all eight maps
                // by subcategory name, so each key's lists are index-aligned per product. If two
                // subcategories share a name, the later one's products replace the earlier ones,
                // while Lsubcatname lists the name twice.
                case 2:
                    List<String> Lsubcatname = new ArrayList<String>();

                    HashMap<String, List<String>> Hproductname = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hproductimage = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hproductid = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hprice = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hdiscount = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hunit = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hquantity = new HashMap<String, List<String>>();
                    HashMap<String, List<String>> Hmrpprice = new HashMap<String, List<String>>();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray jsonarray = jobj.getJSONArray("subcategory");


                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsobdata = jsonarray.getJSONObject(i);
                            Lsubcatname.add(jsobdata.optString("sub_category_name"));
                            // optJSONArray returns null when "Products" is missing or is not an
                            // array. The loop then throws NullPointerException, and the Exception
                            // catch turns that into "Please Retry" with nothing stored.
                            productarray = jsobdata.optJSONArray("Products");
                            List<String> Lproductname = new ArrayList<String>();
                            List<String> Lproductimage = new ArrayList<String>();
                            List<String> Lproductid = new ArrayList<String>();
                            List<String> Lprice = new ArrayList<String>();
                            List<String> Ldiscount = new ArrayList<String>();
                            List<String> Lquantity = new ArrayList<String>();
                            List<String> Lunit = new ArrayList<String>();
                            List<String> Lproductmrpprice = new ArrayList<String>();

                            for (int y = 0; y < productarray.length(); y++) {
                                JSONObject productobject = productarray.getJSONObject(y);
                                Lproductname.add(productobject.optString("name"));
                                Lproductimage.add(productobject.optString("image"));
                                Lproductid.add(productobject.optString("productid"));
                                Lprice.add(productobject.optString("price"));
                                Ldiscount.add(productobject.optString("discount"));
                                Lunit.add(productobject.optString("unit"));
                                Lquantity.add(productobject.optString("quantity"));
                                Lproductmrpprice.add(productobject.optString("mrp"));
                            }
                            Hproductname.put(jsobdata.optString("sub_category_name"), Lproductname);
                            Hproductimage.put(jsobdata.optString("sub_category_name"), Lproductimage);
                            Hproductid.put(jsobdata.optString("sub_category_name"), Lproductid);
                            Hprice.put(jsobdata.optString("sub_category_name"), Lprice);
                            Hdiscount.put(jsobdata.optString("sub_category_name"), Ldiscount);
                            Hunit.put(jsobdata.optString("sub_category_name"), Lunit);
                            Hquantity.put(jsobdata.optString("sub_category_name"), Lquantity);
                            Hmrpprice.put(jsobdata.optString("sub_category_name"), Lproductmrpprice);
                        }

                        // DataStore is updated only after the whole reply has parsed, so a failure
                        // partway through leaves the earlier data in place.
                        DataStore.getinstance().setHproductname(Hproductname);
                        DataStore.getinstance().setHproductimage(Hproductimage);
                        DataStore.getinstance().setHproductid(Hproductid);
                        DataStore.getinstance().setHprice(Hprice);
                        DataStore.getinstance().setHdiscount(Hdiscount);
                        DataStore.getinstance().setHunit(Hunit);
                        DataStore.getinstance().setHquantity(Hquantity);
                        DataStore.getinstance().setHmrpprice(Hmrpprice);
                        DataStore.getinstance().setLsubcatname(Lsubcatname);
                        Intent in = new Intent(context, SubCategoryActivity.class);
                        in.putExtra("title", title);
                        context.startActivity(in);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // The server message is always toasted. On a "1" return, the profile from the
                // reply replaces the stored one and the task closes; any other return leaves
                // preferences untouched.
                case 3:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        Utils.ShowToast(jObject.optString("msg"), context);
                        if (jObject.optString("return").equalsIgnoreCase("1")) {
                            editor = sharedpreferences.edit();
                            editor.putString("userid", jObject.optString("user_id"));
                            editor.putString("mobileno", jObject.optString("mobileno"));
                            editor.putString("address", jObject.optString("address"));
                            editor.putString("city", jObject.optString("city"));
                            editor.putString("name", jObject.optString("user_name"));
                            editor.putString("email", jObject.optString("email_id"));
                            // commit() writes synchronously, so the values are saved before
                            // finish() runs.
                            editor.commit();
                            performFragmentTask.finish();
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // Same shape as the login case, except only user_id comes from the reply; the
                // other values are the ones register() kept.
                case 4:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        Utils.ShowToast(jObject.optString("msg"), context);
                        if (jObject.optString("return").equalsIgnoreCase("1")) {
                            editor = sharedpreferences.edit();
                            editor.putString("userid", jObject.optString("user_id"));
                            editor.putString("mobileno", mno);
                            editor.putString("address", address);
                            editor.putString("city", city);
                            editor.putString("name", name);
                            editor.putString("email", email);
                            editor.commit();
                            performFragmentTask.finish();
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // The message is toasted only for cash on delivery. For other methods, the gateway
                // screen follows instead.
                case 5:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        if (pmethod.equalsIgnoreCase("COD"))
                            Utils.ShowToast(jObject.optString("msg"), context);
                        if (jObject.optString("return").equalsIgnoreCase("1")) {
                            if (pmethod.equalsIgnoreCase("COD")) {
                                // For cash on delivery, the order id goes to DataStore, the
                                // thank-you screen opens with FLAG_ACTIVITY_CLEAR_TOP, and the
                                // cart table is emptied.
                                DataStore.getinstance().orderno = jObject.optString("order_id");
                                //here open payment done fragment
                                Intent in = new Intent(context, PerformFragmentTask.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                in.putExtra("start", "thanku");
                                in.putExtra("msg", "Order Successfully Placed");
                                context.startActivity(in);
                                // This local helper shadows the field only inside this branch.
                                // deleteall() clears the cart after the confirmation screen has
                                // been started.
                                PerformDataBaseOprations PDBO = new PerformDataBaseOprations(context);
                                PDBO.deleteall();
                            } else {
                                //here open ccav payment gateway
                                Intent intent = new Intent(context, WebViewActivity.class);
                                // The gateway amount is recomputed from the cart in the same way
                                // as totalamount; for example, 500 less a discount of 50 gives
                                // "450". It matches the posted total only if the cart and discount
                                // are unchanged in between, and the cart is not cleared on this
                                // path.
                                intent.putExtra(AvenuesParams.ACCESS_CODE, accessCode);
                                intent.putExtra(AvenuesParams.MERCHANT_ID, merchantId);
                                intent.putExtra(AvenuesParams.ORDER_ID, jObject.optString("order_id"));
                                intent.putExtra(AvenuesParams.CURRENCY, currency);
                                intent.putExtra(AvenuesParams.AMOUNT, (PDBO.checkTotalPrice() - sharedpreferences
                                        .getInt("discount", 0)) + "");
                                intent.putExtra(AvenuesParams.REDIRECT_URL, redirectUrl);
                                intent.putExtra(AvenuesParams.RSA_KEY_URL, rsaKeyUrl);
                                intent.putExtra(AvenuesParams.CANCEL_URL, cancelUrl);
                                context.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // Forgot password: the reply message is toasted, and the task closes only on a "1"
                // return.
                case 6:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Utils.ShowToast(jsonObject.optString("msg"), context);
                        if (jsonObject.optString("return").equalsIgnoreCase("1")) {
                            performFragmentTask.finish();
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // Change password: handled like case 6, with nothing stored locally.
                case 7:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Utils.ShowToast(jsonObject.optString("msg"), context);
                        if (jsonObject.optString("return").equalsIgnoreCase("1")) {
                            performFragmentTask.finish();
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
                // Writes the fields kept by profileEdit only after a "1" return. The userid and
                // mobileno already in preferences are left as they are.
                case 8:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        Utils.ShowToast(jObject.optString("msg"), context);
                        if (jObject.optString("return").equalsIgnoreCase("1")) {
                            editor = sharedpreferences.edit();
                            editor.putString("address", address);
                            editor.putString("city", city);
                            editor.putString("name", name);
                            editor.putString("email", email);
                            editor.commit();
                            performFragmentTask.finish();
                        }
                    } catch (JSONException e) {
                        Utils.ShowLogE("TAG", e.toString());
                        Utils.ShowToast("Please Retry", context);
                    }
                    break;
            }
        }
    }


}
