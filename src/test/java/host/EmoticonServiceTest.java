/*
 * Runs each job of the service against the host's server on the sample data folder, with a new
 * host per test. Most tests call config first, since base path, lookups and construction depend on
 * it. One test checks the null results of an unconfigured instance and how they turn into
 * IllegalStateException once the debug flag is stored. config and ids are shared with
 * EmoticonRulesTest. tearDown stops the server and restores EmoticonUtil.DEBUG and the default
 * locale, both of which tests change.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.ttgame.module.emoticon.EmoticonService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import optional.emoticon.EmoticonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The module's jobs, run as the host runs them, against the stand-in server on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonServiceTest {
    /**
     * Relative to the working directory, the same default as the host example.
     */
    private static final File SAMPLE = new File("stubs/emoticon-data");
    /**
     * JUnit builds a new instance per test, so this holds the locale from before the test, which
     * tearDown puts back.
     */
    private final Locale locale = Locale.getDefault();
    private EmoticonHost host;
    private IEmoticonService service;

    @Before
    public void setUp() throws IOException {
        host = new EmoticonHost(SAMPLE);
        service = host.service;
    }

    @After
    public void tearDown() {
        host.close();
        // A static flag that the debug test leaves on; without the reset, later tests would get
        // exceptions instead of nulls.
        EmoticonUtil.DEBUG = false;
        Locale.setDefault(locale);
    }

    static EmoticonConfig config(String serverId, String roleId) {
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = serverId;
        config.roleId = roleId;
        return config;
    }

    /**
     * Albums map to albumId and anything else is cast to Emoticon, so a list of another type
     * throws ClassCastException.
     */
    static List<String> ids(List<?> items) {
        return items.stream().map(item -> item instanceof Album ? ((Album) item).albumId : ((Emoticon) item).emoticonId)
                .collect(Collectors.toList());
    }

    /**
     * Fails the test unless the load reports code 0.
     */
    private List<Album> loadAlbums() {
        Result<List<Album>> result = EmoticonHost.await(service::loadAlbumList);
        assertEquals(0, result.code);
        return result.data;
    }

    private List<Emoticon> download(String... ids) {
        // The explicit type argument is needed because the result is not assigned, so nothing else
        // fixes T, and the listener would not match downloadEmoticonList's
        // ResultListener<List<Emoticon>>.
        return EmoticonHost.<List<Emoticon>>await(listener -> service.downloadEmoticonList(Arrays.asList(ids), listener)).data;
    }

    @Test
    public void configGivesABasePathInsideTheEmoticonsFolderPerRole() {
        service.config(config("server-1", "role-1"));
        String base = service.getBasePath();
        // The base path lies below the app's external "emoticons" folder plus a separator, and
        // changing only the role moves it.
        String folder = RuntimeEnvironment.getApplication().getExternalFilesDir("emoticons").getPath();
        assertTrue(base, base.startsWith(folder + File.separator));
        service.config(config("server-1", "role-2"));
        assertNotEquals(base, service.getBasePath());
    }

    @Test
    public void loadAlbumListUnzipsEachAlbumSortedByOrderAndWritesTheConfig() {
        service.config(config("server-1", "role-1"));
        List<Album> albums = loadAlbums();
        // In the sample data a2 has the lower album_order, so it comes before a1; a1 holds e101
        // and e102.
        assertEquals(Arrays.asList("a2", "a1"), ids(albums));
        assertEquals(Arrays.asList("e101", "e102"), ids(albums.get(1).albumEmoticons));
        for (Album album : albums) {
            for (Emoticon emoticon : album.albumEmoticons) {
                // The base path is joined directly with the album id, so it already ends in a
                // separator; a1/e101 lands at base + "a1" + separator + "e101".
                assertEquals(service.getBasePath() + album.albumId + File.separator + emoticon.emoticonId, emoticon.localPath);
                assertTrue(emoticon.localPath, new File(emoticon.localPath).isFile());
            }
        }
        // The load leaves a "config" file under the base path; a later failed fetch falls back to
        // that cached list.
        assertTrue(new File(service.getBasePath() + "config").isFile());
    }

    @Test
    public void getEmoticonFindsLoadedAndDownloadedEmoticons() {
        service.config(config("server-1", "role-1"));
        Album faces = loadAlbums().get(1);
        // assertSame shows getEmoticon returns the loaded object itself, not a copy.
        assertSame(faces.albumEmoticons.get(1), service.getEmoticon("a1", "e102"));
        assertNull(service.getEmoticon("a2", "e999"));
        // The downloaded e201 belongs to album a3 and becomes findable by getEmoticon.
        Emoticon downloaded = download("e201").get(0);
        assertSame(downloaded, service.getEmoticon("a3", "e201"));
    }

    @Test
    public void downloadEmoticonListWritesEachFileUnderItsAlbum() {
        service.config(config("server-1", "role-1"));
        List<Emoticon> emoticons = download("e201", "e202");
        assertEquals(Arrays.asList("e201", "e202"), ids(emoticons));
        for (Emoticon emoticon : emoticons) {
            File file = new File(service.getBasePath() + "a3" + File.separator + emoticon.emoticonId);
            assertEquals(file.getPath(), emoticon.localPath);
            // Equal lengths show the file is written as the server's bytes, unchanged.
            assertEquals(new File(SAMPLE, "emoticons/" + emoticon.emoticonId + ".png").length(), file.length());
        }
    }

    @Test
    public void constructEmoticonWithContentReadsTheRecord() {
        service.config(config("server-1", "role-1"));
        // The integers 16 and 9 are read into the double width and height, and emoticon_ext into a
        // string map.
        Emoticon emoticon = service.constructEmoticonWithContent("{\"emoticon_id\":\"e301\",\"emoticon_album_id\":\"a3\","
                + "\"emoticon_type\":2,\"emoticon_format\":\"gif\",\"emoticon_width\":16,\"emoticon_height\":9,\"emoticon_ext\":{\"k\":\"v\"}}");
        assertEquals("e301", emoticon.emoticonId);
        assertEquals("a3", emoticon.albumId);
        assertEquals(2, emoticon.emoticonType);
        assertEquals("gif", emoticon.emoticonFormat);
        assertEquals(16, emoticon.emoticonWidth, 0);
        assertEquals(9, emoticon.emoticonHeight, 0);
        assertEquals(Collections.singletonMap("k", "v"), emoticon.emoticonExt);
    }

    @Test
    public void buildingFromContentKeepsKnownEmoticonsAndWhatParsed() {
        service.config(config("server-1", "role-1"));
        loadAlbums();
        Map<String, Object> content = new HashMap<>();
        content.put("emoticon_id", "e101");
        content.put("emoticon_album_id", "a1");
        // A known album and emoticon id pair gives back the loaded object itself, whatever else
        // the content holds.
        assertSame(service.getEmoticon("a1", "e101"), service.constructEmoticonWithContent(content));

        content.put("emoticon_id", "e301");
        content.put("emoticon_type", 2);
        content.put("emoticon_format", "gif");
        // An unknown id builds a new emoticon from the keys present; absent numbers stay 0, so the
        // height reads 0.
        Emoticon partial = service.constructEmoticonWithContent(content);
        assertEquals("e301", partial.emoticonId);
        assertEquals("gif", partial.emoticonFormat);
        assertEquals(0, partial.emoticonHeight, 0);

        content.put("emoticon_width", 16);
        content.put("emoticon_height", 9);
        // A string that is not a map leaves emoticonExt null while the other fields are still
        // read.
        content.put("emoticon_ext", "[not a map");
        Emoticon badExt = service.constructEmoticonWithContent(content);
        assertEquals("gif", badExt.emoticonFormat);
        assertEquals(9, badExt.emoticonHeight, 0);
        assertNull(badExt.emoticonExt);
    }

    @Test
    public void namesAndDescriptionsFollowTheCurrentLanguage() {
        service.config(config("server-1", "role-1"));
        // The English locale selects the English texts from the sample data.
        Locale.setDefault(Locale.ENGLISH);
        Album faces = loadAlbums().get(1);
        assertEquals("Faces", service.getAlbumCurrentName(faces));
        assertEquals("Red and green faces", service.getAlbumCurrentDesc(faces));
        assertEquals("Green", service.getEmoticonCurrentName(faces.albumEmoticons.get(1)));
    }

    @Test
    public void languageLookupFallsBackToZhHansThenDefault() {
        Map<String, String> texts = new HashMap<>();
        texts.put("default", "plain");
        texts.put("zh-Hans", "简体");
        Album album = new Album();
        album.albumNames = texts;
        album.albumDescs = texts;
        Emoticon emoticon = new Emoticon();
        emoticon.emoticonNames = texts;
        emoticon.emoticonDescs = texts;
        // Locale "zh" picks the zh-Hans text, and "fr", which has no entry, falls back to
        // "default".
        for (String[] expected : new String[][]{{"zh", "简体"}, {"fr", "plain"}}) {
            Locale.setDefault(new Locale(expected[0]));
            assertEquals(expected[1], service.getAlbumCurrentName(album));
            assertEquals(expected[1], service.getAlbumCurrentDesc(album));
            assertEquals(expected[1], service.getEmoticonCurrentName(emoticon));
            assertEquals(expected[1], service.getEmoticonCurrentDesc(emoticon));
        }
        // Null text maps give null rather than throwing.
        assertNull(service.getAlbumCurrentName(new Album()));
        assertNull(service.getAlbumCurrentDesc(new Album()));
        assertNull(service.getEmoticonCurrentName(new Emoticon()));
        assertNull(service.getEmoticonCurrentDesc(new Emoticon()));
    }

    @Test
    public void callsBeforeConfigGiveNullAndThrowInDebugMode() {
        // This instance was never registered or configured, so each call gives null.
        IEmoticonService fresh = new EmoticonService();
        assertNull(fresh.getConfig());
        assertNull(fresh.getBasePath());
        assertNull(fresh.getEmoticon("a1", "e101"));
        assertNull(fresh.constructEmoticonWithContent("{}"));

        // With this flag stored, configuring the host's service makes the unconfigured instance
        // throw IllegalStateException where it gave null before.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
                .edit().putBoolean("debug_flag_open", true).commit();
        service.config(config("server-1", "role-1"));
        assertThrows(IllegalStateException.class, fresh::getBasePath);
        assertThrows(IllegalStateException.class, () -> fresh.getEmoticon("a1", "e101"));
    }

    @Test
    public void aFailedAlbumLoadIsReportedAsAMonitorEvent() {
        service.config(config("server-1", "role-1"));
        // Stopping the server first makes the fetch fail with a connection error, giving code
        // -9999 and a log line containing game_debug_monitor and ConnectException.
        host.close();
        assertEquals(-9999, EmoticonHost.await(service::loadAlbumList).code);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log ->
                log.msg.contains("game_debug_monitor") && log.msg.contains("ConnectException")));
    }
}
