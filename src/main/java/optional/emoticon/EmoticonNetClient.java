/*
 * Issues the emoticon service's blocking HTTP calls. It picks a host from the build flavor, region
 * and sandbox flag, posts album and emoticon-by-id requests, and streams files to disk. Each
 * request builds a fresh API object through the module manager's retrofit service and runs it with
 * execute, so each method blocks its caller until the response is read. EmoticonManager calls
 * these methods only from the task bodies it hands to AsyncTask. The fetch methods fold HTTP and
 * parse outcomes into a Result, and downloadFile reports success as a boolean.
 */
package optional.emoticon;

import android.util.Pair;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.module.emoticon.net.EmoticonsByIdsResponse;
import com.bytedance.ttgame.module.emoticon.net.FetchResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;

import game.base.Response;
import game.base.ResponseBody;
import game.base.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情网络接口
 */
public class EmoticonNetClient {

    public static final int BUFFER_SIZE = 8192;
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile EmoticonNetClient mInstance;

    private EmoticonNetClient() {
    }

    public static EmoticonNetClient getInstance() {
        if (mInstance == null) {
            synchronized (EmoticonNetClient.class) {
                if (mInstance == null) {
                    mInstance = new EmoticonNetClient();
                }
            }
        }
        return mInstance;
    }

    public boolean downloadFile(String url, String targetPath) {
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        try {
            Pair<String, String> baseAndPath = UrlUtil.parseUrl(url, query);
            String baseUrl = baseAndPath.first;
            String urlPath = baseAndPath.second;
            // The network service gives the API object for the base URL; a null result is
            // reported as a failed download.
            IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
            EmoticonApi downloadApi = retrofitService.createNewRetrofit(baseUrl).create(EmoticonApi.class);
            if (downloadApi == null) {
                return false;
            }
            //请求网络
            Call<ResponseBody> call = downloadApi.downloadFile(urlPath, query, new ArrayList<>());
            // execute blocks until the response arrives. With @Streaming, the body is then read
            // from the network as it is copied below.
            Response<ResponseBody> response = call.execute();
            ResponseBody body = response.body();
            OutputStream outputStream = null;
            InputStream inputStream = null;
            boolean written = false;
            try {
                // A null body writes nothing and is reported as a failed download.
                if (body != null) {
                    //获取网络流
                    inputStream = body.in();
                    //创建父目录
                    File file = new File(targetPath);
                    // Parent folders, such as an album folder, are created on demand because the
                    // emoticon and zip paths point under directories that may not exist yet.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    //写入表情包
                    outputStream =  new FileOutputStream(file);
                    int bytesRead;
                    // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[BUFFER_SIZE];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    written = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                EmoticonLogger.logError(String.valueOf(e));
            } finally {
                // Each stream is closed in its own try, so a failure closing the output stream
                // still lets the input stream close.
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(String.valueOf(e));
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(String.valueOf(e));
                }
            }
            // True only when the whole body was copied to the file.
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            EmoticonLogger.logError(String.valueOf(e));
        }
        return false;
    }

    /**
     * 域名：美加地区与其他地区使用不同域名，正式环境与测试环境分开
     */
    public static final String SANDBOX_URL = "https://emoticon-cn-sandbox.example";

    public static final String PROD_URL = "https://emoticon-cn.example";

    public static final String VAS_SANDBOX_URL = "https://emoticon-na-sandbox.example";

    public static final String VAS_PROD_URL = "https://emoticon-na.example";

    public static final String SG_SANDBOX_URL = "https://emoticon-intl-sandbox.example";

    public static final String SG_PROD_URL = "https://emoticon-intl.example";

    /**
     * Chooses among the six hosts. The cn flavor uses its own pair. The i18n flavor uses the
     * America pair when I18nUtils reports that region and the other pair otherwise. A missing SDK
     * config counts as production, and a build of neither flavor yields null.
     */
    private static String resolveBaseUrl() {
        SdkConfig config = SdkCoreData.getInstance().getConfig();
        boolean isSandbox = config != null && config.mIsSandBox;
        if (FlavorUtilKt.isCnFlavor()) {
            return isSandbox ? SANDBOX_URL : PROD_URL;
        } else if (FlavorUtilKt.isI18nFlavor()) {
            if (I18nUtils.isAmerica()) {
                return isSandbox ? VAS_SANDBOX_URL : VAS_PROD_URL;
            } else {
                return isSandbox ? SG_SANDBOX_URL : SG_PROD_URL;
            }
        }
        return null;
    }

    /**
     * Posts the open id, server id, role id and app id as the request body map for fetchAlbums.
     */
    public Result<AlbumsConfig> fetchAlbumsConfig(String appId, String openId, String serverId, String roleId) {
        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        EmoticonApi api = retrofitService.createNewRetrofit(resolveBaseUrl()).create(EmoticonApi.class);
        Result<AlbumsConfig> uiResult = new Result<>();
        Call<FetchResponse> call;
        try {
            //表情包相册相关
            Map<String, Object> body = new HashMap<>();
            body.put("sdk_open_id", openId);
            body.put("server_id", serverId);
            body.put("role_id", roleId);
            body.put("aid", appId);
            call = api.fetchAlbums(body);
            Response<FetchResponse> response = call.execute();
            // On HTTP 200 the server's own code, message and data are returned unchanged, so a
            // business error still arrives as a non-zero code, possibly with data set.
            if (response.code() == 200) {
                uiResult.code = 0;
                FetchResponse fetchResponse = response.body();
                uiResult.code = fetchResponse.code;
                uiResult.message = fetchResponse.message;
                uiResult.data = fetchResponse.data;
            } else {
                // 网络异常
                uiResult.code = -9999;
                // Any other status is reported as code -9999 with the HTTP status, plus the error
                // body's toString when present. Exceptions below use the same code with the
                // exception message.
                uiResult.message = "http code=" + response.code();
                if (response.errorBody() != null) {
                    uiResult.message += ", " + response.errorBody().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmoticonLogger.logError(String.valueOf(e));
            uiResult.code = -9999;
            uiResult.message = e.getMessage();
        }
        return uiResult;
    }


    /**
     * Same flow as fetchAlbumsConfig, except that the body also carries the emoticon_ids list and
     * the call goes to the body-based emoticons-by-ids endpoint.
     */
    public Result<EmoticonsList> fetchEmoticonsByIds(String appId, String openId, String serverId, String roleId,
                                                     List<String> emoticonIdList) {
        Result<EmoticonsList> result = new Result<>();

        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        EmoticonApi api = retrofitService.createNewRetrofit(resolveBaseUrl()).create(EmoticonApi.class);
        Call<EmoticonsByIdsResponse> call;
        try {
            //表情相关
            Map<String, Object> body = new HashMap<>();
            body.put("sdk_open_id", openId);
            body.put("server_id", serverId);
            body.put("role_id", roleId);
            // The id list is sent as a single body entry; an empty or null list is passed to the
            // server unchanged.
            body.put("emoticon_ids", emoticonIdList);
            body.put("aid", appId);
            call = api.fetchEmoticonsByIdsBody(body);

            Response<EmoticonsByIdsResponse> response = call.execute();
            if (response.code() == 200) {
                result.code = 0;
                EmoticonsByIdsResponse emoticonsByIdsResponse = response.body();
                result.code = emoticonsByIdsResponse.code;
                result.message = emoticonsByIdsResponse.message;
                result.data = emoticonsByIdsResponse.data;
            } else {
                // 网络异常
                result.code = -9999;
                result.message = "http code=" + response.code();
                if (response.errorBody() != null) {
                    result.message += ", " + response.errorBody().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmoticonLogger.logError(String.valueOf(e));
            result.code = -9999;
            result.message = e.getMessage();
        }
        return result;
    }
}
