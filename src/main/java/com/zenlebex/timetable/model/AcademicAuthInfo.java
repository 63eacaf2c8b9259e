package com.zenlebex.timetable.model;

import java.io.Serializable;

/**
 * Credentials and session data for one request to the academic system. All fields are final, so a
 * changed value needs a new instance.
 */
public class AcademicAuthInfo implements Serializable {
	public final Targets target;
	public final String userid;
	public final String password;
	public final String vcode;
	/**
	 * eas session id
	 */
	public final String sessionId;
	/**
	 * eas id
	 */
	public final String easId;

	/**
	 * @param target type of the request, {@link Targets}
	 * @param userid eas userid
	 * @param password eas password
	 * @param vcode verification code
	 * @param sessionId eas session id
	 * @param easId eas id
	 */
	public AcademicAuthInfo(Targets target, String userid, String password, String vcode, String sessionId, String easId) {
		this.target = target;
		this.userid = userid;
		this.password = password;
		this.vcode = vcode;
		this.sessionId = sessionId;
		this.easId = easId;
	}

	public String getEasId() {
		return easId;
	}

	public String getPassword() {
		return password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Targets getTarget() {
		return target;
	}

	public String getUserid() {
		return userid;
	}

	public String getVcode() {
		return vcode;
	}

	@Override
	public String toString() {
		// Prints every field exactly as stored, the password included.
		return "AcademicAuthInfo{" +
				"target=" + target +
				", userid='" + userid + '\'' +
				", password='" + password + '\'' +
				", vcode='" + vcode + '\'' +
				", sessionId='" + sessionId + '\'' +
				", easId='" + easId + '\'' +
				'}';
	}
}
