/*
 * Fetches a picture over HTTP with a new Apache client on each call and decodes the body into a
 * Bitmap. A status other than 200, or any exception, gives null.
 */
package com.selnetra.modi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads the pictures that push messages name.
 */
public class ImageDownLoader {

    /**
     * Returns the decoded picture, or null when the URL gives none.
     */
    public static Bitmap downloadBitmap(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            // A status such as 404 returns before the body is read, and the finally block still
            // runs.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            byte[] data = EntityUtils.toByteArray(response.getEntity());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Log.d(ImageDownLoader.class.getSimpleName(), "Could not download " + url, e);
            return null;
        } finally {
            // This runs on every path, including the early returns, so each call closes the
            // connections its own client opened.
            client.getConnectionManager().shutdown();
        }
    }
}
