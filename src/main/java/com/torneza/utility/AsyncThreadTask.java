package com.torneza.utility;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncThreadTask<P, R> {

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P param);

    protected void onPostExecute(R result) {
    }

    // onPreExecute runs on the calling thread, doInBackground on a new thread, onPostExecute on the main thread.
    public void execute(P param) {
        onPreExecute();
        new Thread(() -> {
            R result = doInBackground(param);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        }).start();
    }
}
