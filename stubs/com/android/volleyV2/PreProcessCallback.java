// Stand-in for the app's Volley fork (com.android.volleyV2): work a GsonRequest does on its parsed answer,
// off the main thread, before the listener receives it.
package com.android.volleyV2;

public interface PreProcessCallback<T> {

    void execute(T response);
}
