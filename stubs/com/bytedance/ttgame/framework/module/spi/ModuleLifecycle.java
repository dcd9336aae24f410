// Stand-in for the host framework's module lifecycle: the host calls onInit when it loads a module.
package com.bytedance.ttgame.framework.module.spi;

import g.base.ModuleContext;

public interface ModuleLifecycle {
    void onInit(ModuleContext context);
}
