// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley DiskBasedCache.
package com.android.volleyV2.toolbox;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
