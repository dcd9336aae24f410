// Stand-in for the host network library's URL helper.
package game.base;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

public class UrlUtil {
    /**
     * Splits a URL into its base (scheme, host and port) and its path, and puts the query's
     * decoded parameters into queryMap.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> queryMap) throws UnsupportedEncodingException {
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                int eq = param.indexOf('=');
                String name = eq < 0 ? param : param.substring(0, eq);
                String value = eq < 0 ? "" : param.substring(eq + 1);
                queryMap.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return new Pair<>(uri.getScheme() + "://" + uri.getRawAuthority(), uri.getRawPath());
    }
}
