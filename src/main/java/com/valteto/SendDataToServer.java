package com.valteto;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts a JSON object to a server script and returns the response body.
 */
public class SendDataToServer {

    /**
     * POSTs params as a JSON body. The body of an error status (such as an HTML error page)
     * is returned as text too; a network failure throws, so the result is never null.
     */
    public static String executeHttpPost(String url, JSONObject params) throws IOException {
        // Same 30 s timeouts as the helper; an error page comes back as text, so the caller must
        // check what it holds.
        return com.sysafen.commonlibrary.CustomHttpClient.executeHttpUrlConnectionPost(url, "POST", params);
    }
}
