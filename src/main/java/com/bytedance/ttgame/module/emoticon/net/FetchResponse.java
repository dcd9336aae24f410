/*
 * Envelope of the album list reply, with AlbumsConfig as data.
 */
package com.bytedance.ttgame.module.emoticon.net;

import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;

/**
 * 相册列表接口的应答
 */
public class FetchResponse {
    public int code;
    public String message;
    public AlbumsConfig data;
}
