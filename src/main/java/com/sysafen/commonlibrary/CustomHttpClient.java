package com.sysafen.commonlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Office HTTP helpers: JSON requests, image upload and image download.
 */
public class CustomHttpClient {

    /**
     * Applied separately to connecting and to each read, so one request can take longer than 30 s
     * in total.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Uploads the file to the office image script. Returns "sucess" (sic) on status 200 and
     * "error <status>" otherwise (status 0: no file or no connection).
     */
    public static String uploadFile(String filePath, Context ctx) {
        int code = com.valteto.CustomHttpClient.uploadFiles(filePath, NetworkLayer.IMAGE_UPLOAD_URL);
        return code == 200 ? "sucess" : "error " + code;
    }

    /** Returns the image at url, or null when it cannot be loaded. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives null, and so does data that BitmapFactory cannot
            // decode.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Sends body as JSON with the given HTTP method and returns the response body, the body
     * of an error status included ("" when there is none). Throws on a network failure.
     */
    public static String executeHttpUrlConnectionPost(String url, String httpMethod, JSONObject body)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(httpMethod);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // getInputStream throws on an error status, so for 400 and above the error body is
            // read instead.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The error stream is null when the error status comes with no body.
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are decoded once at the end, so a multi-byte UTF-8 character split
                // across two reads stays intact.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every exit, including a throw from the write or the read.
            conn.disconnect();
        }
    }
}
