// Stand-in for Baidu Frontia's share panel: show() hands the content to the system share chooser.
package com.baidu.frontia.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {
    public enum FrontiaTheme { LIGHT }

    private Context context;
    private final Map<String, String> clientIds = new HashMap<String, String>();
    private final Map<String, String> clientNames = new HashMap<String, String>();
    private View parentView;

    public void setContext(Context context) { this.context = context; }
    public void setClientId(String media, String id) { clientIds.put(media, id); }
    public void setClientName(String media, String name) { clientNames.put(media, name); }
    public void setParentView(View view) { parentView = view; }

    /** Succeeds once the chooser is opened; fails when the context, text or image is missing. */
    public void show(View anchor, FrontiaSocialShareContent c, FrontiaTheme theme, FrontiaSocialShareListener listener) {
        // The anchor, theme, parentView and client ids and names are ignored here, whereas Frontia
        // uses them for its own share panel and for each platform's app registration.
        if (context == null || c == null || c.imageUri == null || TextUtils.isEmpty(c.content)) {
            listener.onFailure(-1, context == null ? "no context" : "no content or image");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_SUBJECT, c.title)
                .putExtra(Intent.EXTRA_TEXT, c.linkUrl == null ? c.content : c.content + " " + c.linkUrl)
                .putExtra(Intent.EXTRA_STREAM, c.imageUri);
        Intent chooser = Intent.createChooser(send, c.title);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            listener.onFailure(-2, e.getMessage());
            return;
        }
        listener.onSuccess();
    }
}
