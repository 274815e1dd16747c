/*
 * Runs an online card payment for one order inside a WebView. onCreate starts RenderView, which
 * posts the access code and order id to the RSA key URL taken from the launching Intent, then
 * encrypts the amount and currency with the returned key. Back on the UI thread it posts the
 * merchant, order, redirect and cancel fields, the billing details saved in the "mydata"
 * preferences and the encrypted value to Constants.TRANS_URL. When the response handler page
 * finishes loading, injected JavaScript hands its HTML to processHTML. processHTML picks a status
 * from that text and reports it through TaskTrasection and a toast.
 */
package avenues.lib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import avenues.lib.utility.AvenuesParams;
import avenues.lib.utility.Constants;
import avenues.lib.utility.RSAUtility;
import avenues.lib.utility.ServiceHandler;
import avenues.lib.utility.ServiceUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import obnolin.com.obnolin.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

import utils.TaskTrasection;
import utils.Utils;

public class WebViewActivity extends Activity {
	private ProgressDialog dialog;
	Intent mainIntent;
	String html, encVal;
	/**
	 * Written by the WebViewClient on the UI thread and read by processHTML, which JavaScript
	 * calls on a different thread, hence volatile.
	 */
	volatile String pageUrl;
	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mainIntent = getIntent();
		sharedPreferences = getSharedPreferences("mydata", Context.MODE_PRIVATE);
		// Every value RenderView sends comes from this Intent's extras and the preferences read
		// above, so both are in place before the task starts.
		new RenderView().execute();
	}

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Async task class to fetch the RSA key and encrypt amount and currency
	 * */
	private class RenderView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			dialog = new ProgressDialog(WebViewActivity.this);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			/*************************************************
			 * Preparing request params
			 *******************************************************/
			ServiceHandler sh = new ServiceHandler();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(AvenuesParams.ACCESS_CODE,
					mainIntent.getStringExtra(AvenuesParams.ACCESS_CODE)));
			params.add(new BasicNameValuePair(AvenuesParams.ORDER_ID,
					mainIntent.getStringExtra(AvenuesParams.ORDER_ID)));

			/******************************************
			 * make service call to get rsa key
			 ***************************************************/
			String vResponse = sh.makeServiceCall(
					mainIntent.getStringExtra(AvenuesParams.RSA_KEY_URL),
					ServiceHandler.POST, params);
			System.out.println(vResponse);

			// Encryption happens only when the response is non-empty after chkNull and contains no
			// "ERROR". Otherwise encVal stays null and onPostExecute closes the screen.
			if (!ServiceUtility
					.chkNull(vResponse)
					.equals("")
					&& ServiceUtility.chkNull(vResponse).toString()
							.indexOf("ERROR") == -1) {
				StringBuffer vEncVal = new StringBuffer("");
				vEncVal.append(ServiceUtility.addToPostParams(
						AvenuesParams.AMOUNT,
						mainIntent.getStringExtra(AvenuesParams.AMOUNT)));
				vEncVal.append(ServiceUtility.addToPostParams(
						AvenuesParams.CURRENCY,
						mainIntent.getStringExtra(AvenuesParams.CURRENCY)));
				// substring drops the final character of the built pairs before RSAUtility
				// encrypts them with the key text held in vResponse.
				encVal = RSAUtility.encrypt(
						vEncVal.substring(0, vEncVal.length() - 1), vResponse); // encrypt
																				// amount
																				// and
																				// currency
			}
			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (dialog.isShowing())
				dialog.dismiss();
			// Without the RSA key nothing can be encrypted, so the payment can't start
			if (encVal == null) {
				showToast("Payment could not be started. Please try again.");
				finish();
				return;
			}
			Utils.ShowLogE("st",
					mainIntent.getStringExtra(AvenuesParams.ORDER_ID) + "");
			@SuppressWarnings("all")
			final WebView webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			class MyJavaScriptInterface {
				@JavascriptInterface
				public void processHTML(String html) {
					// Only the shop's own response page, at the redirect URL, reports the payment
					if (pageUrl == null || !pageUrl.startsWith(mainIntent.getStringExtra(AvenuesParams.REDIRECT_URL)))
						return;
					String status;
					// Order matters: "Failure" is tested first, so a page containing both
					// "Failure" and "Success" is reported as declined. Only the success branch
					// sends "Success" to the server; every other outcome sends "Pending".
					if (html.indexOf("Failure") != -1) {
						status = "Transaction Declined!";
						new TaskTrasection("Pending", WebViewActivity.this,
								mainIntent.getStringExtra(AvenuesParams.ORDER_ID), "ONLINE",
								status).execute("https://www.shop.example/webservices/update_payment_status_api.php");

					} else if (html.indexOf("Success") != -1) {
						status = "Transaction Successful!";
						new TaskTrasection("Success", WebViewActivity.this,
								mainIntent.getStringExtra(AvenuesParams.ORDER_ID), "ONLINE",
								status).execute("https://www.shop.example/webservices/update_payment_status_api.php");

					} else if (html.indexOf("Aborted") != -1) {
						status = "Transaction Cancelled!";
						new TaskTrasection("Pending", WebViewActivity.this,
								mainIntent.getStringExtra(AvenuesParams.ORDER_ID), "ONLINE",
								status).execute("https://www.shop.example/webservices/update_payment_status_api.php");

					} else {
						status = "Status Not Known!";
						new TaskTrasection("Pending", WebViewActivity.this,
								mainIntent.getStringExtra(AvenuesParams.ORDER_ID), "ONLINE",
								status).execute("https://www.shop.example/webservices/update_payment_status_api.php");

					}
					Utils.ShowToast("Payment " + status,WebViewActivity.this);

				}
			}
			/* Exposes processHTML to the page's JavaScript as HTMLOUT */
			webview.addJavascriptInterface(new MyJavaScriptInterface(),
					"HTMLOUT");

			webview.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(webview, url);
					// Recorded before the check below so that processHTML can compare the finished
					// page against the redirect URL.
					pageUrl = url;
					/* This call injects JavaScript into the page which just finished loading. */
					if (url.indexOf("/ccavResponseHandler.php") != -1) {
						// The script wraps the document's inner HTML in head tags and passes it as
						// one string to processHTML through the HTMLOUT bridge registered above.
						webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Toast.makeText(getApplicationContext(),
							"Oh no! " + description, Toast.LENGTH_SHORT).show();
				}
			});
			StringBuffer params = new StringBuffer();
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.ACCESS_CODE,
					mainIntent.getStringExtra(AvenuesParams.ACCESS_CODE)));
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.MERCHANT_ID,
					mainIntent.getStringExtra(AvenuesParams.MERCHANT_ID)));
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.ORDER_ID,
					mainIntent.getStringExtra(AvenuesParams.ORDER_ID)));
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.REDIRECT_URL,
					mainIntent.getStringExtra(AvenuesParams.REDIRECT_URL)));
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.CANCEL_URL,
					mainIntent.getStringExtra(AvenuesParams.CANCEL_URL)));

			params.append(ServiceUtility.addToPostParams("billing_name",
					sharedPreferences.getString("name", "")));

			params.append(ServiceUtility.addToPostParams("billing_address",
					sharedPreferences.getString("address", "")));

			params.append(ServiceUtility.addToPostParams("billing_city",
					sharedPreferences.getString("city", "")));

			// State and country are fixed values and zip is sent empty, whatever address the user
			// saved.
			params.append(ServiceUtility.addToPostParams("billing_state",
					"Punjab"));
			params.append(ServiceUtility.addToPostParams("billing_zip", ""));
			params.append(ServiceUtility.addToPostParams("billing_country",
					"India"));

			params.append(ServiceUtility.addToPostParams("billing_tel",
					sharedPreferences.getString("mobileno", "")));

			params.append(ServiceUtility.addToPostParams("billing_email",
					sharedPreferences.getString("email", "")));

			// encVal is URL-encoded because it goes into a URL-encoded form body, where its
			// characters would otherwise be read as form syntax.
			params.append(ServiceUtility.addToPostParams(
					AvenuesParams.ENC_VAL, URLEncoder.encode(encVal)));
			// As with the encrypted string, the last character of the joined pairs is cut off
			// before the body is sent as UTF-8 bytes in a POST.
			String vPostParams = params.substring(0, params.length() - 1);
			try {
				webview.postUrl(
						Constants.TRANS_URL,
						EncodingUtils.getBytes(vPostParams, "UTF-8"));
			} catch (Exception e) {
				// Only exceptions thrown by postUrl itself land here; page load errors reach
				// onReceivedError instead.
				showToast("Exception occured while opening webview.");
			}
		}

	}
}
