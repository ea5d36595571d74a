package com.torneza.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncThreadTask<P, R> {

    // One background thread for every task, as Android's AsyncTask.execute does.
    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P param);

    protected void onPostExecute(R result) {
    }

    // onPreExecute runs on the calling thread; doInBackground runs on the shared background thread, after
    // the tasks executed before it; onPostExecute runs on the main thread.
    public void execute(P param) {
        onPreExecute();
        SERIAL.execute(() -> {
            R result = doInBackground(param);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
