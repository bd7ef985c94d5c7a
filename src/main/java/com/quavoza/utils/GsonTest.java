/*
 * Fetches JSON from the API with an authenticated GET and parses it with Gson. The constructor
 * fixes the controller path and query parameters. doGet joins them onto the base URL, sends the
 * request with a Basic Authorization header and returns the body as a string, or an empty string
 * on any failure. _getResponseBody reads that body using the charset from the Content-Type header.
 * retrieveStream is a separate, unauthenticated GET that returns the raw body stream.
 */
package com.quavoza.utils;

import android.content.Context;
import android.net.ParseException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quavoza.Slog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class GsonTest {

        /**
         * user and pass are sent by doGet as Basic credentials; url ends with a slash because the
         * controller name is appended to it directly.
         */
        private final String user = "API_USER";
        private final String pass = "API_PASSWORD";
        private final String url = "https://api.busline.example/";
        /**
         * A raw List handed to URLEncodedUtils.format, which expects NameValuePair elements.
         */
        List mParams;
        Context mContext;
        String mController;
        
        public GsonTest(Context context, String controller, List params) {
            mContext = context;
            mParams = params;
            mController = controller;
        }
        
        // parses the response into GsonResponse objects; the result is not used
        public void constructLocations() throws JSONException {
            // Parses a top-level JSON array into GsonResponse objects; an empty body from a failed
            // doGet yields null rather than an exception.
            GsonResponse[] gsonResponseLocations = new Gson().fromJson(doGet(), GsonResponse[].class);
        }

        public String doGet() {
            // Pairs are encoded as name=value joined by &, so an empty list leaves the address
            // ending in a bare question mark.
            String paramString = URLEncodedUtils.format(mParams, "utf-8");
            String address = url + mController + "?" + paramString;
            Slog.d(address);
            final HttpClient httpClient = new DefaultHttpClient(); //Apache Java Library //
            final HttpGet get = new HttpGet(address);
            // The header is built up front, so credentials go with the first request; false marks
            // it as a server, not proxy, Authorization header.
            get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(user, pass), "UTF-8", false));
            HttpResponse response = null;
            try {
                // A failure here is logged and reported to Crashlytics, leaving response null.
                response = httpClient.execute(get);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            
            try {
                // With a null response, getEntity throws NullPointerException, which the final
                // catch handles, so the method falls through to return an empty string.
                return _getResponseBody(response.getEntity());
            } catch (ParseException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // Shutdown runs only after the body has been read in full, because it closes the
                // connection the entity stream reads from.
                httpClient.getConnectionManager().shutdown();
            }
            // Callers get the same empty string for a failed request as for an empty body.
            return "";
        }
        
        private String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {

            // Thrown exceptions propagate to doGet, which logs them and returns an empty string.
            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }

            InputStream instream = entity.getContent();
            if (instream == null) {
                return "";
            }
            // An unknown length is reported as -1 and passes this check.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null) {
                // ISO-8859-1 is the HTTP/1.1 default for text when no charset is declared.
                charset = "ISO-8859-1";
            }
            Reader reader = new InputStreamReader(instream, charset);
            StringBuilder buffer = new StringBuilder();
            
            try {
                char[] tmp = new char[1024];
                int l;
                // Reads in 1024-character chunks until read returns -1; closing the reader
                // afterwards also closes the entity stream.
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                reader.close();
            }
            return buffer.toString();
        }
        
        private String getContentCharSet(final HttpEntity entity) throws ParseException {    

            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }

            String charset = null;
            if (entity.getContentType() != null) {
                // Only the first Content-Type element is checked; for application/json;
                // charset=utf-8 it yields utf-8, and a missing header or parameter yields null.
                HeaderElement values[] = entity.getContentType().getElements();
                if (values.length > 0) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if (param != null) {
                        charset = param.getValue();
                    }
                 }
            }
                
            return charset;
        }
        
        /**
         * Sends no Authorization header, returns null on any status other than 200 and leaves the
         * client open, so the caller must read and close the stream.
         */
        private InputStream retrieveStream(String url) {
        
                DefaultHttpClient client = new DefaultHttpClient();
                
                HttpGet getRequest = new HttpGet(url);
                
                try {
                   
                   HttpResponse getResponse = client.execute(getRequest);
                   final int statusCode = getResponse.getStatusLine().getStatusCode();
                   
                   if (statusCode != HttpStatus.SC_OK) {
                      Log.w(getClass().getSimpleName(), "Error " + statusCode + " for URL " + url);
                      return null;
                   }
                   
                   HttpEntity getResponseEntity = getResponse.getEntity();
                   return getResponseEntity.getContent();
                   
                } catch (IOException e) {
                   // Aborting releases the connection held by the failed request.
                   getRequest.abort();
                   Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
                   Crashlytics.logException(e);
                }
                
                return null;

        }
        
}
