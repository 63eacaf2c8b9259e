// Stand-in for RenRen SDK's API service: a photo upload answers on the main thread, without a network.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.UploadPhotoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class RennService {
    private final RennClient client;

    RennService(RennClient client) {
        this.client = client;
    }

    /** Throws when not logged in; succeeds when the file is readable and there is a description. */
    public void sendAsynRequest(final UploadPhotoParam param, final RennExecutor.CallBack callBack) throws RennException {
        if (!client.isLogin()) throw new RennException("not logged in");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File f = param.getFile();
                if (f == null || !f.canRead() || param.getDescription() == null) {
                    callBack.onFailed("INVALID_PARAM", f == null || !f.canRead() ? "no readable photo" : "no description");
                    return;
                }
                try {
                    callBack.onSuccess(new RennResponse(new JSONObject().put("id", System.currentTimeMillis())
                            .put("description", param.getDescription()).put("size", f.length())));
                } catch (JSONException e) {
                    callBack.onFailed("INTERNAL", e.getMessage());
                }
            }
        });
    }
}
