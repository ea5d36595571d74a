package com.torneza.utility;

public class HttpClientTask {

    public interface CallBack {
        void onResponse(String item);
    }

    private final CallBack callBack;

    public HttpClientTask(CallBack callBack) {
        this.callBack = callBack;
    }

    // GETs the uri; the body, or null on any failure, goes to the callback on the main thread.
    public void execute(String uri) {
        JsonApiTask.request(uri, null, callBack::onResponse);
    }
}
