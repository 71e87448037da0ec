// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley RequestFuture, as
// listeners of this package, for a caller that blocks on a request's answer.
package com.android.volleyV2.toolbox;

import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private final com.android.volley.toolbox.RequestFuture<T> future =
            com.android.volley.toolbox.RequestFuture.newFuture();

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The wrapped Volley future is never given a request here, so cancel returns false;
        // Volley's RequestFuture takes one through setRequest and cancels it while not done.
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    @Override
    public void onResponse(T response) {
        future.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        future.onErrorResponse(error);
    }
}
