/*
 * Sends JSON POST requests with OkHttp and returns the response body as a string, with "网络错误" as
 * the failure result. The one method blocks until the server answers, so it must run off Android's
 * main thread. It also leaves the server's errorMessage in the static StrERROR for the caller to
 * read afterwards.
 */
package com.example.user.tms1.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkhttpUtils {

    public static final String urlhead = "http://10.2.26.16:8850/tms_app/rest/";
    public static final String test = "http://10.2.26.163:8850/tms_app/rest/";
    public static final String urlhead2 = "http://www.fleet-service.example:6072/vehicle-app/rest/";
    public static final String urlhead3 = "http://www.fleet-service.example:6073/vehicle-app/rest/";

    private static String TAG = "Ts----";
    /**
     * Shared by all calls and set only when a successful response parses as JSON, so after a
     * failure it still holds the previous message.
     */
    public static String StrERROR = "";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * url is a path appended directly to the base, which ends in "/" by default; parmater is sent
     * unchanged as the JSON body.
     */
    public static String okHttp_postFromParameters(String url, String parmater){
        String str = null;
        // The server base is a setting: the system property tms.urlhead, urlhead3 when unset.
        String URL = System.getProperty("tms.urlhead", urlhead3) + url;
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, parmater);
        Request request = new Request.Builder().url(URL).post(body).build();
        try {
            // execute() runs the call synchronously on the calling thread.
            final Response response = client.newCall(request).execute();
            // isSuccessful is true only for HTTP codes 200 to 299; any other code returns "网络错误".
            if(response.isSuccessful()){
                try {
                    str = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    str = "网络错误";
                }
                Log.e(TAG, "okHttp_postFromParameters: " + str);
                try {
                    // optString gives "" when errorMessage is absent, so a successful reply
                    // without it clears StrERROR; a body that is not JSON leaves StrERROR
                    // unchanged.
                    JSONObject json = new JSONObject(str);
                    StrERROR = json.optString("errorMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.v("返回成功","返回成功");
            }else {
                str = "网络错误";
                response.close();
                Log.e(TAG, "okHttp_postFromParameters: 空");
                Log.v("返回失败","返回失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"okHttp_postFromParameters: IOException出错");
            // A connection failure returns the same text as a bad status code, so callers cannot
            // tell the two apart.
            return "网络错误";
        }
        return str;
    }

}
