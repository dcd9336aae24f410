// Stand-in for the host framework's service registry: the host registers each service under its
// interface, and modules get it from there.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
