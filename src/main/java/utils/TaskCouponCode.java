/*
 * Posts a coupon code and the cart total to the URL passed to execute, showing a transparent,
 * untitled full-screen dialog while the request runs. Once the reply parses as JSON, its "msg" is
 * toasted. If "return" equals "1", the task saves the returned discount into the "mydata"
 * preferences and calls codeaplly on the CartActivity that started it. A null reply calls
 * netProblem instead.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import obnolin.com.obnolin.CartActivity;
import obnolin.com.obnolin.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCouponCode extends AsyncTask<String,Void,String> {

    String TAG = "CouponCode";
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
    Context context;
    Dialog dialogTransparent;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * The context must be a CartActivity, because onPostExecute casts it back to call netProblem
     * and codeaplly.
     */
    public TaskCouponCode(CartActivity c, String couponCode, double total) {
        this.context = c;

        sp=context.getSharedPreferences("mydata",Context.MODE_PRIVATE);
        editor=sp.edit();

        nameValuePair.add(new BasicNameValuePair("coupon_code", couponCode));
        // The total is sent as Java's text for a double, so 250 becomes "250.0".
        nameValuePair.add(new BasicNameValuePair("totalamount", total+""));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogTransparent = new Dialog(context,android.R.style.Theme_Light);
        View view = LayoutInflater.from(context).inflate(R.layout.remove_border, null);
        dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogTransparent.setContentView(view);
        dialogTransparent.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // params[0] is the endpoint URL and must be passed to execute.
            HttpPost httpPost = new HttpPost(params[0]);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG + ": ", e.toString());
            }
            // BasicResponseHandler returns the body only for a status below 300; other statuses
            // throw an IOException and lead to the null return.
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
        // Reached only after a caught failure, which onPostExecute treats as a network problem.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        dialogTransparent.dismiss();
        super.onPostExecute(s);
        if (s == null) {
            ((CartActivity)context).netProblem();
        } else {
            try {
                JSONObject j = new JSONObject(s);
                Utils.ShowToast(j.getString("msg"),context);

                // optString gives "" when "return" is absent, so a missing key counts as failure;
                // optInt gives 0 for a missing discount.
                if (j.optString("return").equalsIgnoreCase("1")) {

                    // commit writes synchronously, so the discount is stored before codeaplly
                    // runs.
                    editor.putInt("discount",j.optInt("discount"));
                    editor.commit();
                    ((CartActivity)context).codeaplly();
                }



            } catch (JSONException e) {
                Utils.ShowLogE(TAG, e.toString());
            }
        }
    }
}
