/*
 * Implements a product search screen with a cart summary. Each edit of the search box with at
 * least two characters starts a background POST of the keyword, provided the network check passes.
 * The JSON reply is split into parallel string lists, which become a new SearchAdaptor in the
 * RecyclerView. The cart count and rounded total are read from the local cart store (PDBO) in
 * update(). update() runs on every resume and is also called by the adapter after each plus or
 * minus tap. The cart views open CartActivity only when the cart holds something.
 */
package obnolin.com.obnolin;

import LocalData.PerformDataBaseOprations;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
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

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    EditText etsearch;
    RecyclerView rvsearchhome;
    ImageView imvsearchcancel, imvcart, imvcheckout;
    ProgressBar progressBar1;
    /**
     * Replaced by a new adapter on every reply that parses; it is never updated in place.
     */
    SearchAdaptor searchAdaptor;
    TextView tvtotalprice, tvcartitem;
    /**
     * Local cart store, read for the summary and for the empty-cart check on click.
     */
    PerformDataBaseOprations PDBO;
    RelativeLayout rl_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imvcart = (ImageView) findViewById(R.id.imvcart);
        imvcheckout = (ImageView) findViewById(R.id.imvcheckout);
        tvcartitem = (TextView) findViewById(R.id.tvcartitem);
        tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);

        imvcart.setOnClickListener(this);
        imvcheckout.setOnClickListener(this);
        tvcartitem.setOnClickListener(this);
        PDBO = new PerformDataBaseOprations(SearchActivity.this);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        etsearch = (EditText) findViewById(R.id.etsearch);
        imvsearchcancel = (ImageView) findViewById(R.id.imvsearchcancel);
        rvsearchhome = (RecyclerView) findViewById(R.id.rvsearchhome);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchActivity.this);
        rvsearchhome.setLayoutManager(linearLayoutManager);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        etsearch.addTextChangedListener(this);
        imvsearchcancel.setOnClickListener(this);
    }

    /**
     * Public so SearchAdaptor can refresh the summary after changing a quantity. Math.round
     * returns a whole number, but it is held in a double, so a total of 123.4 shows as "Rs:
     * 123.0".
     */
    public void update() {
        tvcartitem.setText("" + PDBO.checkQty());
        double d = Math.round(PDBO.checkTotalPrice());
        tvtotalprice.setText("Rs: " + d);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in CartActivity show when the user comes back.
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
        // The toolbar's up arrow behaves exactly like the back button.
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
        switch (v.getId()) {
            case R.id.imvsearchcancel:
                // Clearing fires afterTextChanged with empty text, which is under two characters,
                // so no request is made and the last results stay on screen.
                etsearch.getText().clear();
                break;
            // Reached by imvcart, imvcheckout and tvcartitem, the other views registered in
            // onCreate.
            default:
                if (PDBO.checkQty() > 0) {
                    in = new Intent(SearchActivity.this, CartActivity.class);
                    startActivity(in);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(rl_search, "There are no items in this cart.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.show();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Fires on every edit, so typing "rice" starts requests for "ri", "ric" and "rice".
        performsearch(text);
    }

    public void performsearch(String text) {
        // With fewer than two characters nothing happens at all: no request and no offline alert.
        if (text.length() >= 2) {
            CheckInternet checkInternet = new CheckInternet();
            if (checkInternet.checkNetworkStatus(SearchActivity.this)) {
                new SearchActivity.Search(text).execute("http://www.grocer.example/webservices/search_api.php");
            } else {
                AlertMessage.alert(SearchActivity.this);
            }
        }
    }

    /**
     * Inner, non-static task so it can reach the activity's views. params[0] is the endpoint, and
     * the result is the raw reply body or null.
     */
    public class Search extends AsyncTask<String, Void, String> {

        String text;

        public Search(String text) {
            this.text = text;
        }

        String TAG = "SEARCH";
        /**
         * Filled in onPreExecute on the UI thread, before doInBackground reads it.
         */
        List<NameValuePair> nameValuePair = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nameValuePair.add(new BasicNameValuePair("keyword", text));
            // The spinner takes the cancel icon's place while the request runs; onPostExecute
            // swaps them back.
            imvsearchcancel.setVisibility(View.GONE);
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // A new client is made for each search, and the finally block shuts its connections
            // down on both success and failure.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                try {
                    // Form-encoded body in UTF-8, e.g. "keyword=rice". If encoding throws, the post
                    // goes out with no body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG + ": ", e.toString());
                }
                // BasicResponseHandler returns the body as a string. A status of 300 or more
                // throws a ClientProtocolException subtype, which is caught below.
                String response = httpClient.execute(httpPost, new BasicResponseHandler());
                Log.e(TAG, response + "s");
                return response.toString();
            } catch (NullPointerException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (ClientProtocolException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (IOException e) {
                Log.e(TAG + ": ", e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // Reached only after one of the catches, which hands onPostExecute a null result.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The icons are restored before parsing, so they come back even when the reply is null
            // or not valid JSON.
            imvsearchcancel.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);

            // Parallel lists: index i in each list describes the same product.
            List<String> name = new ArrayList();
            List<String> image = new ArrayList();
            List<String> price = new ArrayList();
            List<String> id = new ArrayList();
            List<String> volume = new ArrayList();
            List<String> mrp = new ArrayList();
            List<String> discount = new ArrayList();

            // s is null when the request failed
            if (s != null && s.length() > 0) try {
                JSONObject jsonObject = new JSONObject(s);
                // Throws JSONException when "items" is missing or is not an array. In that case
                // the catch leaves the previous adapter showing.
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // optString yields "" for a missing key, so a product with absent fields still
                    // gets an entry in every list.
                    name.add(jsonObject1.optString("name"));
                    image.add(jsonObject1.optString("image"));
                    id.add(jsonObject1.optString("productid"));
                    // Joins amount and unit with no space, so "500" and "g" become "500g".
                    volume.add(jsonObject1.optString("quantity") + jsonObject1.optString("unit"));
                    discount.add(jsonObject1.optString("discount"));
                    mrp.add(jsonObject1.optString("mrp"));
                    price.add(jsonObject1.optString("price"));
                }

                // Only a "return" of "1", in any case, shows the parsed items. Any other value
                // clears the lists and shows an empty result list.
                if (jsonObject.optString("return").equalsIgnoreCase("1")) {
                    searchAdaptor = new SearchAdaptor(SearchActivity.this, name, image, id, volume, mrp, discount, price);
                    rvsearchhome.setAdapter(searchAdaptor);
                } else {
                    name.clear();
                    image.clear();
                    id.clear();
                    volume.clear();
                    mrp.clear();
                    discount.clear();
                    price.clear();
                    searchAdaptor = new SearchAdaptor(SearchActivity.this, name, image, id, volume, mrp, discount, price);
                    rvsearchhome.setAdapter(searchAdaptor);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
