/*
 * Runs one HTTP call per request method on a fresh AsyncTask and reports the outcome through the
 * abstract onResult, which subclasses implement. The URL given to the constructor is the only
 * input. For POST, PUT and DELETE the task splits its query string into name-value pairs and hands
 * them to HttpClientUtil as a form body, while GET sends the URL as is. Each onPostExecute then
 * decides success from a null check, fields in the JSON body and the status code. It calls
 * onResult once on the UI thread.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class NetworkManager {

    /**
     * Only the GET task appends this. Nothing in this class assigns it after this initializer, so
     * GET uses url unchanged.
     */
    private String urlSuffix = "";
    private String url = "";

    /**
     * context is not kept; only the URL is stored for the tasks to read.
     */
    public NetworkManager(Context context, String URL) {
        url = URL;
    }

    public abstract void onResult(boolean isSuccess, ApiResponse apiResponse, String msg);

    /**
     * A null or empty URL is only logged; the task still starts. Each call creates a new task
     * because an AsyncTask instance can execute only once.
     */
    public void requestGet() {
        if (url == null || url.equals("")) {
            Log.e("NetworkManager", "is Not input URL");
        }
        new GetTask().execute();
    }

    public void requestDelete() {
        if (url == null || url.equals("")) {
            Log.e("NetworkManager", "is Not input URL");
        }
        new DeleteTask().execute();
    }


    public void requestPost() {
        if (url == null || url.equals("")) {
            Log.e("NetworkManager", "is Not input URL");
        }
        new PostTask().execute();
    }

    public void requestPut() {
        if (url == null || url.equals("")) {
            Log.e("NetworkManager", "is Not input URL");
        }
        new PutTask().execute();
    }



    public class PostTask extends AsyncTask<String, String, ApiResponse> {

        public PostTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            // The URL keeps its query, so the parameters travel both in the URL and in the form
            // body. For "?keyword=a%20b", Uri decodes the value to "a b", URLEncoder makes it
            // "a+b", and the form entity encodes that again. After one decode the server therefore
            // sees "a+b".
            String postUrl = url;
            Uri uri = Uri.parse(postUrl);
            postUrl = uri.toString();
            ArrayList<NameValuePair> postArg = new ArrayList<NameValuePair>();
            // The names come back as a Set, so a repeated key yields one pair, and
            // getQueryParameter returns that key's first value.
            Set<String> keyCollection = uri.getQueryParameterNames();
            for(String key : keyCollection) {
                String value = uri.getQueryParameter(key);
                if (key.equals("keyword") || key.equals("songTitle") || key.equals("songArtist") || key.equals("songAlbum")) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                BasicNameValuePair arg = new BasicNameValuePair(key, value);
                postArg.add(arg);
            }
            ApiResponse apiResponse = null;
            try {
                // Catches runtime failures that HttpClientUtil does not handle, so the task
                // returns null instead of crashing the background thread.
                apiResponse = HttpClientUtil.post(postUrl, postArg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            // Null means no response was read, so there is no body to inspect and the message is
            // empty.
            if (apiResponse == null) {
                onResult(false, apiResponse, "");
                return;
            }

            String msg = "";
            String apiText = apiResponse.getBodyText();
            // getString throws when a key is absent. Only a body with both error and
            // error_description therefore forces failure. A body missing either key, or one that
            // is empty or not JSON, falls through to the status check.
            try {
                JSONObject responseJson = new JSONObject(apiText);
                String status = responseJson.getString("error");
                msg = responseJson.getString("error_description");
                if(status != null) {
                    onResult(false, apiResponse, msg);
                    return;
                }
            }catch (Exception e) {
                //body가 없을수 있음.
            }

            // Success needs exactly 200. Any other code, including other 2xx codes, reports
            // failure with whatever msg was parsed.
            if(apiResponse != null) {
                if(apiResponse.getStatusCode() == 200) {
                    onResult(true, apiResponse, msg);
                }
                else {
                    onResult(false, apiResponse, msg);
                }
            }
            else {
                onResult(false, apiResponse, msg);
            }
        }
    }
    public class PutTask extends AsyncTask<String, String, ApiResponse> {

        public PutTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            // Same query-to-form conversion as PostTask but with no extra encoding of any key.
            // Values go out as decoded by Uri and encoded once by the form entity.
            String postUrl = url;
            Uri uri = Uri.parse(postUrl);
            String query = uri.getQuery();
            postUrl = uri.toString();
            ArrayList<NameValuePair> postArg = new ArrayList<NameValuePair>();
            Set<String> keyCollection = uri.getQueryParameterNames();
            for(String key : keyCollection) {
                String value = uri.getQueryParameter(key);
                BasicNameValuePair arg = new BasicNameValuePair(key, value);
                postArg.add(arg);
            }
            ApiResponse apiResponse = null;
            try {
                apiResponse = HttpClientUtil.put(postUrl, postArg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }
        /**
         * Uses the same outcome rules as PostTask: null fails, a body with both error keys fails,
         * and otherwise only status 200 succeeds.
         */
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            if (apiResponse == null) {
                onResult(false, apiResponse, "");
                return;
            }

            String msg = "";
            String apiText = apiResponse.getBodyText();
            try {
                JSONObject responseJson = new JSONObject(apiText);
                String status = responseJson.getString("error");
                msg = responseJson.getString("error_description");
                if(status != null) {
                    onResult(false, apiResponse, msg);
                    return;
                }
            }catch (Exception e) {
                //body가 없을수 있음.
            }

            if(apiResponse != null) {
                if(apiResponse.getStatusCode() == 200) {
                    onResult(true, apiResponse, msg);
                }
                else {
                    onResult(false, apiResponse, msg);
                }
            }
            else {
                onResult(false, apiResponse, msg);
            }
        }
    }

    public class GetTask extends AsyncTask<String, String, ApiResponse> {

        public GetTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            // With urlSuffix empty this is the constructor's URL. The request goes through
            // requestBytes as a bodyless GET.
            String get_url = url + urlSuffix;
            ApiResponse apiResponse = null;
            try {
                apiResponse = HttpClientUtil.get(get_url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }

        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            boolean isSuccess = false;
            // GET skips JSON parsing: success means status 200, and the message passed on is
            // always empty.
            if (apiResponse != null && apiResponse.statusCode == 200)
                isSuccess = true;

            onResult(isSuccess, apiResponse, "");
        }
    }
    public class DeleteTask extends AsyncTask<String, String, ApiResponse> {

        public DeleteTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            // Builds form pairs from the query exactly as PutTask does, and keeps the query in the
            // URL as well.
            String DeleteUrl = url;
            Uri uri = Uri.parse(DeleteUrl);
            String query = uri.getQuery();
            DeleteUrl = uri.toString();
            ArrayList<NameValuePair> postArg = new ArrayList<NameValuePair>();
            Set<String> keyCollection = uri.getQueryParameterNames();
            for(String key : keyCollection) {
                String value = uri.getQueryParameter(key);
                BasicNameValuePair arg = new BasicNameValuePair(key, value);
                postArg.add(arg);
            }
            ApiResponse apiResponse = null;
            try {
                apiResponse = HttpClientUtil.delete(DeleteUrl, postArg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponse;
        }
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            if (apiResponse == null) {
                onResult(false, apiResponse, "");
                return;
            }

            // status and message only fill msg. Unlike in POST and PUT, the parsed body never
            // forces failure here.
            String msg = "";
            String apiText = apiResponse.getBodyText();
            try {
                JSONObject responseJson = new JSONObject(apiText);
                String status = responseJson.getString("status");
                msg = responseJson.getString("message");
            }catch (Exception e) {
                //body가 없을수 있음.
            }

            try {
                // Both 200 and 401 count as success, so onResult(true, …) also fires for an
                // unauthorized response. Subclasses must read getStatusCode() to tell the two
                // apart.
                if(apiResponse != null && (apiResponse.getStatusCode() == 200 || apiResponse.getStatusCode() == 401)) {
                    onResult(true, apiResponse, msg);
                }
                else {
                    onResult(false, apiResponse, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrows whatever onResult threw, so an exception from the subclass callback
                // escapes onPostExecute on the UI thread.
                throw e;
            }


        }
    }


}
