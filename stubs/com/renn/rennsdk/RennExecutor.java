// Stand-in for RenRen SDK's executor callback.
package com.renn.rennsdk;

public class RennExecutor {
    public interface CallBack {
        void onSuccess(RennResponse response);
        void onFailed(String errorCode, String errorMessage);
    }
}
