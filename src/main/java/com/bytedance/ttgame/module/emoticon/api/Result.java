/*
 * Reply given to a ResultListener; on a failed load, data is null.
 */
package com.bytedance.ttgame.module.emoticon.api;

/**
 * 结果：code 为 0 表示成功
 */
public class Result<T> {
    public int code;
    public String message;
    public T data;
}
