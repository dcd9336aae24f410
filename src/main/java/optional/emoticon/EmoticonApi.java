/*
 * Declares the HTTP endpoints for albums, emoticons and file downloads in the Retrofit style.
 * EmoticonNetClient turns them into callable objects against a base URL it picks. The album and
 * emoticon-by-id requests post a map as the body. The emoticon endpoint is also declared with form
 * fields, but EmoticonNetClient calls only the body form. downloadFile takes its path from the
 * @Url argument and is marked @Streaming, so the body is read as a stream while it is written to
 * disk.
 */
package optional.emoticon;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttgame.module.emoticon.net.EmoticonsByIdsResponse;
import com.bytedance.ttgame.module.emoticon.net.FetchResponse;

import game.base.Header;
import game.base.ResponseBody;

import java.util.List;
import java.util.Map;

public interface EmoticonApi {

    /**
     * 获取相册列表
     */
    @POST("/gimg/api/v1/albums")
    Call<FetchResponse> fetchAlbums(@Body Map<String, Object> fetchRequest);

    /**
     * 获取表情列表
     */
    @POST("/gimg/api/v1/emoticons-by-ids")
    Call<EmoticonsByIdsResponse> fetchEmoticonsByIdsForm(@Field("sdk_open_id") String uid,
                                                         @Field("server_id") String serverId,
                                                         @Field("role_id") String roleId,
                                                         @Field("emoticon_ids") List<String> emoticonIdList);

    /**
     * 获取表情列表
     */
    @POST("/gimg/api/v1/emoticons-by-ids")
    Call<EmoticonsByIdsResponse> fetchEmoticonsByIdsBody(@Body Map<String, Object> requests);



    /**
     * 以流的方式下载指定路径的文件.
     *
     * @param filePath   文件路径
     * @param queryMap   查询参数
     * @param headerList 请求头
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String filePath, @QueryMap Map<String, String> queryMap, @HeaderList List<Header> headerList);
}
