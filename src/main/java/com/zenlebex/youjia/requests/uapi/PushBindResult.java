/*
 * Push-bind reply: the common result fields plus an optional list of tag strings.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zenlebex.timetable.util.Fn;

import java.util.List;

public class PushBindResult extends BaseApiReqResult {
    private List<String> tags;

    public PushBindResult(JSONObject json) {
        super(json);


        JSONArray tagsArr = json.getJSONArray("tags");
        // tags stays null when the key is missing or the array is empty, so getTags can return
        // null; each element is stored through its toString.
        if(tagsArr != null && !tagsArr.isEmpty()){
            this.tags = Lists.newArrayList();
            for (Object s:tagsArr){
                tags.add(s.toString());
            }
        }

    }

    public List<String> getTags() {
        return tags;
    }

    public boolean hasTags() {
        return Fn.bool(tags);
    }
}
