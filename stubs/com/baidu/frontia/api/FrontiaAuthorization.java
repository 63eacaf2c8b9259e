// Stand-in for Baidu Frontia's authorization: the share platforms' names.
package com.baidu.frontia.api;

public class FrontiaAuthorization {
    public enum MediaType {
        SINAWEIBO, QZONE, QQFRIEND, WEIXIN
    }
}
