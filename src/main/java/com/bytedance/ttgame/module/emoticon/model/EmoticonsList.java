/*
 * Wrapper for the emoticon_list array inside the by-id reply's data.
 */
package com.bytedance.ttgame.module.emoticon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 表情列表
 */
public class EmoticonsList {
    @SerializedName("emoticon_list")
    public List<EmoticonInfo> emoticonList;
}
