// Stand-in for the SenseTime SenseAR SDK class DiskCache (the SDK is not served by any registry):
// keeps the records of the cached material files, one preference entry each
// ("<size>|<zip file name>" under the material file id), so that they outlive the process.
package com.sensetime.sensear.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiskCache {

    private final SharedPreferences prefs;
    private final String cacheDir;

    public DiskCache(Context context, String cacheDir) {
        this.cacheDir = cacheDir;
        this.prefs = context.getSharedPreferences("sensear_material_cache", Context.MODE_PRIVATE);
    }

    public synchronized void put(String materialFileId, int size, String zipFileName) {
        prefs.edit().putString(materialFileId, size + "|" + zipFileName).apply();
    }

    public synchronized boolean contains(String materialFileId) {
        return materialFileId != null && prefs.contains(materialFileId);
    }

    /** Drops the record; the file stays. */
    public synchronized void remove(String materialFileId) {
        if (materialFileId != null) {
            prefs.edit().remove(materialFileId).apply();
        }
    }

    /** Deletes the cached file of the material and its record. */
    public synchronized void removeFile(String materialFileId) {
        String value = prefs.getString(materialFileId, null);
        CacheRecord record = value == null ? null : parse(materialFileId, value);
        if (record != null) {
            new File(cacheDir, record.zipFileName).delete();
        }
        remove(materialFileId);
    }

    public synchronized CacheRecord[] getAll() {
        List<CacheRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            CacheRecord record = parse(entry.getKey(), String.valueOf(entry.getValue()));
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new CacheRecord[0]);
    }

    private static CacheRecord parse(String materialFileId, String value) {
        int bar = value.indexOf('|');
        if (bar <= 0) {
            return null;
        }
        try {
            return new CacheRecord(materialFileId, Integer.parseInt(value.substring(0, bar)), value.substring(bar + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
