/*
 * Static helpers: reading a stream into a string, debug logging, running chmod on a file, showing
 * a progress dialog tied to an Activity, and parsing key=value strings into a JSONObject.
 * readStream, chmodFile and parseQuery print their exceptions instead of throwing them.
 */
package com.weltaro.sdk.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SdkUtils
{
    
    public static String readStream(InputStream is)
    {
        // Uses the platform default charset. Lines are joined with no separator, so line breaks
        // are dropped: "a\nb" becomes "ab". Returns null on a read error, and the stream is closed
        // in either case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        try
        {
            for (String line = null; (line = reader.readLine()) != null;)
            {
                builder.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return builder.toString();
        
    }
    
    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }
    
    /**
     * 
     * @param mode
     *            权限
     * @param path
     *            文件路径
     */
    public static void chmodFile(String mode, String path)
    {
        try
        {
            // Passing an array runs chmod directly, without a shell. exec does not wait for the
            // process, so the mode may not be applied yet when this method returns.
            String[] command = new String[] { "chmod", mode, path };
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public static ProgressDialog showProgressDialog(Context context, CharSequence title,
                                                    CharSequence message, boolean indeterminate,
                                                    boolean cancelable)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(false);
        // Casts context to Activity, so any other context throws ClassCastException.
        dialog.setOnCancelListener(new ActivityCancelListener((Activity) context));
        dialog.show();
        return dialog;
    }
    
    /**
     * Turns a dialog cancel into onKeyDown(KEYCODE_BACK, null) on the activity, so the activity's
     * own back-key handling runs.
     */
    static class ActivityCancelListener implements DialogInterface.OnCancelListener
    {
        
        Activity activity;
        
        ActivityCancelListener(Activity activity)
        {
            this.activity = activity;
        }
        
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // use BACK key to cancel
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }
    
    /**
     * Splits the query on delims as a regex and skips parts that contain no '='. Everything after
     * the first '=' becomes the value, so "a=1&b=x=y" with "&" gives {a:"1", b:"x=y"}. A repeated
     * key replaces the earlier value. A null query or any other exception returns whatever has
     * been built so far.
     */
    public static JSONObject parseQuery(String query, String delims)
    {
        JSONObject json = new JSONObject();
        try
        {
            String[] params = query.split(delims);
            for (int i = 0; i < params.length; i++)
            {
                if (params[i].indexOf('=') < 0)
                {
                    continue;
                }
                String[] kv = params[i].split("=");
                String key = kv[0];
                String value = params[i].substring(key.length() + 1, params[i].length());
                json.put(key, value);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }
    
}
