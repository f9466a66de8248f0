/*
 * Fetches a URL's body as text with an HTTP GET, either on the calling thread or on a new thread
 * with a callback. Any failure yields an empty string rather than an exception or null.
 */
package com.game.hy.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient {

    /**
     * The listener is called on the new worker thread, not on the caller's thread; a null listener
     * just discards the result.
     */
    public static void asyncGet(final String httpUrl, final HttpListener listener) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                String content = doGet(httpUrl);
                if(listener != null)
                {
                    listener.onCompleted(content);
                }
            }
        });
        task.start();
    }

    public static String doGet(String httpUrl) {

        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        String result = "";
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connecting may take up to 15 seconds and each read up to 60 seconds before an
            // IOException ends the request with an empty result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.connect();
            // Only a 200 reply is read; any other status code returns "".
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line = null;
                // readLine drops line breaks, so a multi-line body comes back joined into a single
                // line.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The reader, the stream and the connection are released here whether or not the read
            // succeeded.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return result;
    }
    public interface HttpListener {
        void onCompleted(String content);
    }
}
