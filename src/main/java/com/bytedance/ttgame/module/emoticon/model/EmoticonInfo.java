/*
 * Gson form of an emoticon, from the album list, the by-id reply or message content;
 * SerializedName gives the snake_case keys.
 */
package com.bytedance.ttgame.module.emoticon.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 服务端与本地缓存中的表情
 */
public class EmoticonInfo {
    @SerializedName("emoticon_id")
    public String emoticonId;
    /**
     * With emoticonId, this forms the key getEmoticon(albumId, emoticonId) looks up, and it names
     * the folder the file is written under.
     */
    @SerializedName("emoticon_album_id")
    public String albumId;
    @SerializedName("emoticon_order")
    public int emoticonOrder;
    @SerializedName("emoticon_type")
    public int emoticonType;
    @SerializedName("emoticon_format")
    public String emoticonFormat;
    @SerializedName("emoticon_width")
    public double emoticonWidth;
    @SerializedName("emoticon_height")
    public double emoticonHeight;
    @SerializedName("emoticon_key")
    public String emoticonKey;
    @SerializedName("emoticon_ext")
    public Map<String, String> emoticonExt;
    @SerializedName("emoticon_names")
    public Map<String, String> emoticonNames;
    @SerializedName("emoticon_descs")
    public Map<String, String> emoticonDescs;
    /**
     * 表情文件地址
     */
    @SerializedName("emoticon_url")
    public String emoticonUrl;
}
