/*
 * Reports a payment result from the payment WebViewActivity to the URL passed to execute, behind a
 * transparent full-screen dialog, and stores the order id in DataStore. When the JSON reply has
 * "return" equal to "1", it opens PerformFragmentTask with "start" set to "thanku" and the given
 * status text as "msg", clears the local cart store and finishes the web view. A null reply does
 * nothing beyond closing the dialog; any other parsed reply only toasts its "msg".
 */
package utils;

import LocalData.DataStore;
import LocalData.PerformDataBaseOprations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import avenues.lib.activity.WebViewActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import obnolin.com.obnolin.PerformFragmentTask;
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

public class TaskTrasection extends AsyncTask<String, Void, String> {

    String TAG = "CouponCode";
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
    Context context;
    Dialog dialogTransparent;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Text passed on as the "msg" extra, kept separate from the payment_status value posted to the
     * server.
     */
    String Status;

    /**
     * status is posted to the server, while sta only travels to the next screen; c must be a
     * WebViewActivity, because success casts it to finish it.
     */
    public TaskTrasection(String status, WebViewActivity c, String oid, String Pmthod, String sta) {
        this.context = c;

        sp=context.getSharedPreferences("mydata",Context.MODE_PRIVATE);
        editor=sp.edit();

        nameValuePair.add(new BasicNameValuePair("payment_status", status));
        nameValuePair.add(new BasicNameValuePair("payment_method", Pmthod));
        nameValuePair.add(new BasicNameValuePair("order_id", oid));
        Status=sta;
        // Stored before the request, so the confirmation screen can show "Order no. #" followed by
        // this id.
        DataStore.getinstance().orderno=oid;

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
            HttpPost httpPost = new HttpPost(params[0]);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG + ": ", e.toString());
            }
            // A status of 300 or more makes this throw an IOException, which is caught below and
            // turned into a null result.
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
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        dialogTransparent.dismiss();
        super.onPostExecute(s);
        if (s == null) {
            // A failed request only closes the dialog and leaves the user on the web view.
            return;
        } else {
            try {
                JSONObject j = new JSONObject(s);
                Utils.ShowToast(j.getString("msg"),context);

                if (j.optString("return").equalsIgnoreCase("1")) {

                    // With CLEAR_TOP, any activities above an existing PerformFragmentTask are
                    // closed and that instance is reused.
                    Intent in= new Intent(context,PerformFragmentTask.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("start","thanku");
                    in.putExtra("msg",Status);
                    context.startActivity(in);
                    // The cart is cleared only after a confirmed "1" reply, and only after the
                    // next screen has been started.
                    new PerformDataBaseOprations(context).deleteall();

                    ((WebViewActivity)context).finish();
                }



            } catch (JSONException e) {
                Utils.ShowLogE(TAG, e.toString());
            }
        }
    }
}
