// Stand-in for Qiniu's old upload SDK: POSTs the file to the app server stand-in (<youjia.api>/upload), answers on the main thread.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.zenlebex.youjia.api.ApiClient;

public class IO {
    /**
     * extra is ignored here, so its checkCrc and params never reach the server, unlike Qiniu's
     * SDK, which sends them with the upload.
     */
    public static void putFile(final Context context, final String uptoken, final String key, final Uri uri,
            PutExtra extra, final JSONObjectRet ret) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("qiniu-put") {
            @Override
            public void run() {
                JSONObject result = null;
                Exception error = null;
                try {
                    result = upload(context, uptoken, key, uri);
                } catch (Exception e) {
                    error = e.getMessage() != null ? e : new IOException(e.toString(), e);
                }
                final JSONObject r = result;
                final Exception ex = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) ret.onSuccess(r);
                        else ret.onFailure(ex);
                    }
                });
            }
        }.start();
    }

    static JSONObject upload(Context context, String uptoken, String key, Uri uri) throws Exception {
        String base = ApiClient.getBaseUrl().replaceAll("/+$", "");
        URL url = new URL(base + "/upload?token=" + URLEncoder.encode(uptoken, "UTF-8")
                + "&key=" + URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                OutputStream out = conn.getOutputStream();
                copy(in, out);
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (body != null) {
                copy(body, text);
                body.close();
            }
            String s = text.toString("UTF-8");
            if (code == 200) return new JSONObject(s);
            String msg = s;
            try {
                msg = new JSONObject(s).optString("error", s);
            } catch (Exception ignored) {
            }
            throw new IOException("upload failed (" + code + "): " + msg);
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }
}
