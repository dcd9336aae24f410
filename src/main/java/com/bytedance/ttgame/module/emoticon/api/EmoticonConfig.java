/*
 * Server and role ids; a different role gives a different base path.
 */
package com.bytedance.ttgame.module.emoticon.api;

/**
 * 表情服务配置
 */
public class EmoticonConfig {
    public String serverId;
    public String roleId;
}
