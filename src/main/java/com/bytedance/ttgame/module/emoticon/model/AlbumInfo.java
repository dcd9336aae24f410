/*
 * Gson form of an album, both as the server sends it and as the local cache keeps it;
 * SerializedName maps the snake_case keys.
 */
package com.bytedance.ttgame.module.emoticon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 服务端与本地缓存中的相册
 */
public class AlbumInfo {
    @SerializedName("album_id")
    public String albumId;
    /**
     * On a diff load a higher version makes the album download again; an unchanged version keeps
     * the old files even if the zip changed.
     */
    @SerializedName("album_version")
    public int albumVersion;
    @SerializedName("album_create_time")
    public long albumCreateTime;
    @SerializedName("album_update_time")
    public long albumUpdateTime;
    @SerializedName("album_type")
    public int albumType;
    @SerializedName("album_names")
    public Map<String, String> albumNames;
    @SerializedName("album_descs")
    public Map<String, String> albumDescs;
    @SerializedName("album_cover_id")
    public String albumCoverId;
    @SerializedName("album_ext")
    public Map<String, String> albumExt;
    /**
     * Albums are sorted by this ascending, so Integer.MIN_VALUE comes first and Integer.MAX_VALUE
     * last.
     */
    @SerializedName("album_order")
    public int albumOrder;
    @SerializedName("album_emoticons")
    public List<EmoticonInfo> albumEmoticons;
    /**
     * 相册压缩包地址
     */
    @SerializedName("album_url")
    public String albumUrl;
}
