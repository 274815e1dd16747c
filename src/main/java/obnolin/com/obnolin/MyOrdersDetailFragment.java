/*
 * Shows the product lines of one order. onCreateView labels the screen with the static
 * Utils.orderno, which the orders list sets before showing this fragment, and then starts
 * FetchData. FetchData posts the stored user id and that order number to the server. It splits the
 * order_summary array of the JSON answer into five parallel lists for MyOrderDetailAdaptor. A
 * transparent full-screen dialog covers the screen from onPreExecute until the answer is handled.
 */
package obnolin.com.obnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import org.json.JSONObject;

import utils.Utils;

public class MyOrdersDetailFragment extends Fragment {
    RecyclerView rv_order_detail;
    MyOrderDetailAdaptor myOrderDetailAdaptor;
    SharedPreferences sharedPreferences;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_orders_detail_layout, container, false);
        sharedPreferences = getActivity().getSharedPreferences("mydata", Context.MODE_PRIVATE);
        rv_order_detail = (RecyclerView) v.findViewById(R.id.rv_order_detail);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_order_detail.setLayoutManager(linearLayoutManager);
        TextView orderno = (TextView) v.findViewById(R.id.tv_order_no);
        orderno.setText("Order no. #" + Utils.orderno);
        // Runs asynchronously: the view is returned at once, and the list stays empty until
        // onPostExecute sets an adapter.
        new FetchData().execute("http://www.shop.example/webservices/myorders_product_api.php");
        return v;
    }

    /**
     * onPreExecute builds the form and shows the dialog on the main thread, doInBackground sends
     * the POST off it, and onPostExecute parses the answer back on the main thread.
     */
    public class FetchData extends AsyncTask<String, Void, String> {
        Dialog dialogTransparent;
        String TAG = "FetchData";
        /**
         * Filled in onPreExecute and read in doInBackground. Each request needs a new FetchData,
         * since an AsyncTask runs only once.
         */
        List<NameValuePair> nameValuePair = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If no userid is stored, an empty user_id is sent.
            nameValuePair.add(new BasicNameValuePair("user_id", sharedPreferences.getString("userid", "")));
            nameValuePair.add(new BasicNameValuePair("order_id", Utils.orderno));

            // A title-less dialog with a transparent background that serves as a blocking loading
            // overlay.
            dialogTransparent = new Dialog(getContext(), android.R.style.Theme_Light);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.remove_border, null);
            dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialogTransparent.setContentView(view);
            dialogTransparent.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();

            try {
                HttpPost httpPost = new HttpPost(params[0]);
                try {
                    // If encoding fails, the request still goes out, but without a form body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG + ": ", e.toString());
                }
                // BasicResponseHandler returns the body for 2xx answers and throws
                // HttpResponseException, a ClientProtocolException, for other statuses.
                String responseBody = httpClient.execute(httpPost, new BasicResponseHandler());
                Log.e(TAG, responseBody + "s");

                return responseBody.toString();

            } catch (NullPointerException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (ClientProtocolException e) {
                Log.e(TAG + ": ", e.toString());
            } catch (IOException e) {
                Log.e(TAG + ": ", e.toString());
            } finally {
                // Shuts the connection manager down on every path, including after the body has
                // been returned.
                httpClient.getConnectionManager().shutdown();
            }
            // Reached only after a caught failure. The null then fails to parse in onPostExecute,
            // and the user sees the retry toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Left or recreated before the answer came: the dialog went with the old screen
            if (!isAdded()) return;
            dialogTransparent.dismiss();

            List<String> product_name = new ArrayList<>();
            List<String> image = new ArrayList<>();
            List<String> quantity = new ArrayList<>();
            List<String> price = new ArrayList<>();
            List<String> total = new ArrayList<>();

            try {
                JSONObject jsonObject1 = new JSONObject(s);
                // getJSONArray throws if order_summary is missing, which sends control to the
                // catch. A field missing from an entry becomes an empty string through optString.
                JSONArray jsonArray = jsonObject1.getJSONArray("order_summary");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    product_name.add(jsonObject.optString("product_name"));
                    image.add(jsonObject.optString("image"));
                    quantity.add(jsonObject.optString("quantity"));
                    price.add(jsonObject.optString("price"));
                    total.add(jsonObject.optString("total"));

                }

                // Each pass of the loop adds one value to all five lists, so they stay aligned. A
                // failure partway through sets no adapter at all.
                myOrderDetailAdaptor = new MyOrderDetailAdaptor(getActivity(), product_name, image, quantity, price, total);
                rv_order_detail.setAdapter(myOrderDetailAdaptor);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // The same toast is shown for a network failure and for bad JSON.
                Utils.ShowToast("Please Retry", getActivity());
            }
        }
    }

}
