/*
 * Callback that receives one Result when an asynchronous job ends.
 */
package com.bytedance.ttgame.module.emoticon.api.listener;

import com.bytedance.ttgame.module.emoticon.api.Result;

/**
 * 结果回调
 */
public interface ResultListener<T> {
    void onResult(Result<T> result);
}
