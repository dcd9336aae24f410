/*
 * Forwards the public emoticon calls to one EmoticonManager built by config, and picks localized
 * album and emoticon texts without needing that manager. config must run first. Until then, every
 * manager-backed call returns null or does nothing, and with EmoticonUtil.DEBUG on it throws
 * IllegalStateException instead. config also sets that debug flag, so whether these calls throw
 * depends on the last config call. The four text getters share one lookup order: the current
 * language, then zh-Hans for zh, then the default entry.
 */
package com.bytedance.ttgame.module.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import game.base.LocaleUtil;
import optional.emoticon.EmoticonManager;
import optional.emoticon.EmoticonUtil;

import java.util.List;
import java.util.Map;

/**
 * 表情包服务接口
 */
public class EmoticonService implements IEmoticonService {
    private static final String TAG = "EmoticonService";

    /**
     * Null until config runs. Each config call replaces it with a fresh manager, which drops the
     * previous manager's in-memory album and emoticon maps.
     */
    EmoticonManager mManager;

    /**
     * 初始化配置
     */
    @Override
    public void config(@NonNull EmoticonConfig albumsConfig) {
        //新建管理类
        mManager = new EmoticonManager(albumsConfig);
        // 调试开关
        EmoticonUtil.DEBUG = isDebug(SdkCoreData.appContext);
    }


    /**
     * Debug mode needs both the debug service class on the classpath and the debug_flag_open
     * preference set. A missing class throws ClassNotFoundException, which is caught, so the
     * result stays false.
     */
    private boolean isDebug(Context context) {
        boolean isDebug = false;
        try {
            Class.forName("com.bytedance.ttgame.module.debug.api.IDebugService");
            SharedPreferences sp = context.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE);
            isDebug = sp.getBoolean("debug_flag_open", false);
        } catch (Exception e) {
            // ignore
        }
        return isDebug;
    }

    /**
     * 获取表情服务基本信息
     */
    @Override
    public EmoticonConfig getConfig() {
        // Unlike the other manager-backed getters, this one never throws before config, even in
        // debug mode.
        if (mManager == null) {
            return null;
        }
        return mManager.getConfig();
    }

    private void checkIllegalState() {
        // Outside debug mode a missing manager is tolerated, and callers fall through to their
        // null or no-op branch.
        if (mManager == null && EmoticonUtil.DEBUG) {
            throw new IllegalStateException("should call config method first.");
        }
    }

    /**
     * 获取本地相册文件所在本地路径，文件的命名规则为{basepath}/{album id}/本地资源.
     *
     * @return 本地表情所在根目录
     */
    @Override
    public String getBasePath() {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.getBasePath();
    }

    /**
     * 根据表情id查询表情
     * @param albumId 相册id
     * @param emoticonId 表情id
     * @return 表情对象
     */
    @Override
    public Emoticon getEmoticon(String albumId, String emoticonId) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.findEmoticon(albumId, emoticonId);
    }

    /**
     * 加载相册列表
     *
     * @param listener 结果回调
     */
    @Override
    public void loadAlbumList(@NonNull ResultListener<List<Album>> listener) {
        // Without a manager the listener is never called, so a caller waiting on it gets no
        // result.
        checkIllegalState();
        if (mManager == null) {
            return;
        }
        mManager.loadAlbums(listener);
    }

    /**
     * 根据map构建表情对象
     */
    @Override
    public Emoticon constructEmoticonWithContent(Map emoticonJsonMap) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.buildEmoticon(emoticonJsonMap);
    }

    /**
     * 根据json字符串构建表情对象
     */
    @Override
    public Emoticon constructEmoticonWithContent(String emoticonJsonStr) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        // The string is parsed into an untyped Map so that it goes through the same buildEmoticon
        // path as the Map overload.
        Map map = EmoticonUtil.fromJson(emoticonJsonStr, Map.class);
        return mManager.buildEmoticon(map);
    }

    /**
     * 根据表情id列表从服务端下载表情对象
     */
    @Override
    public void downloadEmoticonList(List<String> emoticonIdList, ResultListener<List<Emoticon>> listener) {
        // As with loadAlbumList, an unconfigured service leaves the listener uncalled.
        checkIllegalState();
        if (mManager == null) {
            return;
        }
        mManager.loadEmoticons(emoticonIdList, listener);
    }

    /**
     * 获取相册多语言名称
     */
    @Override
    public String getAlbumCurrentName(Album album) {
        if (album == null) return null;
        if (album.albumNames != null) {
            // Lookup order is the exact language tag, then zh-Hans when the language is zh, then
            // the default key. For example, language zh with keys {zh-Hans, default} returns the
            // zh-Hans text. Language fr with the same keys returns the default text, or null if
            // default is also missing.
            String language = LocaleUtil.getLanguage();
            if (album.albumNames.containsKey(language))
                return album.albumNames.get(language);
            else if ("zh".equals(language) && album.albumNames.containsKey("zh-Hans"))
                return album.albumNames.get("zh-Hans");
            else
                return album.albumNames.get("default");
        }
        return null;
    }

    /**
     * 获取相册多语言描述
     */
    @Override
    public String getAlbumCurrentDesc(Album album) {
        if (album == null) return null;
        if (album.albumDescs != null) {
            // Same fallback as getAlbumCurrentName, applied to the description map.
            String language = LocaleUtil.getLanguage();
            if (album.albumDescs.containsKey(language))
                return album.albumDescs.get(language);
            else if ("zh".equals(language) && album.albumDescs.containsKey("zh-Hans"))
                return album.albumDescs.get("zh-Hans");
            else
                return album.albumDescs.get("default");
        }
        return null;
    }

    /**
     * 获取表情多语言名称
     */
    @Override
    public String getEmoticonCurrentName(Emoticon emoticon) {
        if (emoticon == null) return null;
        if (emoticon.emoticonNames != null) {
            // Same fallback order, applied to the emoticon's name map.
            String language = LocaleUtil.getLanguage();
            if (emoticon.emoticonNames.containsKey(language))
                return emoticon.emoticonNames.get(language);
            else if ("zh".equals(language) && emoticon.emoticonNames.containsKey("zh-Hans"))
                return emoticon.emoticonNames.get("zh-Hans");
            else
                return emoticon.emoticonNames.get("default");
        }
        return null;
    }

    /**
     * 获取表情多语言描述
     */
    @Override
    public String getEmoticonCurrentDesc(Emoticon emoticon) {
        if (emoticon == null) return null;
        if (emoticon.emoticonDescs != null) {
            // Same fallback order, applied to the emoticon's description map.
            String language = LocaleUtil.getLanguage();
            if (emoticon.emoticonDescs.containsKey(language))
                return emoticon.emoticonDescs.get(language);
            else if ("zh".equals(language) && emoticon.emoticonDescs.containsKey("zh-Hans"))
                return emoticon.emoticonDescs.get("zh-Hans");
            else
                return emoticon.emoticonDescs.get("default");
        }
        return null;
    }
}
