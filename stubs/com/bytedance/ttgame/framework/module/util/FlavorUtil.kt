// Stand-in for the host framework's flavor helpers: the flavor is the system property
// "stub.flavor", "i18n" when unset.
package com.bytedance.ttgame.framework.module.util

private fun flavor(): String = System.getProperty("stub.flavor", "i18n")

fun isCnFlavor(): Boolean = flavor() == "cn"

fun isI18nFlavor(): Boolean = flavor() == "i18n"
