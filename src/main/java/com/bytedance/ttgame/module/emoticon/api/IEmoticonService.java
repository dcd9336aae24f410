/*
 * Public face of the emoticon module. config picks server and role and must precede the other
 * calls. loadAlbumList and downloadEmoticonList answer through a ResultListener. getEmoticon and
 * constructEmoticonWithContent return at once. The name and description getters pick the text
 * matching the current language.
 */
package com.bytedance.ttgame.module.emoticon.api;

import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import java.util.List;
import java.util.Map;

/**
 * 表情包服务
 */
public interface IEmoticonService {

    void config(EmoticonConfig albumsConfig);

    EmoticonConfig getConfig();

    String getBasePath();

    Emoticon getEmoticon(String albumId, String emoticonId);

    void loadAlbumList(ResultListener<List<Album>> listener);

    Emoticon constructEmoticonWithContent(Map emoticonJsonMap);

    Emoticon constructEmoticonWithContent(String emoticonJsonStr);

    void downloadEmoticonList(List<String> emoticonIdList, ResultListener<List<Emoticon>> listener);

    String getAlbumCurrentName(Album album);

    String getAlbumCurrentDesc(Album album);

    String getEmoticonCurrentName(Emoticon emoticon);

    String getEmoticonCurrentDesc(Emoticon emoticon);
}
