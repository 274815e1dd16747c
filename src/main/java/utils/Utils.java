/*
 * Static wrappers around android.util.Log at the error, verbose, debug, info and warn levels, plus
 * a short-toast helper used by the network tasks.
 */
package utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Utils {

	public static void ShowLogE(String TAG , String s)
	{
		Log.e(TAG,s);
	}
	public static void ShowLogV(String TAG , String s)
	{
		Log.v(TAG,s);
	}
	public static void ShowLogD(String TAG , String s)
	{
		Log.d(TAG,s);
	}
	public static void ShowLogI(String TAG , String s)
	{
		Log.i(TAG,s);
	}
	public static void ShowLogW(String TAG , String s)
	{
		Log.w(TAG,s);
	}

	/**
	 * Takes the message before the context, the reverse of the order Toast.makeText uses.
	 */
	public static void ShowToast(String msg, Context context)
	{
		Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

	}
	public static String orderno;
}
