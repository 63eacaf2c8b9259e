/*
 * Turns a server response into stored records. handleResponse parses the JSON, checks ok, unwraps
 * a data object if there is one, and saves any session value into the login settings. It then
 * hands the array stored under the target's lowercase name to the subclass's parseJSONArray and
 * saveTargetResult. Its return value is the text to show the user and is empty on success.
 * reportSuccess and reportFail are empty hooks that a subclass may override.
 */
package com.zenlebex.timetable.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.youjia.model.Login;

import java.util.List;

/** 一般是在service里面使用,用来处理目标数据的parse和save
 * @param <T> 目标类型*/
public abstract class TargetResultHandler<T> {
	protected final LoginBase mLogin;
	protected final Context mContext;
	protected final Targets mTarget;

	public TargetResultHandler(Context context, Targets target) {
		mContext = context;
		mTarget = target;
		mLogin = Login.getLogin(context);
		Log.d(getClass().getSimpleName(), " create resultHandler");
	}

	protected abstract List<T> parseJSONArray(JSONArray array);

	protected void reportFail(String target) {
	}

	protected void reportSuccess() {
	}

	/**
	 * 
	 * @param targets
	 *            需要保存的目标,子类可以加以限制
	 * @return 是否成功
	 */
	protected abstract boolean saveTargetResult(List<T> targets);

	private void updateRefreshDate() {
	}

	/**
	 * 如果出现错误,错误信息友好显示
	 * 
	 * @param response
	 *            服务器返回的原始字符串
	 * @return String 需要显示的错误或者提示, 成功时为空字符串
	 */
	public String handleResponse(String response) {
		if (YoujiaLog.DEBUG) {
			YoujiaLog.i("handleReponseFor#" + mTarget.chineseName() + ",response:\n" + response);
		}

		JSONObject jsonObject = null;
		try {
			// A parse exception and a null result both produce the same user-facing error text.
			jsonObject = JSONObject.parseObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			return mTarget.chineseName() + "解析出错,请联系客服";
		}
		if (jsonObject == null) {
			return mTarget.chineseName() + "解析出错,请联系客服";
		}
		final String target = mTarget.chineseName();
		// A missing ok field reads as false, so such a response takes the failure branch and
		// returns the server's message.
		final boolean ok = jsonObject.getBooleanValue("ok");
		String message = "";
		if (!ok) {
			message = jsonObject.getString("message");
			if (!TextUtils.isEmpty(message) && message.contains("验证码")) {
			}
		} else {
			// The payload may sit at top level or inside data; after this step jsonObject refers
			// to whichever one holds it.
			if (jsonObject.containsKey("data")) {
				jsonObject = jsonObject.getJSONObject("data");
			}

			// 有session属性才会更新
			if (jsonObject.containsKey("session")) {
				String session = jsonObject.getString("session");
				mLogin.setEasSession(session);
			}
			// The key is the enum constant's name in lower case; for example, Targets.EXAM looks
			// up "exam".
			String category = mTarget.name().toLowerCase();
			if (jsonObject.containsKey(category)) {
				// 只管是否是jsonArray,都全部先保存;错误,成功,等等再处理
				JSONArray jsonArray = jsonObject.getJSONArray(category);
				List<T> targets = parseJSONArray(jsonArray);
				if (saveTargetResult(targets)) {
					// 仅仅在成功的时候设置
					updateRefreshDate();
					reportSuccess();
				} else {
					// 错误报告
					message = "保存" + target + "数据出错,请联系客服";
					reportFail("save failed for " + target);
				}
			} else {
				// An ok response without the key is not treated as an error, but the returned text
				// tells the user that nothing of this kind came back.
				message = "导入成功,但是" + mTarget.chineseName() + "为空";
			}
		}
		return message;
	}
}
