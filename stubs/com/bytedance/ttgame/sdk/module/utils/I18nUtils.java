// Stand-in for the host SDK's region helper: America is a default locale in the US or Canada.
package com.bytedance.ttgame.sdk.module.utils;

import java.util.Locale;

public class I18nUtils {
    public static boolean isAmerica() {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "CA".equals(country);
    }
}
