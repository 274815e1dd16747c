/*
 * Reports a payment status, method and order id to the URL passed to execute, behind a transparent
 * full-screen dialog. The constructor also stores the order id in DataStore for later screens. A
 * JSON reply has its "msg" toasted, and a "return" of "1" finishes the MyOrdersActivity that
 * started the task. No reply at all shows a retry toast.
 */
package utils;

import LocalData.DataStore;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import obnolin.com.obnolin.MyOrdersActivity;
import obnolin.com.obnolin.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTransaction extends AsyncTask<String, Void, String> {
    String TAG = "TaskTransaction";

    Dialog dialogTransparent=null;
    Context context;
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

    /**
     * The context must be a MyOrdersActivity, because on success it is cast to one and finished.
     */
    public TaskTransaction(String payment_status, FragmentActivity context, String order_id, String payment_method) {
        this.context=context;
        nameValuePair.add(new BasicNameValuePair("payment_status", payment_status));
        nameValuePair.add(new BasicNameValuePair("payment_method", payment_method));
        nameValuePair.add(new BasicNameValuePair("order_id",order_id));
        // Stored when the task is created, before the request, so it is set even if the request
        // later fails.
        DataStore.getinstance().orderno=order_id;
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

        HttpPost httpPost = new HttpPost(params[0]);

        try {
            // No charset is given, so the form uses HttpClient's default ISO-8859-1 rather than
            // the UTF-8 that TaskCouponCode passes.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG + ": ", e.toString());
        }
        // Stays null when execute throws an IOException, which includes a ClientProtocolException
        // and a response status of 300 or more.
        String string = null;
        try {
            string = httpClient.execute(httpPost, new BasicResponseHandler()).toString();
        } catch (IOException e) {
            Log.e(TAG + ": ", e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return string;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed before parsing, so it closes even when the reply is not JSON.
        dialogTransparent.dismiss();
        if (s == null) {
            Utils.ShowToast("Net Problem Please Retry",context);
        } else {
            try {
                JSONObject j = new JSONObject(s);

                Utils.ShowToast(j.getString("msg"),context);

                // Any other "return" value, or none at all, leaves the activity open after the
                // toast.
                if (j.optString("return").equalsIgnoreCase("1")) {

                    ((MyOrdersActivity)context).finish();
                }
            } catch (JSONException e) {
                Utils.ShowLogE(TAG, e.toString());
            }
        }
    }
}
