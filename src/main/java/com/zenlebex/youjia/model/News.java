package com.zenlebex.youjia.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.ModelAware;
import com.zenlebex.timetable.util.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻: one row of the news table. Parcelable only (not Serializable), so putExtra is not ambiguous.
 */
public class News implements ModelAware, Parcelable, Comparable<News> {

    public static final Uri CONTENT_URI = Uri.parse("content://com.zenlebex.youjia.news.provider/news");

    /** News(Cursor) reads the columns in this order. */
    public static final String[] QUERY_COLUMNS = {_ID, "id", "top", "title", "summary", "content", "created",
            "creator", "creatorId", "state", "sourceUrl", "views", "newsPics", "extras"};

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    /** the db _id */
    public int rowId;
    /** the server's id */
    public String id;
    public boolean top;
    public String title, summary, content;
    /** epoch seconds */
    public long created;
    public String creator, creatorId;
    public int state;
    public String sourceUrl;
    public int views;
    public List<NewsPic> newsPics = new ArrayList<>();
    public String extras;

    public News() {
    }

    public News(JSONObject j) {
        id = j.getString("id");
        top = j.getBooleanValue("top");
        title = j.getString("title");
        summary = j.getString("summary");
        content = j.getString("content");
        created = j.getLongValue("created");
        creator = j.getString("creator");
        creatorId = j.getString("creatorId");
        state = j.getIntValue("state");
        sourceUrl = j.getString("sourceUrl");
        views = j.getIntValue("views");
        newsPics = new ArrayList<>(NewsPic.parseJSONArray(j.getJSONArray("newsPics")));
        extras = j.getString("extras");
    }

    public News(Cursor c) {
        rowId = c.getInt(0);
        id = c.getString(1);
        top = c.getInt(2) == 1;
        title = c.getString(3);
        summary = c.getString(4);
        content = c.getString(5);
        created = c.getLong(6);
        creator = c.getString(7);
        creatorId = c.getString(8);
        state = c.getInt(9);
        sourceUrl = c.getString(10);
        views = c.getInt(11);
        String pics = c.getString(12);
        newsPics = new ArrayList<>(NewsPic.parseJSONArray(Str.isEmpty(pics) ? null : JSON.parseArray(pics)));
        extras = c.getString(13);
    }

    private News(Parcel in) {
        rowId = in.readInt();
        id = in.readString();
        top = in.readInt() == 1;
        title = in.readString();
        summary = in.readString();
        content = in.readString();
        created = in.readLong();
        creator = in.readString();
        creatorId = in.readString();
        state = in.readInt();
        sourceUrl = in.readString();
        views = in.readInt();
        newsPics = in.createTypedArrayList(NewsPic.CREATOR);
        extras = in.readString();
    }

    /** An empty list when the text is not a JSON array of news. */
    public static List<News> newsListOf(String text) {
        try {
            return newsListOf(JSON.parseArray(text));
        } catch (JSONException | ClassCastException e) {
            return new ArrayList<>();
        }
    }

    public static List<News> newsListOf(JSONArray array) {
        List<News> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(new News(array.getJSONObject(i)));
            }
        }
        return list;
    }

    public boolean hasPic() {
        return newsPics != null && !newsPics.isEmpty();
    }

    public NewsPic previewPic() {
        return hasPic() ? newsPics.get(0) : null;
    }

    /** Without _id: a row with the same id replaces the old one. */
    @Override
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("top", top ? 1 : 0);
        v.put("title", title);
        v.put("summary", summary);
        v.put("content", content);
        v.put("created", created);
        v.put("creator", creator);
        v.put("creatorId", creatorId);
        v.put("state", state);
        v.put("sourceUrl", sourceUrl);
        v.put("views", views);
        JSONArray pics = new JSONArray();
        if (newsPics != null) {
            for (NewsPic pic : newsPics) {
                if (pic != null) pics.add(pic.toJson());
            }
        }
        v.put("newsPics", pics.toJSONString());
        v.put("extras", extras);
        return v;
    }

    /** newest first */
    @Override
    public int compareTo(News another) {
        return created < another.created ? 1 : created > another.created ? -1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof News && id != null && id.equals(((News) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(id);
        dest.writeInt(top ? 1 : 0);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeLong(created);
        dest.writeString(creator);
        dest.writeString(creatorId);
        dest.writeInt(state);
        dest.writeString(sourceUrl);
        dest.writeInt(views);
        dest.writeTypedList(newsPics);
        dest.writeString(extras);
    }

    @Override
    public String toString() {
        return "News [id=" + id + ", title=" + title + ", created=" + created + ", pics=" + newsPics + "]";
    }
}
