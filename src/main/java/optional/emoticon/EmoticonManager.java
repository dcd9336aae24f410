/*
 * Keeps the emoticon albums and emoticons for one player identity. It syncs the album list with
 * the server, keeps album files and a config file under a per-identity directory, and caches
 * parsed albums and emoticons in memory. loadAlbums runs a task that fetches the remote album
 * config, reads the local config file and merges the two through mergeAlbums, which downloads,
 * unzips and deletes album folders. The task then rewrites the config and rebuilds albumsById.
 * findEmoticon and buildEmoticon read those maps, so they see an album's emoticons only after a
 * load has finished.
 */
package optional.emoticon;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 表情服务管理器
 */
public class EmoticonManager {
    /**
     * 本地表情资源根目录
     */
    private String resourceBasePath;
    private EmoticonConfig config;
    private String appId;
    private String uniqueId;
    private String serverId;
    private String roleId;
    /**
     * Wrapped with Collections.synchronizedMap so that single get, put and clear calls are atomic.
     * albumsById is keyed by album id, and emoticonsById by emoticon id alone.
     */
    private Map<String, Album> albumsById = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Emoticon> emoticonsById = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set while an album load is in flight, so further loadAlbums calls only queue their listener.
     * The result callback clears it before notifying listeners.
     */
    private boolean loading = false;
    /**
     * Callers that arrive while a load is running are collected here. All of them get the one
     * result, and each is removed as it is handed it.
     */
    private Set<ResultListener<List<Album>>> listeners = new CopyOnWriteArraySet<>();

    public EmoticonManager(EmoticonConfig config) {
        EmoticonLogger.logDebug("EmoticonManager constructor");
        this.config = config;
        // The identity comes from SDK core data (app id), GameSdkConfig (unique id) and the passed
        // config (server and role ids). It fixes the storage directory for this manager's
        // lifetime.
        this.initIdentity(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getConfig().appId, GameSdkConfig.getUniqueId(), config.serverId, config.roleId);
    }

    private void initIdentity(Context context, String appId, String uniqueId, String serverId, String roleId) {
        this.appId = appId;
        this.uniqueId = uniqueId;
        this.serverId = serverId;
        this.roleId = roleId;
        updateResourceBasePath(context, uniqueId, serverId, roleId);
    }


    public EmoticonConfig getConfig() {
        return config;
    }

    /**
     * Compares canonical paths, so '..' segments and symlinks are resolved before the check. The
     * separator appended to base means neither the base itself nor sibling names pass. With base
     * /x/emo, /x/emo/a passes, while /x/emo2 and /x/emo/../b do not. An IOException from
     * canonicalization counts as outside.
     */
    private boolean isInsideBasePath(String path) {
        try {
            String base = new File(resourceBasePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            EmoticonLogger.logError(String.valueOf(e));
            return false;
        }
    }

    private void updateResourceBasePath(Context context, String uniqueId, String serverId, String roleId) {
        // The directory holds the album config file named config and one folder per album id.
        // During updates it also holds temporary <albumId>.zip files and <albumId>_tmp folders.
        // The trailing separator lets callers append names directly.
        String path = context.getExternalFilesDir("emoticons").getPath();
        // Each segment is hashed, so ids containing slashes cannot shape the directory tree.
        resourceBasePath = path + File.separator + EmoticonUtil.md5(uniqueId) + File.separator + EmoticonUtil.md5(serverId) + File.separator + EmoticonUtil.md5(roleId) + File.separator;
        EmoticonLogger.logDebug("updateResourceBasePath mResourceBasePath:" + resourceBasePath);
    }

    /**
     * 加载相册列表
     */
    public void loadAlbums(@NonNull ResultListener<List<Album>> listener) {
        // The listener is queued before the loading check, so a caller arriving mid-load is served
        // by the running load's result instead of starting another load.
        listeners.add(listener);
        if (loading) return;
        loading = true;

        AsyncTask.execute(new TaskSupplier<Result<List<Album>>>() {
            @Override
            public Result<List<Album>> produce() {
                //get albums from server
                Result<AlbumsConfig> remoteResult = EmoticonNetClient.getInstance()
                        .fetchAlbumsConfig(appId, uniqueId, serverId, roleId);
                AlbumsConfig remoteAlbumsConfig = remoteResult.data;
                //get albums from local
                List<AlbumInfo> localAlbumList = null;
                AlbumsConfig localAlbumsConfig = null;
                // The cached config is the merged config written by an earlier load. Empty or
                // unparsable text leaves localAlbumList null.
                String textCache = EmoticonUtil.readFile(resourceBasePath + "config");
                if (!TextUtils.isEmpty(textCache)) {
                    try {
                        localAlbumsConfig = EmoticonUtil.fromJson(textCache, AlbumsConfig.class);
                        if (localAlbumsConfig != null)
                            localAlbumList = localAlbumsConfig.albums;
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmoticonLogger.logError(String.valueOf(e));
                    }
                }
                // An error is returned only when there is no usable cache and the server call
                // failed. With a cache, the cached albums are returned despite the server failure,
                // and the server's code and message are not passed on.
                if (localAlbumList == null && remoteResult.code != 0) {
                    Result<List<Album>> result = new Result<>();
                    result.code = remoteResult.code;
                    result.message = remoteResult.message;
                    return result;
                }

                List<AlbumInfo> albumList = null;
                if (remoteAlbumsConfig != null) {
                    // mergeAlbums returns null unless mode is 1. In any other mode, the remote
                    // album list is not used, and the cached list is what gets shown.
                    albumList = mergeAlbums(remoteAlbumsConfig.mode, localAlbumList, remoteAlbumsConfig.albums);
                    if (albumList != null) {
                        localAlbumList = albumList;
                        // The merged list replaces the remote one inside the remote config object,
                        // so the file written next keeps the server's other config fields together
                        // with the merged albums.
                        remoteAlbumsConfig.albums = localAlbumList;
                        EmoticonUtil.writeFile(resourceBasePath + "config",
                                EmoticonUtil.toJson(remoteAlbumsConfig));
                    }
                }
                if (albumList != null) {
                    localAlbumList = albumList;
                }
                // Both maps are cleared before the rebuild, so every finished album load drops
                // emoticons memoized by findEmoticon or added by loadEmoticons.
                clearCache();
                Result<List<Album>> result = new Result<>();
                List<Album> albums = new ArrayList<>();
                if (localAlbumList != null) {
                    for (AlbumInfo json : localAlbumList) {
                        Album album = EmoticonUtil.toAlbum(EmoticonManager.this, json);
                        albums.add(album);
                        albumsById.put(album.albumId, album);
                    }
                }
                result.data = albums;
                return result;
            }
        }, new ResultCallback<Result<List<Album>>>() {
            @Override
            public void onResult(Result<List<Album>> result) {
                // Each waiting listener is removed just before it gets this result, so a listener
                // that loads again from its callback waits for the new load.
                loading = false;
                // The copy-on-write set iterates over a snapshot, which is why removing entries
                // inside this loop cannot throw ConcurrentModificationException.
                for (ResultListener<List<Album>> listener : listeners) {
                    listeners.remove(listener);
                    if (listener != null)
                        listener.onResult(result);
                }
            }
        });
    }

    /**
     * 合并相册
     *
     * @param mode        1为差分更新，其他值不合并，返回null
     * @param localAlbums 本地缓存的表情相册列表
     * @param remoteAlbums     服务端的表情相册列表
     */
    private List<AlbumInfo> mergeAlbums(int mode, List<AlbumInfo> localAlbums, List<AlbumInfo> remoteAlbums) {
        //差分更新
        if (mode == 1) {
            //构建本地查询表
            Map<String, AlbumInfo> localsMap = new HashMap<>();
            if (localAlbums != null) {
                //缓存在本地表情包重新构建一个查询表
                for (AlbumInfo json : localAlbums) {
                    localsMap.put(json.albumId, json);
                }
            }
            //构建云端查询表
            Map<String, AlbumInfo> cloudsMap = new HashMap<>();
            if (remoteAlbums != null) {
                //重新构建一个查询表
                for (AlbumInfo json : remoteAlbums) {
                    cloudsMap.put(json.albumId, json);
                }
            }

            // Worked example: local {A v1, B v2} and remote {A v2, C v1} give deleteSet {B} and
            // changeSet {A, C}. Duplicate ids inside one list collapse to the last entry in these
            // maps.
            Set<String> deleteSet = new HashSet<>();
            Set<String> changeSet = new HashSet<>();
            //需要被删除的表情包id
            for (AlbumInfo json : localsMap.values()) {
                if (!cloudsMap.containsKey(json.albumId)) {
                    deleteSet.add(json.albumId);
                }
            }
            //需要下载的表情包id
            for (AlbumInfo json : cloudsMap.values()) {
                //云端有，本地没有，需要下载
                if (!localsMap.containsKey(json.albumId)) {
                    changeSet.add(json.albumId);
                }
                //  更新版本
                else {
                    AlbumInfo local = localsMap.get(json.albumId);
                    // Only a strictly higher remote albumVersion triggers a download. An equal or
                    // lower remote version is not downloaded, and the remote entry is still used
                    // in the result.
                    if (local == null || local.albumVersion < json.albumVersion) {
                        changeSet.add(json.albumId);
                    }
                }
            }
            //删除磁盘缓存
            for (String albumId : deleteSet) {
                // Deletion is skipped for any id whose folder would resolve outside the base
                // directory, such as one containing '..'.
                if (!isInsideBasePath(resourceBasePath + albumId)) {
                    EmoticonLogger.logError("invalid album path, albumId: " + albumId);
                    continue;
                }
                EmoticonUtil.deleteRecursively(new File(resourceBasePath + albumId));
            }
            //下载新的资源，并且合并配置
            List<AlbumInfo> commonList = new ArrayList<>();
            if (remoteAlbums != null) {

                //下载层
                for (AlbumInfo json : remoteAlbums) {
                    if (changeSet.contains(json.albumId)) {
                        boolean successful = false;
                        //下载文件
                        // 存放地址
                        String cachePath = resourceBasePath + json.albumId + ".zip";
                        // The album is unzipped into a temporary folder first, so the existing
                        // album folder is only touched after unzip has succeeded.
                        String targetPath = resourceBasePath + json.albumId + "_tmp/";
                        boolean validPath = isInsideBasePath(resourceBasePath + json.albumId)
                                && isInsideBasePath(cachePath)
                                && isInsideBasePath(targetPath);
                        // An invalid path is logged here and then treated as a failed download
                        // below, so the album falls back to its cached entry if there is one.
                        if (!validPath) {
                            EmoticonLogger.logError("invalid album path, albumId: " + json.albumId);
                        }
                        //下载
                        boolean downLoadSuccess = validPath && EmoticonNetClient.getInstance().downloadFile(json.albumUrl, cachePath);
                        if (downLoadSuccess) {
                            successful = EmoticonUtil.unzip(cachePath, targetPath);
                            EmoticonLogger.logInfo("unZip file :" + cachePath + ", to:" + targetPath + ", result:" + successful);
                            if (successful) {
                                String realPath = resourceBasePath + json.albumId + "/";
                                File realFile = new File(realPath);
                                if (realFile.exists()) {
                                    // The old album folder is deleted so that renameTo can move
                                    // the new folder into its place.
                                    EmoticonUtil.deleteRecursively(realFile);
                                }
                                boolean rename = new File(targetPath).renameTo(realFile);
                                if (!rename) {
                                    successful = false;
                                    EmoticonLogger.logError("process rename failed, tmpPath: " + targetPath);
                                }
                            }

                        }

                        //下载失败，使用本地的文件
                        if (successful) {
                            // A failed update keeps the cached AlbumInfo when one exists, so its
                            // version stays old and the next load tries again. A new album that
                            // fails is left out of the result.
                            commonList.add(json);
                        } else if (localsMap.containsKey(json.albumId)) {
                            commonList.add(localsMap.get(json.albumId));
                        }
                    }
                    //无需更新
                    else {
                        // Unchanged albums take the remote entry, picking up edited metadata while
                        // reusing the files already on disk.
                        commonList.add(json);
                    }
                }
            }
            //排序
            Collections.sort(commonList, new Comparator<AlbumInfo>() {
                @Override
                public int compare(AlbumInfo o1, AlbumInfo o2) {
                    // Sorts by ascending albumOrder. Collections.sort is stable, so albums with
                    // equal orders keep the remote list's order.
                    return Integer.compare(o1.albumOrder, o2.albumOrder);
                }
            });
            // In mode 1 the result can be empty but is never null, which is what makes loadAlbums
            // write the config back.
            return commonList;
        }
        return null;
    }


    /**
     * Builds base/albumId/emoticonId with no extension, the same path that loadEmoticons downloads
     * each emoticon file to.
     */
    public String getResourcePath(String albumId, String emoticonId, String format) {
        return resourceBasePath + albumId + File.separator + emoticonId;
    }

    public void loadEmoticons(List<String> emoticonIdList, ResultListener<List<Emoticon>> listener) {
        // Each call starts its own task. Unlike loadAlbums there is no in-flight check, so
        // concurrent calls for the same ids download the files twice.
        AsyncTask.execute(new TaskSupplier<Result<List<Emoticon>>>() {
            @Override
            public Result<List<Emoticon>> produce() {
                Result<EmoticonsList> result = EmoticonNetClient.getInstance().
                        fetchEmoticonsByIds(appId, uniqueId, serverId, roleId, emoticonIdList);
                EmoticonsList list = result.data;
                Result<List<Emoticon>> emResult = new Result<>();
                // The server's code and message are copied even when some or all of the file
                // downloads below fail. Only items whose file was saved appear in data.
                emResult.code = result.code;
                emResult.message = result.message;
                List<EmoticonInfo> remoteEmoticonList = new ArrayList<>();
                if (list != null && list.emoticonList != null) {
                    remoteEmoticonList.addAll(list.emoticonList);
                }
                List<Emoticon> emoticons = new ArrayList<>();
                for (EmoticonInfo json : remoteEmoticonList) {
                    String cachePath = resourceBasePath + json.albumId + File.separator + json.emoticonId;
                    // Items whose album or emoticon id would place the file outside the base
                    // directory are skipped without a download.
                    if (!isInsideBasePath(cachePath)) {
                        EmoticonLogger.logError("invalid emoticon path, emoticonId: " + json.emoticonId);
                        continue;
                    }
                    boolean successful = EmoticonNetClient.getInstance().downloadFile(json.emoticonUrl, cachePath);
                    if (successful) {
                        Emoticon emoticon = EmoticonUtil.toEmoticon(EmoticonManager.this, json);
                        emoticons.add(emoticon);
                        // Downloaded emoticons are cached by id, so findEmoticon returns them
                        // until the next album load clears the map.
                        emoticonsById.put(emoticon.emoticonId, emoticon);
                    }
                }
                emResult.data = emoticons;
                return emResult;
            }
        }, new ResultCallback<Result<List<Emoticon>>>() {
            @Override
            public void onResult(Result<List<Emoticon>> result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }


    /**
     * 解析单个表情
     */
    public Emoticon buildEmoticon(Map content) {
        if (content == null) return null;
        //表情id
        String id = (String) content.get("emoticon_id");
        //相册id
        String albumId = (String) content.get("emoticon_album_id");
        // An emoticon already known from a loaded album or a download is returned as it is, and
        // the map's other fields are ignored.
        Emoticon emoticon = findEmoticon(albumId, id);
        if (emoticon != null) {
            return emoticon;
        }
        // Numeric fields are read through Number because untyped JSON parsing, such as Gson into a
        // Map, yields Double values. A missing or non-numeric type, width or height throws and is
        // logged. The partly filled emoticon built so far is still returned by the final return.
        try {
            //新建表情
            emoticon = new Emoticon();
            //表情id
            emoticon.emoticonId = id;
            //表情专辑id
            emoticon.albumId = albumId;
            //表情类型
            emoticon.emoticonType = ((Number) content.get("emoticon_type")).intValue();
            //表情资源格式
            emoticon.emoticonFormat = (String) content.get("emoticon_format");
            //表情宽度
            emoticon.emoticonWidth = ((Number) content.get("emoticon_width")).doubleValue();
            //表情高度
            emoticon.emoticonHeight = ((Number) content.get("emoticon_height")).doubleValue();
            //扩展信息
            if (content.containsKey("emoticon_ext")) {
                try {
                    // A malformed emoticon_ext is logged and left unset, without discarding the
                    // rest of the emoticon. The value is stringified first, so it is expected to
                    // hold JSON text for a string-to-string map.
                    emoticon.emoticonExt = EmoticonUtil.fromJson(String.valueOf(content.get("emoticon_ext")),
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(e + "");
                }
            }
            return emoticon;
        } catch (Exception e) {
            e.printStackTrace();
            EmoticonLogger.logError(e + "");
        }
        return emoticon;
    }


    /**
     * 清除缓存数据
     */
    public void clearCache() {
        // Only the in-memory maps are cleared; album folders and the config file on disk stay.
        albumsById.clear();
        emoticonsById.clear();
    }

    /**
     * 获取表情包缓存路径
     *
     * @return basePath 根目录
     */
    public String getBasePath() {
        return resourceBasePath;
    }

    public Emoticon findEmoticon(String albumId, String emoticonId) {
        //空判断
        if (albumId == null || emoticonId == null) return null;
        //在emoticonsById缓存中查找指定表情
        if (emoticonsById.containsKey(emoticonId)) {
            Emoticon emoticon = emoticonsById.get(emoticonId);
            if (emoticon != null)
                return emoticon;
        }
        //匹配相册
        Album album = albumsById.get(albumId);
        //查找指定表情
        if (album != null && album.albumEmoticons != null)
            for (Emoticon target : album.albumEmoticons) {
                if (target != null && TextUtils.equals(target.emoticonId, emoticonId)) {
                    // A match found by scanning the album is memoized, so later lookups skip the
                    // scan.
                    emoticonsById.put(emoticonId, target);
                    return target;
                }
            }
        return null;
    }


}
