package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.emoticon.EmoticonService;
import com.bytedance.ttgame.module.emoticon.Lifecycle;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.ModuleContext;

import org.robolectric.RuntimeEnvironment;

import server.EmoticonServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

/**
 * Does the host's part, and no more: starts the stand-in emoticon server on a data folder, sets up
 * the stand-in SDK core, registers the network service and the emoticon service, calls
 * Lifecycle.onInit and gets IEmoticonService from ModuleManager. Shared by the example and the tests.
 */
public class EmoticonHost implements Closeable {
    public final EmoticonServer server;
    public final IEmoticonService service;

    public EmoticonHost(File dataDir) throws IOException {
        server = new EmoticonServer(dataDir);
        // Must come before any request: the stub Retrofit then sends every request to this local
        // server, whatever host the module names.
        System.setProperty("stub.server", server.start());
        SdkCoreData.appContext = RuntimeEnvironment.getApplication();
        SdkConfig config = new SdkConfig();
        config.appId = "10001";
        SdkCoreData.getInstance().setConfig(config);
        GameSdkConfig.setUniqueId("device-0001");
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new RetrofitService());
        ModuleManager.INSTANCE.registerService(IEmoticonService.class, new EmoticonService());
        new Lifecycle().onInit(new ModuleContext());
        service = ModuleManager.INSTANCE.getService(IEmoticonService.class);
    }

    /**
     * Makes the call and keeps the main looper running, as the app's main thread would, until the
     * callback came; fails after 30 seconds.
     */
    public static <T> Result<T> await(Consumer<ResultListener<T>> call) {
        CompletableFuture<Result<T>> future = new CompletableFuture<>();
        // The listener only completes the future; a second result is ignored, since complete has
        // no effect once the future is done.
        call.accept(future::complete);
        long deadline = System.currentTimeMillis() + 30_000;
        while (!future.isDone()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no callback within 30 seconds");
            }
            // Robolectric runs main-looper tasks only when idled, so a callback posted there would
            // never arrive without this.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps 5 ms per turn instead of spinning while background work runs.
            LockSupport.parkNanos(5_000_000);
        }
        return future.getNow(null);
    }

    @Override
    public void close() {
        server.stop();
    }
}
