// Stand-in for Baidu Frontia's share content.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {
    String title, content, linkUrl;
    Uri imageUri;
    /**
     * Unread here; Frontia uses them to shape WeChat and QQ messages.
     */
    int wxMediaObjectType, qqRequestType, qqFlagType;

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public void setImageUri(Uri imageUri) { this.imageUri = imageUri; }
    public void setWXMediaObjectType(int type) { wxMediaObjectType = type; }
    public void setQQRequestType(int type) { qqRequestType = type; }
    public void setQQFlagType(int flag) { qqFlagType = flag; }
}
