// Stand-in for Sina Weibo SDK's access token holder.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token = "", refreshToken = "", uid = "";
    private long expiresTime;

    public String getToken() { return token; }
    public String getRefreshToken() { return refreshToken; }
    public String getUid() { return uid; }
    public long getExpiresTime() { return expiresTime; }
    public void setToken(String token) { this.token = token; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public void setUid(String uid) { this.uid = uid; }
    public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
}
