/*
 * Sends one HTTP POST or GET with form parameters and returns the response body parsed as a JSON
 * object. The request and the parsing run in three steps that hand data to each other through the
 * static fields: the stream, then the body text, then the parsed object. Those fields are shared
 * by all instances and overwritten by each call. Network and parse errors are logged, not thrown;
 * a response that cannot be parsed yields null.
 */
package np.com.softwel.dor_csm;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Static, so every instance and every call reads and overwrites the same stream, text and
     * result.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    // constructor
    public JSONParser() {

    }

    // function get json from url
    // by making HTTP POST or GET method
    @SuppressWarnings("deprecation")
	
	
	
    public JSONObject makeHttpRequest(String url, String method,
            List<NameValuePair> params) {

        // Making HTTP request
        is = null;
        json = "";
        try {

            // check for request method
            if("POST".equals(method)){
                // request method is POST
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                
                // Parameters go in the request body as application/x-www-form-urlencoded.
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();           

            }else if("GET".equals(method)){
                // request method is GET
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // GET puts the parameters in the query string instead, e.g. a=1 and b=2 become
                // "?a=1&b=2" appended to url.
                String paramString = URLEncodedUtils.format(params, "utf-8");
                
	            url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }           
         
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads the whole body line by line, re-adding "\n" after each line; buffer size 8 only
        // affects read chunking.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = "";
            json = sb.toString();
            // Drops any text before the first "{", so leading output before the JSON is skipped.
            // With no "{", substring throws, and json keeps the full body from the line before.
            json = json.substring(sb.indexOf("{"));
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
        	// Cleared first so a parse failure returns null rather than an earlier call's object.
        	jObj = null;
        	jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        
        }
		return jObj;
        
    }
   
   
}
