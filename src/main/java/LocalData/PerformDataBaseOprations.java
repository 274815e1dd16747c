/*
 * Reads and writes cart rows in the Cartitems table through one writable database opened in the
 * constructor. Rows are matched by their id column: insert adds a row with quantity 1, qtyUpdate
 * sets a new quantity, and ciDelete and deleteall remove rows. checkTotalPrice and checkQty
 * summarise the table. cartItems copies every row into the shared DataStore lists, so it has to
 * run again after a change before readers of DataStore see it.
 */
package LocalData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.Utils;

public class PerformDataBaseOprations {
	public SQLiteDatabase db;
    public PerformDataBaseOprations(Context context) {
    	Database Db=new Database(context);
    	 db = Db.getWritableDatabase();
    }
    
    /**
     * True when at least one row has this id; insert itself doesn't check, so two inserts with the
     * same id leave two rows.
     */
    public boolean exsist(String title)
    {
    	boolean result=false;
        Cursor c=db.rawQuery("SELECT * FROM Cartitems WHERE  id=?", new String[]{title});
        if(c.getCount()>0)
        {
        	result=true;
        }
        c.close();
        return result;
    }
     /**
      * Returns the quantity of the first row with this id, or 0 when no row matches.
      */
     public int singleproqty(String title)
     {
    	 int result=0;
    	 Cursor c=db.rawQuery("SELECT * FROM Cartitems WHERE  id=?", new String[]{title});
    	 if(c.moveToNext())
         {
    		 int quantity=Integer.parseInt(c.getString(c.getColumnIndex("quantity")).toString());
    		 result=quantity;
         }
    	 c.close();
    	 return result;
     }
    /**
     * Price and MRP are parsed to doubles before storing. A null or non-numeric value throws, the
     * empty catch swallows it, and no row is added, with no sign to the caller.
     */
    public void insert(String name,String price,String image,String discount,String id,String volume,String mrp) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("price", Double.parseDouble(price));
            cv.put("image", image);
            cv.put("quantity", 1);
            cv.put("id", id);
            cv.put("volume", volume);
            cv.put("mrpprice", Double.parseDouble(mrp));
            cv.put("discount", discount);
            db.insert("Cartitems", null, cv);
        } catch(Exception e)
        {
        }
    }
    /**
     * Returns the number of rows, not the summed quantity: with rows of quantity 2 and 3 it logs 2
     * then 5 but returns 2.
     */
    public int checkQty() {
        Cursor c = db.rawQuery("SELECT * FROM Cartitems", null);
        int quantity=0;
        while (c.moveToNext()) {
            quantity =quantity+Integer.parseInt(c.getString(c.getColumnIndex("quantity")).toString());
            Utils.ShowLogE("TAG", ""+quantity);
        }
        int count = c.getCount();
        c.close();
        return count;
    }
    public void cartItems()
	{
		Cursor c = db.rawQuery("SELECT * FROM Cartitems", null);
		List<String>Ltitle=new ArrayList<String>();
		List<String>Limg=new ArrayList<String>();
		List<String>Lproid=new ArrayList<String>();
		List<Double>Lprice=new ArrayList<Double>();
		List<String>Lvolume=new ArrayList<String>();
		List<String>Lqty=new ArrayList<String>();
		HashMap< String,Integer> LQTY=new HashMap<String,Integer>();
		while (c.moveToNext())
		{
            String title=c.getString(c.getColumnIndex("name"));
            String img=c.getString(c.getColumnIndex("image"));
			String ProId=c.getString(c.getColumnIndex("id"));
			Double price=c.getDouble(c.getColumnIndex("price"));
			int quantity=Integer.parseInt(c.getString(c.getColumnIndex("quantity")));
			String provolume=c.getString(c.getColumnIndex("volume"));
			Ltitle.add(title);
			Limg.add(img);
			Lprice.add(price);
			Lproid.add(ProId);
			Lvolume.add(provolume);
			LQTY.put(ProId,quantity);
		}
		c.close();
		// The new lists are assigned after the cursor is closed and replace the old ones rather
		// than clearing them, so a list fetched from DataStore earlier keeps the old rows.
		DataStore.getinstance().Ltitle = Ltitle;
		DataStore.getinstance().Limg=Limg;
		DataStore.getinstance().Lprice=Lprice;
		DataStore.getinstance().Lproid=Lproid;
		DataStore.getinstance().LQTY=LQTY;
		DataStore.getinstance().Lvolume=Lvolume;
	}
    public void ciDelete(String title)
   {
       	// The SELECT only decides whether to run the DELETE; for an id with no row nothing is
       	// removed.
       	Cursor c = db.rawQuery("SELECT * FROM Cartitems WHERE id=?", new String[]{title});
       	if (c.moveToFirst())
       	{
       		db.execSQL("DELETE FROM Cartitems WHERE id=?", new Object[]{title});   
       	}
       	c.close();
   }
    public void qtyUpdate(String title, int qTY)
    {
    	Cursor c = db.rawQuery("SELECT * FROM Cartitems WHERE  id=?", new String[]{title});
    	if(c.moveToFirst())
    	{
    		db.execSQL("UPDATE Cartitems SET quantity=? WHERE id=?", new Object[]{qTY, title});
    	}
    	c.close();
    }
    /**
     * Sums quantity times price over all rows, e.g. rows (2, 49.5) and (1, 10) give 109.0, and an
     * empty cart gives 0. The finally closes the cursor even if a value fails to parse.
     */
    public double checkTotalPrice() {
		 Cursor c = db.rawQuery("SELECT * FROM Cartitems", null);
		 double totalprice=0;
		 try{
		 while (c.moveToNext()) {
			      int qty = Integer.parseInt(c.getString(c.getColumnIndex("quantity")).toString());
			      double price = Double.parseDouble(c.getString(c.getColumnIndex("price")).toString());
			      totalprice=totalprice+(qty*price);
			      
		}}finally{c.close();}
		 return totalprice;
	}
    
    public void deleteall() {
		 db.delete("Cartitems", null, null);
	}


}
