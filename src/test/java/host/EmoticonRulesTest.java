/*
 * Tests the edge rules of loading and downloading, each on a fresh temporary data folder served by
 * the host's server. setUp starts a host on that folder and configures server-1/role-1. Helpers
 * then write albums.json, zipped albums and emoticons.json before each call. The cases cover diff
 * updates over three loads, cache fallback after a failed fetch, one shared result for overlapping
 * loads, unknown ids and absent files in a download, and unzip entries that climb out of the
 * target or can't be written.
 */
package host;

import static host.EmoticonServiceTest.config;
import static host.EmoticonServiceTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import optional.emoticon.EmoticonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules and error paths that the album load and the downloads rest on, on data made per test.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonRulesTest {
    /**
     * JUnit makes a new folder per test and deletes it afterwards, so no test sees another's
     * albums.json.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File data;
    private EmoticonHost host;
    private IEmoticonService service;

    @Before
    public void setUp() throws IOException {
        data = temp.newFolder("data");
        host = new EmoticonHost(data);
        service = host.service;
        service.config(config("server-1", "role-1"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * mkdirs is needed because albums/ does not exist in a fresh folder; the zip holds one entry
     * whose content is written as UTF-8.
     */
    private static void zip(File file, String entry, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An album whose zip holds one emoticon file "e-{id}" with the given content. */
    private String album(String id, int version, int order, String content) throws IOException {
        // For example, album("a1", 1, 3, "one") writes data/albums/a1.zip with entry "e-a1"
        // holding "one" and returns a record with version 1, order 3 and one emoticon e-a1.
        zip(new File(data, "albums/" + id + ".zip"), "e-" + id, content);
        return "{\"album_id\":\"" + id + "\",\"album_version\":" + version + ",\"album_order\":" + order
                + ",\"album_url\":\"https://cdn.example/albums/" + id + ".zip\",\"album_emoticons\":"
                + "[{\"emoticon_id\":\"e-" + id + "\",\"emoticon_album_id\":\"" + id + "\"}]}";
    }

    private void serve(int mode, String... albums) throws IOException {
        // Rewrites albums.json, so each call replaces what the next load fetches.
        write("albums.json", "{\"mode\":" + mode + ",\"albums\":[" + String.join(",", albums) + "]}");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private Result<List<Album>> load() {
        return EmoticonHost.await(service::loadAlbumList);
    }

    /**
     * Reads the first emoticon's unpacked file, which tells which zip version ended up on disk.
     */
    private String file(Album album) throws IOException {
        return new String(Files.readAllBytes(new File(album.albumEmoticons.get(0).localPath).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void albumDiffUpdateDownloadsNewerAlbumsAndDeletesDroppedOnes() throws IOException {
        String base = service.getBasePath();
        // Orders MIN_VALUE, 3 and MAX_VALUE give a2, a1, a3; the album with id "../x" is kept out
        // of the list and writes nothing outside the base path.
        serve(1, album("a1", 1, 3, "one"), album("a2", 1, Integer.MIN_VALUE, "two"), album("a3", 1, Integer.MAX_VALUE, "three"),
                album("../x", 1, 4, "escape"));
        List<Album> first = load().data;
        assertEquals(Arrays.asList("a2", "a1", "a3"), ids(first));
        assertFalse(new File(base + "../x").exists());

        // a1 moves from version 1 to 2, so it downloads again and reads "one v2". a3 keeps version
        // 1, so its file stays "three" although the zip now says "three v2". a2 is no longer
        // listed, so its folder is deleted.
        serve(1, album("a1", 2, 1, "one v2"), album("a3", 1, 2, "three v2"));
        List<Album> second = load().data;
        assertEquals(Arrays.asList("a1", "a3"), ids(second));
        assertEquals("one v2", file(second.get(0)));
        assertEquals("three", file(second.get(1)));
        assertFalse(new File(base + "a2").exists());

        String cached = EmoticonUtil.readFile(base + "config");
        // In mode 2 the third load keeps the second load's albums, files and config byte for byte,
        // even though a1 is now version 3.
        serve(2, album("a1", 3, 1, "one v3"));
        List<Album> third = load().data;
        assertEquals(Arrays.asList("a1", "a3"), ids(third));
        assertEquals("one v2", file(third.get(0)));
        assertEquals(cached, EmoticonUtil.readFile(base + "config"));
    }

    @Test
    public void aFailedFetchGivesTheErrorWithoutCacheAndTheCacheWithIt() throws IOException {
        // With no albums.json and no cache, the load fails with code -9999 and null data.
        Result<List<Album>> failed = load();
        assertEquals(-9999, failed.code);
        assertNull(failed.data);

        serve(1, album("a1", 1, 1, "one"));
        load();
        // Deleting albums.json makes the next fetch fail, yet the result still carries a1 from the
        // cache written by the load above.
        new File(data, "albums.json").delete();
        assertEquals(Arrays.asList("a1"), ids(load().data));
    }

    @Test
    public void callersDuringOneLoadShareItsResult() throws IOException {
        serve(1, album("a1", 1, 1, "one"));
        List<Result<List<Album>>> early = new ArrayList<>();
        // This listener is registered before load() pumps the looper. Both callers then get one
        // callback and the very same Result object.
        service.loadAlbumList(early::add);
        Result<List<Album>> late = load();
        assertEquals(1, early.size());
        assertSame(early.get(0), late);

        // A load started from inside another load's callback still completes and delivers its own
        // result.
        Result<List<Album>> again = EmoticonHost.await(listener -> service.loadAlbumList(first -> service.loadAlbumList(listener)));
        assertEquals(Arrays.asList("a1"), ids(again.data));
    }

    @Test
    public void downloadByIdLeavesOutUnknownIdsAndMissingFiles() throws IOException {
        // The server lists e1 and e2, but only e1.png exists and e3 is unknown. The result is
        // [e1], and e2 is not registered for getEmoticon.
        write("emoticons.json", "[{\"emoticon_id\":\"e1\",\"emoticon_album_id\":\"a9\",\"emoticon_url\":\"https://cdn.example/e1.png\"},"
                + "{\"emoticon_id\":\"e2\",\"emoticon_album_id\":\"a9\",\"emoticon_url\":\"https://cdn.example/e2.png\"}]");
        write("e1.png", "png");
        Result<List<Emoticon>> result = EmoticonHost.await(listener ->
                service.downloadEmoticonList(Arrays.asList("e1", "e2", "e3"), listener));
        assertEquals(Arrays.asList("e1"), ids(result.data));
        assertNull(service.getEmoticon("a9", "e2"));
    }

    @Test
    public void unzipSkipsEntriesThatClimbOutOfTheTargetAndReportsUnwrittenOnes() throws IOException {
        File archive = new File(temp.getRoot(), "evil.zip");
        // The entry "../evil" would land in the temp root. unzip skips it yet still returns true,
        // and it leaves no open handle on the archive.
        zip(archive, "../evil", "x");
        assertTrue(EmoticonUtil.unzip(archive.getPath(), temp.getRoot() + "/out/"));
        assertFalse(new File(temp.getRoot(), "evil").exists());
        assertEquals(0, openHandles(archive));

        File album = new File(temp.getRoot(), "album.zip");
        zip(album, "e1", "x");
        // A directory already at busy/e1 blocks the file e1, so unzip reports false and still
        // closes the archive.
        new File(temp.getRoot(), "busy/e1/in-the-way").mkdirs();
        assertFalse(EmoticonUtil.unzip(album.getPath(), temp.getRoot() + "/busy/"));
        assertEquals(0, openHandles(album));
    }

    /**
     * Counts entries in /proc/self/fd that link to the file's real path, so it only works on
     * Linux; links that can't be read count as no match.
     */
    private static long openHandles(File file) throws IOException {
        Path target = file.toPath().toRealPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }
}
