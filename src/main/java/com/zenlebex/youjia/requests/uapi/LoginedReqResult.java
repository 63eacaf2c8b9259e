/*
 * Reply fields shared by login-type results: the common ok and error fields plus a token, its
 * expiry and an optional Student.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

/**
 * 表示api请求结果中包含用户登录后才有的相关数据，例如auth_token和Student的结构
 */
public class LoginedReqResult extends BaseApiReqResult {

	public long expires_at;

	public String auth_token;

	public Student student;

	public LoginedReqResult() {
	}

	public LoginedReqResult(JSONObject json) {
		super(json);

		// A missing expires_at reads as 0 and a missing auth_token as null; student is built only
		// when that key exists, otherwise it stays null.
		this.expires_at = json.getLongValue("expires_at");
		this.auth_token = json.getString("auth_token");

		if (json.containsKey("student"))
			this.student = new Student(json.getJSONObject("student"));
	}

	@Override
	public String toString() {
		return "LoginedReqResult [student=" + student + ", expires_at="
				+ expires_at + ", auth_token=" + auth_token + ", ok=" + ok
				+ ", error=" + error + "]";
	}

}
