/*
 * Persists login and task settings as strings in the private SharedPreferences file "user", and
 * holds an optional CPU wake lock. Each save method writes one key with a synchronous commit().
 * Each get method reopens the same file and reads that key back, so values survive restarts and
 * are seen by every instance in the app. Getters never return null: the account and password keys
 * fall back to an empty string, and every other key falls back to "0". The wake lock, unlike the
 * preferences, lives only in this instance, so acquireWakeLock and releaseWakeLock must be called
 * on the same object.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class AccessClass {
    //用户数据保存
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Used both to open the preferences file and to reach the power service, so every method
     * depends on it being non-null.
     */
    Context context;
    public AccessClass(Context context){
        this.context = context;
    }

    /**
     * commit() finishes the disk write before returning, and its boolean result is not checked
     * here; passing null removes the key, so the next getUserAccount returns "".
     */
    public void saveUserAccount(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("Account",x).commit();
    }
    public String getUserAccount(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("Account",null);
        // An unsaved account reads as "" rather than null, so callers can test isEmpty() without a
        // null check.
        if (x == null) x = "";
        return x;
    }

    public void savePass(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("pass",x).commit();
    }
    public String getPass(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("pass",null);
        // Same empty-string fallback as the account, e.g. on a fresh install this returns "".
        if (x == null) x = "";
        return x;
    }

    /**
     * The key is spelled "rember", and values already stored are only found under that exact
     * spelling.
     */
    public void saveUserRember(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("rember",x).commit();
    }
    public String getUserRember(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("rember",null);
        // From here on each getter defaults to "0" instead of "": e.g. before saveUserRember is
        // ever called, or after saveUserRember(null) removes the key, this returns "0".
        if (x == null) x = "0";
        return x;
    }

    public void saveUserAutoLogin(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("autologin",x).commit();
    }
    public String getUserAutoLogin(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("autologin",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * The key is "Relogin" with a capital R; preference keys are case-sensitive, so "relogin"
     * would be a separate entry.
     */
    public  void saveUserReLogin(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("Relogin",x).commit();
    }
    public String getUserReLogin(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("Relogin",null);
        if (x == null) x = "0";
        return x;
    }

    public  void saveDriverId(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("driverId",x).commit();
    }
    public String getDriverId(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("driverId",null);
        // A missing driver id reads as "0", which a caller cannot tell apart from a stored "0".
        if (x == null) x = "0";
        return x;
    }

    public  void saveAddrs(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("addrs",x).commit();
    }
    public String getAddrs(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("addrs",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Coordinates are kept as text, so callers must parse them; the "0" default parses to 0.0.
     */
    public  void saveLongitude(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("longitude",x).commit();
    }
    public String getLongitude(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("longitude",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Longitude and latitude are separate commits, so a read between the two calls can see the new
     * longitude with the old latitude.
     */
    public  void saveLatitude(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("latitude",x).commit();
    }
    public String getLatitude(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("latitude",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Province, city and district are three separate keys, each written by its own commit.
     */
    public  void saveprovince(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("province",x).commit();
    }
    public String getprovince(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("province",null);
        if (x == null) x = "0";
        return x;
    }

    public  void savecity(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("city",x).commit();
    }
    public String getcity(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("city",null);
        if (x == null) x = "0";
        return x;
    }

    public  void savedistrict(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("district",x).commit();
    }
    public String getdistrict(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("district",null);
        if (x == null) x = "0";
        return x;
    }

    public  void savedPeriod(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("period",x).commit();
    }
    public String getPeriod(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("period",null);
        if (x == null) x = "0";
        return x;
    }

    public  void savedTaskNo(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("TaskNo",x).commit();
    }
    public String getTaskNo(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("TaskNo",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Stored under the short key "name", while the getter below reads the same key.
     */
    public  void savedUserName(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("name",x).commit();
    }
    public String getUserName(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("name",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Flags are stored as strings rather than booleans, so callers compare text, and an unset flag
     * reads as "0".
     */
    public  void saveLocationOpen(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("LocationOpen",x).commit();
    }
    public String getLocationOpen(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("LocationOpen",null);
        if (x == null) x = "0";
        return x;
    }

    public  void saveGuid(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("guid",x).commit();
    }
    public String getGuid(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("guid",null);
        if (x == null) x = "0";
        return x;
    }

    public  void savedRegistrationID(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("RegistrationID",x).commit();
    }
    public String getRegistrationID(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("RegistrationID",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * With nothing saved, getUpdateUrl returns "0", not an empty string, so a caller checking for
     * an address must test for that value.
     */
    public  void savedUpdateUrl(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("UpdateUrl",x).commit();
    }
    public String getUpdateUrl(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("UpdateUrl",null);
        if (x == null) x = "0";
        return x;
    }

    public  void saveTaskOpen(String x){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        sp.edit().putString("taskopen",x).commit();
    }
    public String getTaskOpen(){
        SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String x = sp.getString("taskopen",null);
        if (x == null) x = "0";
        return x;
    }

    /**
     * Takes a partial wake lock, which keeps the CPU running while the screen may turn off, and
     * holds it with no timeout until releaseWakeLock.
     */
    public void acquireWakeLock() {
        // Only a call made while no lock is held creates and acquires one; repeated calls do
        // nothing, so one release undoes any number of acquires.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The class's canonical name serves as the lock's debug tag.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }

    }
    /**
     * Does nothing when no lock is held, so a repeated call has no effect.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            // Clearing the field lets the next acquireWakeLock create a fresh lock, because the
            // guard there acts only on null.
            mWakeLock = null;
        }
    }
}
