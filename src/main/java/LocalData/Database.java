/*
 * Creates the SQLite database file "items" at version 1 with one Cartitems table holding each cart
 * line's name, price, image, id, quantity, volume, MRP price and discount.
 */
package LocalData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Database extends SQLiteOpenHelper {
    SQLiteDatabase db;

    public Database(Context context) {
        super(context, "items", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("TAG", "CRATE DATABASE");
        db.execSQL("CREATE TABLE IF NOT EXISTS Cartitems(name VARCHAR,price INTEGER,image VARCHAR, id VARCHAR,quantity INTEGER,volume VARCHAR,mrpprice VARCHAR,discount VARCHAR);");
    }

    /**
     * Empty, so raising the version number leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
