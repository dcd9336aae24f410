/*
 * Static helpers for the emoticon module. They convert AlbumInfo and EmoticonInfo models into the
 * API's Album and Emoticon, compute MD5 hex digests, extract zip archives and delete directory
 * trees. They also read and write whole text files and wrap a shared Gson instance. Failures are
 * logged through EmoticonLogger and returned as an empty string, false or null rather than thrown,
 * so callers must check the return value.
 */
package optional.emoticon;

import android.text.TextUtils;

import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmoticonUtil {

    private static final String LOG_PREFIX = "Util ";
    /**
     * One Gson instance is shared by all three JSON helpers.
     */
    private static Gson gson = new Gson();
    /**
     * Controls whether EmoticonLogger writes debug and info messages to logcat; it is false by
     * default.
     */
    public static boolean DEBUG = false;

    /**
     * Copies the album fields one by one and converts the emoticon list entry by entry; the
     * resulting list is never null, even when info's list is null. manager resolves each
     * emoticon's local path, so it must be non-null whenever the album has emoticons.
     */
    public static Album toAlbum(EmoticonManager manager, AlbumInfo info){

        if( info == null ){
            return null;
        }

        Album album = new Album();

        album.albumId = info.albumId;
        album.albumVersion = info.albumVersion;
        album.albumCreateTime = info.albumCreateTime;
        album.albumUpdateTime = info.albumUpdateTime;
        album.albumType = info.albumType;
        album.albumNames = info.albumNames;
        album.albumDescs = info.albumDescs;
        album.albumCoverId = info.albumCoverId;
        album.albumExt = info.albumExt;
        album.albumOrder = info.albumOrder;
        album.albumEmoticons = toEmoticons(manager,info.albumEmoticons);

        return album;
    }

    /**
     * Null entries are skipped, so a list of three infos with one null gives two emoticons.
     */
    private static List<Emoticon> toEmoticons(EmoticonManager manager, List<EmoticonInfo> info){

        List<Emoticon> emoticons = new ArrayList<>();
        if( info != null ){

            for (EmoticonInfo i: info){

                Emoticon emoticon = toEmoticon(manager, i);

                if (emoticon != null){
                    emoticons.add(emoticon);
                }
            }
        }

        return emoticons;
    }

    public static Emoticon toEmoticon(EmoticonManager manager, EmoticonInfo info){

        if( info == null ){
            return null;
        }

        Emoticon emoticon = new Emoticon();

        emoticon.emoticonId = info.emoticonId;
        emoticon.emoticonOrder = info.emoticonOrder;
        emoticon.emoticonWidth = info.emoticonWidth;
        emoticon.emoticonHeight = info.emoticonHeight;
        emoticon.emoticonFormat = info.emoticonFormat;
        emoticon.emoticonExt = info.emoticonExt;
        emoticon.emoticonNames = info.emoticonNames;
        emoticon.emoticonDescs = info.emoticonDescs;
        emoticon.emoticonKey = info.emoticonKey;
        emoticon.emoticonType = info.emoticonType;
        emoticon.albumId = info.albumId;
        // Local path is derived from album id and emoticon id, so both must be set in info.
        emoticon.localPath = manager.getResourcePath(info.albumId, info.emoticonId, info.emoticonFormat);

        return emoticon;
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. Null input, empty input or any failure gives an empty string.
     */
    public static String md5(String str) {

        if( TextUtils.isEmpty(str) ){
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(str.getBytes());
            String result = "";
            for (byte b : array) {
                // Masking with 0xff maps the signed byte to a value from 0 to 255, so -1 becomes
                // ff. The value 10 becomes a and is padded to 0a, so every byte adds exactly two
                // digits.
                String tmp = Integer.toHexString(b & 0xff);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                result += tmp;
            }
            return result;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            EmoticonLogger.logError(LOG_PREFIX+throwable);
        }
        return "";
    }

    /**
     * Delegates with isReWrite set to true.
     */
    public static boolean unzip(final String zipPath, final String descDir) {
        return unzip(zipPath, descDir, true);
    }

    /**
     * Synchronized on the class, so only one extraction runs at a time. Output paths are built by
     * plain concatenation, so descDir needs a trailing separator. For example, "out/" + "x.png"
     * gives out/x.png, but "out" + "x.png" gives outx.png.
     */
    public static synchronized boolean unzip(final String zipPath, final String descDir, final boolean isReWrite) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> emu = zipFile.entries();

            if (emu == null) {
                return false;
            }

            File descFile = new File(descDir);

            if (!descFile.exists()) {
                // If the directory cannot be made, each entry's write fails below and the method
                // returns false.
                descFile.mkdirs();
            }

            boolean complete = true;
            while (emu.hasMoreElements()) {
                ZipEntry entry = emu.nextElement();
                String zipEntryName = entry.getName();

                String outPath = descDir + zipEntryName;
                File file = new File(outPath);

                // Skip entries that would resolve outside the target directory
                if (!file.getCanonicalPath().startsWith(descFile.getCanonicalPath())) {
                    continue;
                }

                // An archive may list a file before its folder, so parent folders are created here
                // when needed.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                // An existing file or empty folder at the target path is removed first, so new
                // output replaces earlier output.
                if (file.exists()) {
                    file.delete();
                }

                // Directory
                if (entry.isDirectory()) {
                    // A directory entry creates no folder by itself; folders appear only as
                    // parents of file entries.
                    continue;
                }

                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = zipFile.getInputStream(entry);
                    out = new FileOutputStream(file);

                    // Copies the entry in 2048-byte chunks until read returns -1 at the end of the
                    // entry.
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // A partly written file is removed so a failed entry leaves no truncated
                    // output; extraction carries on with the next entry and then returns false.
                    file.delete();
                    complete = false;
                    EmoticonLogger.logError(LOG_PREFIX+"copy zipEntry file error :" + e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        EmoticonLogger.logError(LOG_PREFIX+e);
                    }
                }
            }
            // True means every entry inside the target directory was written.
            return complete;
        } catch (Throwable throwable) {
            // Any failure outside a single entry's copy, such as a missing or invalid archive,
            // ends extraction with false.
            EmoticonLogger.logError(LOG_PREFIX+"unZip Exception:" + throwable);
            return false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                EmoticonLogger.logError(LOG_PREFIX+e);
            }
        }
    }




    /**
     * Deletes the contents before their directory, because a directory must be empty before it can
     * be deleted. A path that does not exist is ignored. If listFiles returns null, the method
     * goes straight to deleting the directory.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();

                if (files == null || files.length == 0) {
                    f.delete();
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                f.delete();
            }
        }
    }


    /**
     * Returns the text with line breaks stripped, because readLine drops terminators and the lines
     * are appended directly; lines a and b give ab. A missing file or a read error also gives an
     * empty string, so callers cannot tell these apart from an empty file.
     */
    public static String readFile(String file) {
        InputStream is = null;
        BufferedReader br = null;
        try {

            File f = new File(file);

            if (!f.exists()) {
                return "";
            }

            is = new FileInputStream(f);

            br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            EmoticonLogger.logError(LOG_PREFIX+e);
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(LOG_PREFIX+e);
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(LOG_PREFIX+e);
                }
            }
        }
    }


    /**
     * Writes config to a sibling file with a .tmp suffix and then renames it onto the target, so
     * the target is never partly written. It returns true once the rename has been attempted and
     * false on an I/O error.
     */
    public static boolean writeFile(String file, String config) {

        OutputStream os = null;
        BufferedWriter bw = null;
        try {

            File f = new File(file + ".tmp");

            // A temporary file left by an earlier call is removed first.
            if (f.exists()) {
                f.delete();
            }

            os = new FileOutputStream(f);
            bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(config);
            bw.flush();

            f.renameTo(new File(file));

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            EmoticonLogger.logError(LOG_PREFIX+e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(LOG_PREFIX+e);
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    EmoticonLogger.logError(LOG_PREFIX+e);
                }
            }
        }
    }


    /**
     * Any parse error yields null instead of an exception. Gson also returns null for null or
     * empty input.
     */
    public static <T> T fromJson(String  json,Class<T> clazz){
        try {
            return gson.fromJson(json,clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like the Class form but takes a Type, for generic targets such as a list of a model
     * class.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json,type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if serialization throws.
     */
    public static String toJson(Object src){
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            return null;
        }
    }

}
