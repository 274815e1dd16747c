/*
 * Helpers shared by the app tests. waitFor and afterTasks let real background threads finish while
 * the main looper is idled. launch and next start screens the way the app does. Small readers
 * return text, errors and dialog contents, and post talks to the server directly to prepare or
 * check accounts. Tests call home() to get past the splash screen, then use next() to follow each
 * screen the previous one started.
 */
package obnolin.com.obnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: waiting for the app's AsyncTasks, following the screens it starts,
 * reading what it shows, and talking to the stand-in server directly to set up or check data.
 */
@RunWith(ShopTestRunner.class)
public abstract class AppTest {
    /**
     * The base address of the server's scripts, shared by the direct posts in the tests.
     */
    static final String SHOP = "http://www.grocery-store.example/webservices/";

    /**
     * The support library's SnackbarManager is a static that Robolectric doesn't reset, so a
     * snackbar left by an earlier test could hold back this test's; each test gets a new one.
     */
    @Before
    public void newSnackbarManager() throws Exception {
        // The field is static, so set(null, null) clears it without an instance.
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    static void waitFor(BooleanSupplier condition) {
        // 400 rounds of 25 ms give about ten seconds, plus idling time, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Idling first runs results that were already posted, such as onPostExecute, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper until the AsyncTasks queued so far  are done. */
    static void afterTasks() {
        // A plain execute() uses the serial executor, so this empty task finishes only after the
        // tasks queued before it there. Tasks sent to THREAD_POOL_EXECUTOR, such as ImageLoader's
        // fetches, are not waited for.
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The app as a user starts it: the splash screen fetches the catalogue and opens home. */
    static HomeActivity home() {
        // As the store's version (stubs/shop-data.txt), so no update dialog comes over the screen.
        return home("1.1");
    }

    static HomeActivity home(String version) {
        // This must be set before launch, because the splash screen compares the installed version
        // with the store's.
        installedVersion(version);
        SplashActivity splash = launch(new Intent());
        waitFor(splash::isFinishing);
        return next(splash, HomeActivity.class);
    }

    /** Starts the splash screen; Android 13 and later deny its storage request at once. */
    static SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // A null intent is compared as null, so a missing permission request fails the test with a
        // clear message.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request == null ? null : request.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Denying at once lets the splash screen carry on without storage access.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return splash;
    }

    static void installedVersion(String version) {
        // This changes the package info that the package manager hands back to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog shown last, and its buttons. */
    static AlertDialog dialog() {
        // The cast fails if the latest dialog is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // Idling afterwards runs the work the button's listener posted.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** PerformFragmentTask as its callers start it, with the extra "start". */
    static PerformFragmentTask task(String start) {
        return open(PerformFragmentTask.class, new Intent().putExtra("start", start));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static CharSequence error(Activity activity, int id) {
        // null means the layout shows no error.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /** The screen that `from` started last, created and resumed as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading the intent consumes it, so the next call sees the screen started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass makes the intent explicit for the type being opened.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static SharedPreferences mydata() {
        // The same preferences file the app uses for the signed-in profile.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mydata", Context.MODE_PRIVATE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080×4000 makes the layout manager create rows.
        // findViewByPosition returns null for a position that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Posts a form to the stand-in server, as the app does, and returns its JSON reply. */
    static JSONObject post(String url, String... nameValues) throws Exception {
        return new JSONObject(postText(url, nameValues));
    }

    static String postText(String url, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in name, value pairs; an odd count throws on the last name. For example,
        // ("a", "x y") gives the body "a=x+y".
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for an HTTP error status, so a failing script fails the test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString("UTF-8");
    }
}
