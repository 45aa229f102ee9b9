/*
 * Sends a form-encoded POST on a new thread and turns the reply into one of two listener calls.
 * execute starts a thread named after the path. run calls post, which builds the body from the
 * map, sends it and reads the whole reply. run then parses the envelope and passes the outcome to
 * deliver, which moves it onto the main thread through a Handler. Transport errors, non-200
 * statuses and unparseable replies all reach Fail with the same fixed message.
 */
package com.sdk.douyou.util.net;

import android.os.Handler;
import android.os.Looper;

import com.sdk.douyou.Constant;
import com.sdk.douyou.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One form POST to the SDK server, run on its own thread. The server answers with the envelope
 * {"code":0,"msg":"success","data":...}; code 0 hands the text of data to getData ("" when there
 * is none), any other code hands the server's msg to Fail. Both callbacks run on the main thread.
 */
public class DouYouPostAsyncTask implements Runnable {

    /** Code of a successful reply. */
    private static final int CODE_SUCCESS = 0;

    public interface HttpGetDataListener {
        void getData(String returnData);

        void Fail(String error);
    }

    private final String path;
    private final Map<String, String> params;
    private final HttpGetDataListener listener;
    /** Fail receives the whole envelope {code, msg} instead of msg, for callers that read the code. */
    private final boolean failWithEnvelope;
    /**
     * Bound to the main looper when the object is built, so the task can be created on any thread
     * and still deliver on the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DouYouPostAsyncTask(String path, Map<String, String> params, boolean failWithEnvelope, HttpGetDataListener listener) {
        this.path = path;
        this.params = params;
        this.failWithEnvelope = failWithEnvelope;
        this.listener = listener;
    }

    public void execute() {
        new Thread(this, "DouYouPost-" + path).start();
    }

    @Override
    public void run() {
        String reply;
        try {
            // The path is appended with no separator, so GAME_URL must end where the path begins.
            reply = post(Constant.GAME_URL + path);
        } catch (Exception e) {
            LogUtil.debug(path + " : " + e);
            deliver(false, "网络异常");
            // Returning here keeps the parsing below from running without a reply.
            return;
        }
        try {
            JSONObject envelope = new JSONObject(reply);
            // optInt coerces numeric strings, so "0" also counts as success; a missing or
            // non-numeric code defaults to -1 and fails.
            if (envelope.optInt("code", -1) == CODE_SUCCESS) {
                Object data = envelope.opt("data");
                // Gives the JSON text of data: an object or array comes back as its JSON, a number
                // such as 5 as "5", and a string without quotes.
                deliver(true, data == null || data == JSONObject.NULL ? "" : data.toString());
            } else if (failWithEnvelope) {
                deliver(false, envelope.toString());
            } else {
                deliver(false, envelope.optString("msg", ""));
            }
        } catch (Exception e) {
            LogUtil.debug(path + " : " + e);
            deliver(false, "网络异常");
        }
    }

    private String post(String url) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // CONN_TIMEOUT is multiplied by 1000 because these setters take milliseconds.
            connection.setConnectTimeout(Constant.CONN_TIMEOUT * 1000);
            connection.setReadTimeout(Constant.CONN_TIMEOUT * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (!Constant.UA.isEmpty()) {
                connection.setRequestProperty("User-Agent", Constant.UA);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the reply. Any status other than 200
            // becomes an IOException, which run reports as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // Decoding once, after all bytes are collected, keeps multi-byte characters intact
            // when they straddle two 1024-byte reads.
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(final boolean ok, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.getData(text);
                } else {
                    listener.Fail(text);
                }
            }
        });
    }
}
