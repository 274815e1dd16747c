/*
 * Loads an image from a URL into an ImageView. A cached bitmap is shown at once; otherwise the
 * placeholder is shown and an AsyncTask downloads and decodes the image on the thread pool. The
 * download's result is cached and applied only if the view still wants that URL. The static cache
 * is shared by all loaders. The views map belongs to each loader and records each view's latest
 * request, so DisplayImage and Fetch must use the same loader instance.
 */
package imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import obnolin.com.obnolin.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows the image at a URL in an ImageView: the placeholder at once, then the image when it has
 * been fetched off the main thread. Fetched images are kept for reuse by every loader.
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader shares it; nothing here ever removes an entry.
     */
    static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    // The URL each view was last asked to show, so a recycled row never gets an older image.
    Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * The context argument is not used.
     */
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        // The request is recorded before any lookup, so a fetch for an earlier URL on the same
        // view is rejected when it finishes.
        views.put(imageView, url);
        // A null URL skips the lookup and goes straight to the placeholder.
        Bitmap bitmap = url == null ? null : cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.placeholder);
            // For a null or empty URL only the placeholder is shown and nothing is fetched.
            if (url != null && url.length() > 0) {
                // Not the shared serial queue, so images never hold up the app's own requests.
                new Fetch(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    class Fetch extends AsyncTask<Void, Void, Bitmap> {
        String url;
        ImageView imageView;

        Fetch(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(new HttpGet(url));
                // A non-200 status returns null, which leaves the placeholder in place.
                if (response.getStatusLine().getStatusCode() != 200) {
                    return null;
                }
                InputStream is = response.getEntity().getContent();
                try {
                    // decodeStream returns null for data it cannot decode; that is treated like a
                    // failed fetch.
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.e("ImageLoader", url + ": " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap is cached even if the view has moved on, so the next request for this
                // URL is served at once.
                cache.put(url, bitmap);
                // Suppose a row asked for URL A and was then rebound to URL B. A's fetch finds B
                // in the map, so A's bitmap is cached but not shown.
                if (url.equals(views.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
