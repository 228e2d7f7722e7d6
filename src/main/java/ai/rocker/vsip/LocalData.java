/*
 * Keeps the user's uuid, token, account, password, SIP account, SIP password and a login flag in
 * the app-private SharedPreferences file "user". Each getter reopens the file and returns the
 * stored value, or "" and false when a key was never written. Each setter changes one key and
 * saves it with commit, which writes synchronously on the calling thread.
 */
package ai.rocker.vsip;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalData {

    /**
     * Reads the same "uuid" key that setUuid writes; the key strings in each getter and setter
     * pair must match exactly.
     */
    public static String getUuid(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("uuid", "");
    }

    public static void setUuid(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uuid", value);
        // commit returns only after the write completes, so the calling thread waits for the disk
        // write.
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("token", "");
    }

    /**
     * Overwrites any earlier token; passing null removes the key, since putString with null acts
     * as remove.
     */
    public static void setToken(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", value);
        editor.commit();
    }

    public static String getAccount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("account", "");
    }

    public static void setAccount(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("account", value);
        editor.commit();
    }

    /**
     * Returns the password as the plain text setPassword saved.
     */
    public static String getPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("password", "");
    }

    public static void setPassword(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password", value);
        editor.commit();
    }

    /**
     * The SIP credentials sit under their own keys, separate from account and password.
     */
    public static String getSipAccount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("sip_account", "");
    }

    public static void setSipAccount(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sip_account", value);
        editor.commit();
    }

    public static String getSipPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getString("sip_password", "");
    }

    public static void setSipPassword(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sip_password", value);
        editor.commit();
    }

    /**
     * Reads as logged out where setIsLogin was never called.
     */
    public static boolean getIsLogin(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return settings.getBoolean("is_login", false);
    }

    public static void setIsLogin(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only this key holds a boolean; reading it with getString would throw a
        // ClassCastException.
        editor.putBoolean("is_login", value);
        editor.commit();
    }

}
