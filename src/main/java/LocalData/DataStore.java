/*
 * Holds shared in-memory lists and maps for the app in one eagerly created instance reached
 * through getinstance. The cart fields Ltitle, Limg, Lproid, Lprice, Lvolume and LQTY are replaced
 * wholesale by PerformDataBaseOprations.cartItems each time it reads the Cartitems table. They
 * therefore mirror the last read, not later table changes. The other lists and the String-keyed
 * maps of lists are set and read through plain accessors. Each setter stores the given object
 * itself, so caller and store share it afterwards, and nothing here synchronizes access.
 */
package LocalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataStore {

    /**
     * Public and non-final, so any code can replace the shared instance; getinstance simply
     * returns whatever this field holds at the time.
     */
    public static DataStore instance = new DataStore();
    List<String> Lid = new ArrayList<String>();
    List<String> Lname = new ArrayList<String>();
    List<String> Limage = new ArrayList<String>();
    List<String> Lsubcatname = new ArrayList<String>();
    public String orderno,day,time,banner;
    HashMap<String, List<String>>Hmrpprice=new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hproductid = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hprice = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hdiscount = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hunit = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hquantity = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hproductname = new HashMap<String, List<String>>();
    HashMap<String, List<String>> Hproductimage = new HashMap<String, List<String>>();

    /**
     * The cart lists below are parallel: cartItems fills them row by row from the same cursor.
     * Index i in each describes the same cart row, e.g. Ltitle.get(0), Lprice.get(0) and
     * Lproid.get(0) all come from the first row read.
     */
    public List<String>Ltitle=new ArrayList<String>();
    public List<String>Limg=new ArrayList<String>();
    public List<String>Lproid=new ArrayList<String>();
    public List<Double>Lprice=new ArrayList<Double>();
    public List<String> Lvolume = new ArrayList<String>();
    /**
     * Maps a product id to its cart quantity; a later row with the same id overwrites the earlier
     * entry, while the lists above keep both.
     */
    public HashMap< String,Integer> LQTY=new HashMap< String,Integer>();

    public static DataStore getinstance() {
        return instance;
    }



    public List<String> getLid() {
        return Lid;
    }

    public void setLid(List<String> lid) {
        Lid = lid;
    }

    public List<String> getLname() {
        return Lname;
    }

    public void setLname(List<String> lname) {
        Lname = lname;
    }

    public List<String> getLimage() {
        return Limage;
    }

    public void setLimage(List<String> limage) {
        Limage = limage;
    }

    public List<String> getLsubcatname() {
        return Lsubcatname;
    }

    public void setLsubcatname(List<String> lsubcatname) {
        Lsubcatname = lsubcatname;
    }
    public HashMap<String, List<String>> getHproductimage() {
        return Hproductimage;
    }

    public void setHproductimage(HashMap<String, List<String>> hproductimage) {
        Hproductimage = hproductimage;
    }
    public HashMap<String, List<String>> getHproductname() {
        return Hproductname;
    }

    public void setHproductname(HashMap<String, List<String>> hproductname) {
        Hproductname = hproductname;
    }
    public HashMap<String, List<String>> getHproductid() {
        return Hproductid;
    }
    public void setHproductid(HashMap<String, List<String>> hproductid) {
        Hproductid = hproductid;
    }
    public HashMap<String, List<String>> getHprice() {
        return Hprice;
    }
    public void setHprice(HashMap<String, List<String>> hprice) {
        Hprice = hprice;
    }
    public HashMap<String, List<String>> getHdiscount() {
        return Hdiscount;
    }
    public void setHdiscount(HashMap<String, List<String>> hdiscount) {
        Hdiscount = hdiscount;
    }
    public HashMap<String, List<String>> getHunit() {
        return Hunit;
    }
    public void setHunit(HashMap<String, List<String>> hunit) {
        Hunit = hunit;
    }
    public HashMap<String, List<String>> getHquantity() {
        return Hquantity;
    }
    public void setHquantity(HashMap<String, List<String>> hquantity) {
        Hquantity = hquantity;
    }
    public HashMap<String, List<String>> getHmrpprice() {
        return Hmrpprice;
    }

    public void setHmrpprice(HashMap<String, List<String>> hmrpprice) {
        Hmrpprice = hmrpprice;
    }

}
