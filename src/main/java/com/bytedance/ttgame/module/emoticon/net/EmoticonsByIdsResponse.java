/*
 * Envelope of the by-id reply: code, message and the emoticon list.
 */
package com.bytedance.ttgame.module.emoticon.net;

import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;

/**
 * 按 id 获取表情接口的应答
 */
public class EmoticonsByIdsResponse {
    public int code;
    public String message;
    public EmoticonsList data;
}
