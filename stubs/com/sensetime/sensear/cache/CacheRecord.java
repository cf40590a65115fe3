// Stand-in for the SenseTime SenseAR SDK class CacheRecord (the SDK is not served by any
// registry): one material file kept in the disk cache.
package com.sensetime.sensear.cache;

public class CacheRecord {

    public String materialFileId;
    public int size;
    public String zipFileName;

    public CacheRecord(String materialFileId, int size, String zipFileName) {
        this.materialFileId = materialFileId;
        this.size = size;
        this.zipFileName = zipFileName;
    }
}
