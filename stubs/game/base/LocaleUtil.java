// Stand-in for the host SDK's locale helper: the default locale's language.
package game.base;

import java.util.Locale;

public class LocaleUtil {
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
