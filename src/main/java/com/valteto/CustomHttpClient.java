/*
 * Sends one local file to a URL as a multipart/form-data POST and reports the HTTP status as an
 * int, with 0 for every local or network failure. A separate helper builds random digit strings.
 * The upload writes the whole body by hand in a fixed order: opening boundary, part headers, raw
 * file bytes, closing boundary. Only after that does it ask for the status.
 */
package com.valteto;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * File upload and random file-name helpers.
 */
public class CustomHttpClient {

    /**
     * Uploads the file as multipart/form-data (field "uploaded_file", the file's own name as
     * its file name). Returns the HTTP status, or 0 when there is no file or the upload fails.
     */
    public static int uploadFiles(String sourceFilePath, String uploadUrl) {
        // A null path, a missing file or a directory all return 0 before any connection is opened.
        if (sourceFilePath == null || !new File(sourceFilePath).isFile()) {
            return 0;
        }
        File file = new File(sourceFilePath);
        // The boundary comes from the clock, so it changes with each call, and the closing line
        // below must repeat it followed by "--".
        String boundary = "----Boundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            // The header is encoded as UTF-8 rather than sent with writeBytes, which keeps only
            // the low byte of each char and would garble a non-ASCII file name.
            out.write(("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                    + file.getName() + "\"\r\n").getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();
            return conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Returns length decimal digits, the first one never 0. */
    public static String generateRandom(int length) {
        Random rand = new Random();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // nextInt(9) + '1' gives '1' to '9' and nextInt(10) + '0' gives '0' to '9', so length
            // 3 yields something like "507". Length 0 yields "", and a negative length throws at
            // the array allocation.
            chars[i] = (char) (i == 0 ? rand.nextInt(9) + '1' : rand.nextInt(10) + '0');
        }
        return new String(chars);
    }
}
