/*
 * Album as handed to callers: the server record without its zip url, with names and descriptions
 * keyed by language tag and the album's emoticons.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import java.util.List;
import java.util.Map;

/**
 * 表情相册
 */
public class Album {
    public String albumId;
    public int albumVersion;
    public long albumCreateTime;
    public long albumUpdateTime;
    public int albumType;
    public Map<String, String> albumNames;
    public Map<String, String> albumDescs;
    public String albumCoverId;
    public Map<String, String> albumExt;
    public int albumOrder;
    public List<Emoticon> albumEmoticons;
}
