/*
 * Sends GET requests to the agent interface off the main thread and hands the result to a
 * callback. accessInterface builds the URL from URL, "op=", the method name and the query text,
 * then starts a MyAsyncTask. The task fetches the body in doInBackground, and onPostExecute passes
 * it to ICallBackHttp.run. The callback receives a TransJsonObject when there is no network,
 * otherwise a String or null.
 */
package com.comm.util.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.comm.data.json.TransJsonObject;
import com.comm.util.phone.AnUtils;
import com.comm.util.tools.Logs;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    public static final String URL = ServerSetting.at("http://api.example/API/AgentInterface.aspx?");
    public static final String URL2 = ServerSetting.at("http://api.example/API/AgentInterface.aspx?");
    public static final String METHOD = "op=";

    private static void gotoUrl(String method, String vars, Context ctx, ICallBackHttp callback){
        try{
            // When AnUtils.isNetWorkConnect returns false, the callback runs at once on the
            // calling thread with result -100, and no request is made.
            if(!AnUtils.isNetWorkConnect(ctx)){
                TransJsonObject to = new TransJsonObject();
                to.setResult(-100);
                callback.run(to);
                return;
            }
            // A null vars becomes "", so the URL does not end in the text "null".
            if(vars == null){
                vars = "";
            }
            MyAsyncTask mat = new MyAsyncTask();
            // Example: method "login" and vars "&id=5" give URL + "op=login&id=5"; vars must
            // supply its own "&" separators and encoding.
            mat.requestURL = URL+METHOD+method+vars;
            mat.callback = callback;
            mat.execute();

            Logs.p(mat.requestURL);
        }catch(Exception e){
            Logs.p(e);
        }
    }

    public static void accessInterface(String method, String vars, Context ctx, ICallBackHttp callback){
        HttpUtils.gotoUrl(method, vars, ctx, callback);
    }

    /**
     * An AsyncTask can run only once, so gotoUrl creates a new task for each call.
     */
    private static class MyAsyncTask extends AsyncTask<String, Void, Object> {

        String requestURL;
        ICallBackHttp callback;
        @Override
        protected Object doInBackground(String... params) {

            HttpGet httpRequest = new HttpGet(requestURL);

            try {
                org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();

                HttpResponse httpResponse = httpclient.execute(httpRequest);

                // A non-200 reply yields "", while a protocol or I/O failure falls through to
                // null, so callers can tell the two apart.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                    Log.d("ReadHttpGet", "strResult = " + strResult);
                    return strResult;
                } else {
                    return "";
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object  a){
            super.onPostExecute(a);
            // onPostExecute runs on the main thread, so the callback may update views.
            callback.run(a);
        }
    }

}
