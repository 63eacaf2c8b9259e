/*
 * Default QQ SDK callback: it logs each outcome in debug builds, shows a success toast on
 * completion and a failure toast with the SDK's error message on error, while subclasses override
 * onComplete to use the reply.
 */
package com.zenlebex.youjia.sns;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenlebex.youjia.util.YoujiaLog;

import org.json.JSONObject;

import zenlebex.ui.Toasts;

public class TencentBaseUiListener implements IUiListener {

	@Override
	public void onCancel() {
		if (YoujiaLog.DEBUG) {
			YoujiaLog.d("UIlistener oncancel");
		}
	}

	@Override
	public void onComplete(JSONObject response) {
		if (YoujiaLog.DEBUG) {
			YoujiaLog.d("response=" + response.toString());
		}
		Toasts.showSuccess("操作成功");
	}

	@Override
	public void onError(UiError e) {
		if (YoujiaLog.DEBUG) {
			YoujiaLog.d("qq onError=" + e.errorDetail);
		}
		Toasts.showFailure(e.errorMessage);
	}
}
