/*
 * Sends one HTTP request and returns the response body as a string, or null on failure. The method
 * code picks between a form-encoded POST and a plain GET. Each call builds its own client and
 * shuts it down before returning, so no connection state is kept between calls.
 */
package avenues.lib.utility;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes one request and returns the response body, or null when it fails.
 */
public class ServiceHandler {
    /**
     * Only this value makes a POST. Any other method code, such as 1, falls through to a GET that
     * ignores the params.
     */
    public static final int POST = 2;

    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpUriRequest request;
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                // With null params, the POST is sent with no body.
                if (params != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                request = httpPost;
            } else {
                request = new HttpGet(url);
            }
            // BasicResponseHandler throws an IOException subclass for status 300 and above, so
            // error statuses also reach the catch and return null.
            return httpClient.execute(request, new BasicResponseHandler());
        } catch (IOException e) {
            Log.e("ServiceHandler", e.toString());
        } finally {
            // This runs on success and on failure, so the connections are always released.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
}
