/*
 * Builds an EmoticonHost on the data folder, configures the service for one server and role, and
 * loads the album list. It prints each album's current-language name and description with its
 * emoticons, and looks up the first album's first emoticon by id. Then it downloads the chosen ids
 * and builds an emoticon from the message content. Output is printed and nothing is asserted.
 * try-with-resources closes the host, stopping the server even if a step throws.
 */
package host;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The host example: runs every job of the module against the stand-in emoticon server and prints
 * what came back. Run it with: mvn -q test -Dtest=EmoticonHostExample
 * Settings: -Demoticon.data=DIR (the server's data folder), -Demoticon.ids=a,b (the emoticons to
 * download), -Demoticon.content=JSON (the message content to build an emoticon from).
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonHostExample {
    /**
     * The fallback message content uses the server's snake_case field names, including an
     * emoticon_ext string map, so constructEmoticonWithContent reads it like a server record.
     */
    private static final String CONTENT = "{\"emoticon_id\":\"e301\",\"emoticon_album_id\":\"a3\",\"emoticon_type\":2,"
            + "\"emoticon_format\":\"png\",\"emoticon_width\":8,\"emoticon_height\":8,\"emoticon_ext\":{\"sticker\":\"1\"}}";

    @Test
    public void run() throws IOException {
        // A relative default path resolves against the working directory, so it only finds the
        // sample data when run from the project folder.
        File data = new File(System.getProperty("emoticon.data", "stubs/emoticon-data"));
        // Ids are split on commas with no trimming, so "e201, e202" gives " e202" with a leading
        // space, and an empty property gives one empty id.
        List<String> ids = Arrays.asList(System.getProperty("emoticon.ids", "e201,e202").split(","));
        String content = System.getProperty("emoticon.content", CONTENT);
        try (EmoticonHost host = new EmoticonHost(data)) {
            IEmoticonService service = host.service;
            EmoticonConfig config = new EmoticonConfig();
            config.serverId = "server-1";
            config.roleId = "role-1";
            // config has to come first: on an unconfigured service the tests get null from
            // getBasePath, getEmoticon and constructEmoticonWithContent.
            service.config(config);
            System.out.println("base path: " + service.getBasePath());

            // await fires the call and pumps the main looper until the listener runs, so the
            // callback arrives on this thread.
            Result<List<Album>> albums = EmoticonHost.await(service::loadAlbumList);
            System.out.println("album list: code " + albums.code + ", message " + albums.message);
            // A failed load with no cache gives null data, so both null and an empty list print
            // "no albums".
            if (albums.data == null || albums.data.isEmpty()) {
                System.out.println("  no albums");
            } else {
                for (Album album : albums.data) {
                    System.out.println("  album " + album.albumId + ": " + service.getAlbumCurrentName(album)
                            + " (" + service.getAlbumCurrentDesc(album) + ")");
                    for (Emoticon emoticon : album.albumEmoticons) {
                        print(service, emoticon);
                    }
                }
                // The list comes sorted by album_order, so this is the album with the lowest
                // order, not the first one written in the data.
                Album first = albums.data.get(0);
                if (!first.albumEmoticons.isEmpty()) {
                    String id = first.albumEmoticons.get(0).emoticonId;
                    System.out.println("getEmoticon(" + first.albumId + ", " + id + "):");
                    // getEmoticon hands back the same object the load put in the album, so this
                    // prints the same values as the loop above.
                    print(service, service.getEmoticon(first.albumId, id));
                }
            }

            Result<List<Emoticon>> downloaded = EmoticonHost.await(listener -> service.downloadEmoticonList(ids, listener));
            System.out.println("downloaded " + ids + ": code " + downloaded.code + ", message " + downloaded.message);
            for (Emoticon emoticon : downloaded.data) {
                print(service, emoticon);
            }

            System.out.println("built from " + content + ":");
            // Built from the content alone, without a download. The printed file part tells
            // whether a local copy exists for it.
            print(service, service.constructEmoticonWithContent(content));
        }
    }

    private static void print(IEmoticonService service, Emoticon emoticon) {
        if (emoticon == null) {
            System.out.println("    none");
            return;
        }
        // There are three cases: no localPath, an existing file shown with its size (for example
        // "(1024 bytes)"), or a path whose file is absent, shown as "(missing)".
        String file = emoticon.localPath == null ? "no local path"
                : emoticon.localPath + (new File(emoticon.localPath).isFile()
                ? " (" + new File(emoticon.localPath).length() + " bytes)" : " (missing)");
        System.out.println("    emoticon " + emoticon.albumId + "/" + emoticon.emoticonId + " " + service.getEmoticonCurrentName(emoticon)
                + ", type " + emoticon.emoticonType + ", " + emoticon.emoticonFormat + " " + emoticon.emoticonWidth + "x"
                + emoticon.emoticonHeight + ", ext " + emoticon.emoticonExt + ": " + file);
    }
}
