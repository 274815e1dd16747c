/*
 * Runs the startup step that opens the local database and then fetches category data from the
 * server. From API level 23 on, storage write permission is requested first, and the fetch starts
 * from the permission result. On older levels the fetch starts at once. Each of the three fetch
 * sites runs the same check: FetchServerData.category when the network check passes, otherwise the
 * offline alert.
 */
package obnolin.com.obnolin;

import JsonData.FetchServerData;

import LocalData.Database;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import utils.AlertMessage;
import utils.CheckInternet;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Opened in onCreate before any fetch starts, and kept open for the activity's life.
     */
    public SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Database Db = new Database(this);
        // getWritableDatabase opens, and if needed creates, the database through the helper before
        // any server data arrives.
        database = Db.getWritableDatabase();

        // From API level 23 on, the runtime permission is checked first. Older levels fetch
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            CheckInternet ci = new CheckInternet();
            if (ci.checkNetworkStatus(SplashActivity.this)) {
                FetchServerData fetchServerData = new FetchServerData();
                fetchServerData.category(SplashActivity.this);
            } else {
                AlertMessage.alert(SplashActivity.this);
            }
        }
    }

    /**
     * When permission is already granted, this fetches directly with no prompt.
     */
    public void check() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked also after an earlier denial; the answer goes on to the fetch.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        } else {
            CheckInternet ci = new CheckInternet();
            if (ci.checkNetworkStatus(SplashActivity.this)) {
                FetchServerData fetchServerData = new FetchServerData();
                fetchServerData.category(SplashActivity.this);
            } else {
                AlertMessage.alert(SplashActivity.this);
            }
        }
    }

    @Override
    protected void onPostResume() {
        // Adds nothing beyond the framework call.
        super.onPostResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                // grantResults is empty when the request is interrupted, which asks again. A grant
                // or a denial goes on to the fetch, so a denial is not asked again and again.
                if (grantResults.length > 0) {
                    CheckInternet ci = new CheckInternet();
                    if (ci.checkNetworkStatus(SplashActivity.this)) {
                        FetchServerData fetchServerData = new FetchServerData();
                        fetchServerData.category(SplashActivity.this);
                    } else {
                        AlertMessage.alert(SplashActivity.this);
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
                break;
        }
    }
}
