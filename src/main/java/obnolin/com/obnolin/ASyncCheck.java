package obnolin.com.obnolin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
    Async Task to check whether the app needs to be updated
 */
class ASyncCheck extends AsyncTask<String, Integer, Integer> {

    // Constants stating the result of the AsyncTask run
    private final static int VERSION_DOWNLOADABLE_FOUND = 0;
    /**
     * Result codes returned by doInBackground and matched in onPostExecute. They must stay
     * distinct.
     */
    private final static int MULTIPLE_APKS_PUBLISHED = 1;
    private final static int NETWORK_ERROR = 2;
    private final static int PACKAGE_NOT_PUBLISHED = 3;
    private final static int STORE_ERROR = 4;

    // The context, used to access Android OS specifics
    Context mContext;

    // The version downloadable found in the play store
    String mVersionDownloadable;

    // Play Store HTML constants :
    // The URL of the application root web page
    private static final String PLAY_STORE_ROOT_WEB = "https://play.google.com/store/apps/details?id=";
    // The identifier used to spot where the needed value is in the HTML code
    private static final String PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION = "itemprop=\"softwareVersion\"> ";
    // The identifier used to remove all not wanted HTML code after the needed value
    private static final String PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT = "  </div> </div>";
    // The identifier used to spot if the page is a "package not found" play store redirection
    private static final String PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER = "We're sorry, the requested URL was not found on this server.";

    // Constructor, taking the activity as context
    public ASyncCheck(HomeActivity mainActivity) {
        mContext = mainActivity;
    }

    /**
     * Reads the public store page for this package and maps the outcome to a result code. The
     * arguments are ignored. This runs off the main thread, so it must not touch views.
     */
    protected Integer doInBackground(String... notused) {

        try {
            // Create http parameters, managing timeout
            HttpParams httpParameters = new BasicHttpParams();
            // Connection timeout is 4 s and read timeout is 5 s. A timeout throws an IOException,
            // which maps to NETWORK_ERROR.
            int timeout = 4000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Http Client
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            // The HTTP GET method
            HttpGet httpGet = new HttpGet(PLAY_STORE_ROOT_WEB + mContext.getPackageName());
            // The HTTP response
            HttpResponse response = httpClient.execute(httpGet);
            // The content, as an InputStream
            InputStream is = response.getEntity().getContent();
            // Use a BufferedReader to process inputStream
            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            // Current line
            String currentLine;
            // Every line is scanned, so if the marker appears on several lines the last match
            // wins. A not-found page stops the scan at once.
            while ((currentLine = r.readLine()) != null) {
                // If the line contains the right position, save the version downloadable
                if (currentLine.contains(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)) {
                    // Keeps the text after the last marker on the line, then cuts at the closing
                    // tags. For example, 'itemprop="softwareVersion"> 1.2.3  </div> </div>' gives
                    // "1.2.3". If the closing tags are absent, the whole remainder is kept.
                    mVersionDownloadable = currentLine.substring(currentLine.lastIndexOf(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION) + PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION.length());
                    mVersionDownloadable = mVersionDownloadable.split(PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT)[0];
                }
                // If the page is not a package but redirects to play store, then the package in not published yet
                else if (currentLine.contains(PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER)) {
                    return PACKAGE_NOT_PUBLISHED;
                }
            }

            // If there is no word, it probably means that play store page cannot be parsed due to Html version update
            if (mVersionDownloadable == null) {
                // No line held the marker.
                return STORE_ERROR;
            }

            // If there is number characters in the word retrieved and parsed, the version downloadable is found
            if (containsNumber(mVersionDownloadable)) {
                Log.e("TAG", mVersionDownloadable);
                return VERSION_DOWNLOADABLE_FOUND;
            } else {
                return MULTIPLE_APKS_PUBLISHED;
            }
        } catch (IOException e) {
            return NETWORK_ERROR;
        }
    }

    // After running the async, depending on the downloaded text, popup a dialog
    protected void onPostExecute(Integer result) {
        // If we found the version downloadable, let's do a comparison !
        if (result == VERSION_DOWNLOADABLE_FOUND) {

            Log.e("TAG", "VERSION_DOWNLOADABLE_FOUND");


            try {

                // The store value and the installed version name are compared as plain strings,
                // ignoring case, not as version numbers. Any difference, including an older store
                // version, shows the dialog.
                PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                // If versionDownloadable is different, it means a new version is available and has to be downloaded
                if (!mVersionDownloadable.equalsIgnoreCase(pinfo.versionName)) {
                    noti();
                }

            } catch (Exception e) {
                // Something went wrong
                Log.e("TAG", "ERROR");
            }

        } else if (result == NETWORK_ERROR) {
            Log.e("TAG", "NETWORK_ERROR");
        } else if (result == MULTIPLE_APKS_PUBLISHED) {
            Log.e("TAG", "Multiple APKs published ");
        } else if (result == PACKAGE_NOT_PUBLISHED) {
            Log.e("TAG", "App unpublished");
        } else if (result == STORE_ERROR) {
            Log.e("TAG", "Store page format error");
        }
    }

    // Return whether string contains a number character
    public final boolean containsNumber(String string) {
        // The digit may appear anywhere in the string. An empty string returns false.
        if (string.matches(".*[0-9].*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled and has only an Update button, so it stays until the user
     * leaves for the store. mContext must still be a live activity when this runs.
     */
    public void noti() {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Update");
        alertDialog.setMessage("New version is available please update your application");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Update", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=obnolin.com.obnolin&hl=en"));
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=obnolin.com.obnolin&hl=en"));
                        mContext.startActivity(intent);


                    }
                });






        // Showing Alert Message
        alertDialog.show();

    }

}
