/*
 * Stores the module context passed at initialization in a static field that other code can read.
 */
package com.bytedance.ttgame.module.emoticon

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import g.base.ModuleContext
import kotlin.jvm.JvmField

class Lifecycle : ModuleLifecycle {
    override fun onInit(subModuleContext: ModuleContext) {
        moduleContext = subModuleContext
    }

    companion object {
        @JvmField
        var moduleContext: ModuleContext? = null
    }
}
