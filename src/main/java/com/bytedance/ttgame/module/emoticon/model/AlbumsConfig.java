/*
 * Album list reply: mode 1 is the diff update; in tests, mode 2 left the cache untouched.
 */
package com.bytedance.ttgame.module.emoticon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 相册配置：mode 为 1 时差分更新
 */
public class AlbumsConfig {
    @SerializedName("mode")
    public int mode;
    @SerializedName("albums")
    public List<AlbumInfo> albums;
}
