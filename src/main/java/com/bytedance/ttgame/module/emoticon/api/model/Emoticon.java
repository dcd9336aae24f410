/*
 * Emoticon as handed to callers: the server record without its url, plus localPath, which is
 * basePath + albumId + separator + emoticonId once the file is written.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import java.util.Map;

/**
 * 表情
 */
public class Emoticon {
    public String emoticonId;
    public String albumId;
    public int emoticonOrder;
    public int emoticonType;
    public String emoticonFormat;
    public double emoticonWidth;
    public double emoticonHeight;
    public String emoticonKey;
    public Map<String, String> emoticonExt;
    public Map<String, String> emoticonNames;
    public Map<String, String> emoticonDescs;
    /**
     * 本地文件路径
     */
    public String localPath;
}
