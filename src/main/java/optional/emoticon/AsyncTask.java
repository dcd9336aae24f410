/*
 * Runs a supplier on a background executor and hands its result to a callback on the main thread.
 * The constructor binds a WeakHandler to the main looper. start submits the task itself as a
 * Runnable. run stores the produced value in result and posts a message that carries the task.
 * onMessage then runs on the main thread and reads the callback and the result back from that
 * message.
 */
package optional.emoticon;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;

/**
 * 运行在非 UI线程，并且
 * 将结果返回给 UI 线程的工具类
 */
public final class AsyncTask<T> implements WeakHandler.MessageListener, Runnable {

    /**
     * This is the only message code that onMessage reacts to.
     */
    private static final int MSG_RESULT = 100001;

    private Executor executor;
    private TaskSupplier<T> task;
    private ResultCallback<T> callback;
    private T result;

    private WeakHandler handler;

    /**
     * A null task is dropped at once, so its callback is never invoked.
     */
    public static <T> void execute(TaskSupplier<T> task,ResultCallback<T> callback){
        if(task != null){
            new AsyncTask<T>(task,callback,EmoticonExecutor.getExecutor()).start();
        }
    }

    public static <T> void execute(TaskSupplier<T> task,ResultCallback<T> callback,Executor executor){
        if(task != null){
            new AsyncTask<T>(task,callback,executor).start();
        }
    }

    private AsyncTask(TaskSupplier<T> task,ResultCallback<T> callback,Executor executor){
        this.task = task;
        this.callback = callback;
        handler = new WeakHandler(Looper.getMainLooper(),this);
        this.executor = executor;
    }

    @Override
    public void run() {
        // If produce throws, the callback still runs but receives null, the same as a supplier
        // that returned null.
        T res = null;
        try {
            if( task != null ){
                res = task.produce();
            }

        } catch (Exception e) {
            e.printStackTrace();
            EmoticonLogger.logError("Task "+e);
        }
        result = res;
        if( handler != null ){
            Message message = Message.obtain();
            message.what = MSG_RESULT;
            message.obj = this;
            handler.sendMessage(message);

        }
    }


    public void start(){
        executor.execute(this);
    }

    @Override
    public void onMessage(Message message) {
        if(!(message.obj instanceof  AsyncTask)){
            return;
        }
        // The callback and result are read from the task in the message, not from this.
        AsyncTask task = (AsyncTask) message.obj;

        switch (message.what){

            case MSG_RESULT:{
                if( task.callback != null ){
                    try {
                        task.callback.onResult(task.result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmoticonLogger.logError("Task "+e);
                    }
                }

                break;
            }
        }

    }
}
