/*
 * Posts a JSON body to a URL and parses the JSON answer. It reduces its I/O and JSON failures to
 * SocketException, so callers handle a single checked exception type. Each call blocks until the
 * answer is read or a timeout hits, so callers run it off the main thread.
 */
package com.norvimex.sdk.util;

import com.norvimex.sdk.constant.EgmSDKConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向SDK服务器发送请求
 */
public class HttpUtil {

    /**
     * 以POST方式发送JSON数据，返回服务器应答的JSON；无法连接或应答有误时抛出SocketException
     */
    public static JSONObject post(String url, String json) throws SocketException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(EgmSDKConstant.Request_Method.POST_LABEL);
            conn.setConnectTimeout(EgmSDKConstant.CONNECTION_TIMEOUT);
            conn.setReadTimeout(EgmSDKConstant.READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, 201 and 204 included, fails with the status in the
            // message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SocketException("服务器应答：" + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads until end of stream in 4096-byte chunks, so the whole body is buffered before
            // parsing.
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (SocketException e) {
            throw e;
        } catch (IOException | JSONException e) {
            // The original exception is kept as the cause so the log shows it.
            SocketException socketException = new SocketException(e.getMessage());
            socketException.initCause(e);
            throw socketException;
        } finally {
            // conn stays null only when opening failed, so every opened connection is
            // disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
