/*
 * Groups media-store images and videos by where they were taken. For each file it reads GPS
 * coordinates from EXIF or video metadata, reverse-geocodes them into a city and street name, and
 * caches the result per path, persisting it as JSON under the cache directory. scanMaterials walks
 * the cursor and groups located items by street. It then merges groups whose first items lie
 * within 1000 m, folds street groups under 6 items into per-city groups, and drops city groups
 * under 20. It returns street kinds (category 2) followed by city kinds (category 1), each newest
 * first. The singleton's maps and kinds list are reused across scans and cleared at the start of
 * each one.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.launcher;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.entity.MaterialLocationInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialLocationManager {
    /**
     * Equatorial Earth radius in metres; isWithinDistance multiplies the central angle by it to
     * get a distance in metres.
     */
    private final double earthRadius = 6378137;
    private List<MaterialKind> kinds = new ArrayList<>();
    /**
     * Street-keyed groups after merging nearby groups; filled by mergeNearbyGroups and then pruned
     * by filterSmallGroups.
     */
    private Map<String, List<MaterialItem>> streetNameMap = new HashMap();
    /**
     * Receives only items moved out of street groups that were too small; groups keyed by the
     * first moved item's city.
     */
    private Map<String, List<MaterialItem>> cityNameMap = new HashMap();
    /**
     * Resolved info per file path, including entries with hasLocationInfo false, so files without
     * GPS are not parsed again. Survives across scans and is written to disk.
     */
    private Map<String, MaterialLocationInfo> locationCache = new ConcurrentHashMap<>();
    private String cacheFileName = "material_location_v6";
    /**
     * Geocoder results keyed by coordinates passed through NumberUtils.formatDecimal(..., 2), so
     * nearby shots share one lookup; cleared at the start of every scan.
     */
    private HashMap<String, Address> addressCache = new HashMap<>();
    private Geocoder geocoder;
    /**
     * True from the start of scanMaterials until its grouping and sorting have finished.
     */
    private boolean scanning;

    /**
     * Set when resolveLocation stores a new cache entry and cleared just before the cache is
     * written out.
     */
    private boolean cacheDirty;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final MaterialLocationManager INSTANCE = new MaterialLocationManager();
    }

    private MaterialLocationManager() {
        // Uses the device locale, so city and street names come back in that language.
        geocoder = new Geocoder(AppContext.getContext(), Locale.getDefault());
    }

    public static MaterialLocationManager getInstance() {
        return MaterialLocationManager.InstanceHolder.INSTANCE;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Reads the file only while the in-memory cache is empty, so later scans reuse memory. A parse
     * failure or an empty or null map leaves the cache empty and every file is resolved afresh.
     */
    private void loadCacheMaterialLocation() {
        if (locationCache.isEmpty()) {
            Gson gson = new Gson();
            File cacheFile = getCacheFile(AppContext.getContext());
            String cache = FileUtils.readString(cacheFile.getAbsolutePath(), "UTF-8");
            Log.d("MaterialLocation", "" + cacheFile.getAbsolutePath());
            Map<String, MaterialLocationInfo> cacheData = null;
            try {
                cacheData = gson.fromJson(cache, new TypeToken<Map<String, MaterialLocationInfo>>() {
                }.getType());
            } catch (JsonParseException e) {
                Logger.debug("MaterialLocation", "loadCacheMaterialLocation parse failed: " + e);
            }
            if (cacheData != null && cacheData.size() > 0) {
                locationCache.putAll(cacheData);
            }
        }
        Logger.debug("MaterialLocation", "loadCacheMaterialLocation size = " + locationCache.size());

    }


    /**
     * Skips an empty cache; otherwise deletes the old file and writes the whole map as one JSON
     * object.
     */
    private void saveMaterialLocation() {
        if (locationCache.isEmpty()) return;

        Gson gson = new Gson();
        File cacheFile = getCacheFile(AppContext.getContext());
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        FileUtils.writeString(gson.toJson(locationCache), cacheFile.getAbsolutePath());
        Logger.debug("MaterialLocation", "saveMaterialLocation size = " + locationCache.size());
    }

    private File getCacheFile(Context context) {
        File result = CacheDirUtils.getCacheDir(context, cacheFileName);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * Returns the live list, which the next scanMaterials call clears and refills.
     */
    public List<MaterialKind> getKinds() {
        return kinds;
    }


    /**
     * 解析定位数据，耗时
     */
    private MaterialLocationInfo resolveLocation(String path, String mimeType) throws IOException {
        // Slow path, called only for paths missing from locationCache. Whatever it resolves,
        // including "no location", is stored under the path, except when the geocoder throws
        // IOException.
        MaterialLocationInfo info = new MaterialLocationInfo();
        double latitudeValue = 0;
        double longitudeValue = 0;

        int degree = 0;
        boolean isValid = false;
        int fileType = 0;// 1: exif, 2: video metadata

        if (MimeType.isImage(mimeType)) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    // An IOException while reading EXIF is swallowed, isValid stays false, and the
                    // file is cached as having no location.
                    ExifInterface exifInterface = new ExifInterface(path);
                    String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    // Missing orientation defaults to 1 (normal); any value other than the three
                    // rotations, including flips, leaves degree at 0.
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                    }

                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                        // parseCoordinate yields an unsigned value and the reference letter
                        // supplies the sign. For example "31/1,22609/625,17071/500" with "S" gives
                        // about -31.6124.
                        latitudeValue = parseCoordinate(latitude);
                        // The > 0 check keeps an already negative value from being flipped back to
                        // positive.
                        if ("S".equalsIgnoreCase(latitudeRef)) {
                            if (latitudeValue > 0) {
                                latitudeValue = -latitudeValue;
                            }
                        }
                        longitudeValue = parseCoordinate(longitude);
                        if ("W".equalsIgnoreCase(longitudeRef)) {
                            if (longitudeValue > 0) {
                                longitudeValue = -longitudeValue;
                            }
                        }
                        isValid = true;
                        fileType = 1;
                    }
                    Logger.debug("MaterialLocation", "--------mimeType = " + mimeType + " latitude =" + latitudeValue + "   longitude  " + longitudeValue);
                } catch (IOException e) {
                }
            }
        } else if (MimeType.isVideo(mimeType)) {
            if (!TextUtils.isEmpty(path)) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // Any exception while reading or parsing here is only printed; isValid then stays
                // false and the file is cached as having no location.
                try {
                    mmr.setDataSource(path);
                    // The location arrives as an ISO-6709 style string such as
                    // "+31.2304+121.4737/".
                    String localeInfo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    String strDegree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    Logger.debug("MaterialLocation", "--------mimeType = " + mimeType + " localeInfo " + localeInfo + "   path  " + path);
                    if (!TextUtils.isEmpty(localeInfo)) {
                        localeInfo = localeInfo.replaceAll("/", "");
                        // After removing "/", the signed-number regex splits "+31.2304+121.4737"
                        // into "+31.2304" and "+121.4737". The first two matches are latitude and
                        // longitude, and any third value is ignored.
                        ArrayList<String> latLong = findAllMatches(localeInfo, "([+-]\\d+(\\.\\d+)?)");

                        latitudeValue = Double.parseDouble(latLong.get(0));
                        longitudeValue = Double.parseDouble(latLong.get(1));
                        degree = Integer.parseInt(strDegree);
                        fileType = 2;
                        isValid = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the retriever's native resources on success and on failure alike.
                    mmr.release();
                }
            }
        }

        if (isValid) {
            try {
                // Coordinates that format to the same key share one geocoder call within a scan.
                // Only non-empty results are cached, so an empty answer is asked again for the
                // next file.
                String addressKey = NumberUtils.formatDecimal(latitudeValue, 2) + "," + NumberUtils.formatDecimal(longitudeValue, 2);
                Address address = addressCache.get(addressKey);
                if (address == null) {
                    // Blocking lookup asking for at most one address; an IOException from it skips
                    // the cache write below.
                    List<Address> addresses = geocoder.getFromLocation(latitudeValue, longitudeValue, 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                        addressCache.put(addressKey, address);
                    }
                } else {
                    Logger.debug("命中 =" + addressKey);
                }
                // Without a first address line no fields are filled and hasLocationInfo is not set
                // here.
                if (address != null && !TextUtils.isEmpty(address.getAddressLine(0))) {
                    String cityName;
                    // City falls back from locality to admin area to country name, then to an
                    // empty string.
                    if (!TextUtils.isEmpty(address.getLocality())) {
                        cityName = address.getLocality();
                    } else if (!TextUtils.isEmpty(address.getAdminArea())) {
                        cityName = address.getAdminArea();
                    } else if (!TextUtils.isEmpty(address.getCountryName())) {
                        cityName = address.getCountryName();
                    } else {
                        cityName = "";
                    }

                    Logger.debug("MaterialLocation", "addresses = " + address.toString());
                    String streetName;
                    // Prefers the feature name and falls back to the full first address line.
                    if (!TextUtils.isEmpty(address.getFeatureName()))
                        streetName = address.getFeatureName();
                    else streetName = address.getAddressLine(0);

                    // Removes the city and province names and any parenthesised text so the same
                    // street gives the same key. For example "Main St (North)" becomes "Main St ".
                    // The greedy regex also removes everything between the first "(" and the last
                    // ")".
                    if (!TextUtils.isEmpty(streetName)) {
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            streetName = streetName.replace(address.getLocality(), "");
                        }
                        if (!TextUtils.isEmpty(address.getAdminArea())) {
                            streetName = streetName.replace(address.getAdminArea(), "");
                        }
                        streetName = streetName.replaceAll("\\((.+)\\)", "");
                    }

                    Logger.debug("MaterialLocation", "streetName = " + streetName);
                    info.latitudeValue = latitudeValue;
                    info.longitudeValue = longitudeValue;
                    info.streetName = streetName;
                    info.cityName = cityName;
                    info.degree = degree;
                    // Size is left at zero here; scanMaterials takes width and height from the
                    // cursor instead.
                    info.width = 0;
                    info.height = 0;
                    info.fileType = fileType;
                    //是否含地理位置信息
                    info.hasLocationInfo = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return info;
            }
        } else {
            info.hasLocationInfo = false;
        }
        // Reached on every outcome except a geocoder IOException, which leaves the file
        // uncached so it is resolved again on a later scan.
        cacheDirty = true;
        if (locationCache.containsKey(path.toString())) {
            Logger.debug("MaterialLocation", "duplicate key = " + path.toString());
        }
        locationCache.put(path.toString(), info);
        return info;
    }

    /**
     * Returns every match in order. Null or empty input gives null, and an empty regex returns the
     * input as the only element.
     */
    private ArrayList<String> findAllMatches(String input, String regex) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        ArrayList<String> matches = new ArrayList<>();
        if (regex == null || regex.isEmpty()) {
            matches.add(input);
            return matches;
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            matches.add(matcher.group());
        }

        return matches;
    }

    /**
     * 查询材料和地理位置并聚类
     * 1、查询所有素材和地理位置
     * 2、按地理位置聚类，聚类完成后再合并单个媒体文件数量小于一定值的分组
     */
    public List<MaterialKind> scanMaterials(Cursor cursor) {
        // Resets per-scan state. locationCache is kept and only topped up from the disk file if it
        // is empty.
        scanning = true;
        streetNameMap.clear();
        cityNameMap.clear();
        kinds.clear();
        addressCache.clear();
        loadCacheMaterialLocation();

        Map<String, List<MaterialItem>> itemsMap = new HashMap();
        MaterialLocationInfo info;
        String mimeType;
        long date;
        int width, height;
        long totalDuration = 0;
        // Zeroed now and set to the summed duration of located items once the loop ends.
        GlobalState.timestamp = 0;
        try {
            // The loop re-checks isClosed before reading a row and before building the item, and
            // stops as soon as the cursor is closed.
            if (!cursor.isClosed() && cursor.moveToFirst()) {
                Logger.debug("MaterialLocation", "cursor iterator start");
                do {
                    if (cursor.isClosed()) {
                        break;
                    }

                    mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds.
                    date = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)) * 1000;

                    width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
                    height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));


                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Cached info is used when present. Otherwise the file is resolved, and a
                    // thrown exception or a null path yields null, which skips the row.
                    if (path != null) {
                        info = locationCache.get(path);
                        if (info == null) {
                            try {
                                info = resolveLocation(path, mimeType);
                            } catch (Exception e) {
                                Logger.debug("MaterialLocation", "resolveLocation failed path = " + path + " " + e);
                                info = null;
                            }
                        }
                    } else {
                        info = null;
                    }
                    // Items without a location are not grouped and add nothing to totalDuration.
                    if (info == null || !info.hasLocationInfo) {
                        continue;
                    }

                    if (cursor.isClosed()) {
                        break;
                    }
                    // Writes the date into the shared cached object, so the persisted entry
                    // carries it too.
                    info.date = date;
                    Logger.debug("MaterialLocation", "mimeType = " + mimeType + " latitude " + info.latitudeValue + " longitude = " + info.longitudeValue + " date =" + DateTimeUtil.formatDate(info.date));
                    MaterialItem item = MaterialItem.valueOf(cursor);
                    item.path = path;
                    item.latitude = info.latitudeValue;
                    item.longitude = info.longitudeValue;
                    item.cityName = info.cityName;
                    item.date = info.date;
                    item.degree = info.degree;
                    item.width = width;
                    item.height = height;
                    totalDuration += item.duration;
                    // Groups by street name. If the existing group's first item names a different
                    // non-empty city, the key becomes "City-Street": an item in city B on "Main
                    // St" goes to "B-Main St" when "Main St" already holds city A.
                    String key = info.streetName;
                    if (itemsMap.containsKey(key)) {
                        List<MaterialItem> points = itemsMap.get(key);
                        String _cityName = points.get(0).cityName;
                        // An empty city name on either side keeps the item in the plain street
                        // group.
                        if (!TextUtils.isEmpty(_cityName) && !TextUtils.isEmpty(item.cityName) && !_cityName.equals(item.cityName)) {
                            Logger.debug("MaterialLocation", "city name not match = " + item.cityName);
                            key = item.cityName + "-" + key;
                            if (itemsMap.containsKey(key)) {
                                points = itemsMap.get(key);
                            } else {
                                points = new ArrayList<>();
                                itemsMap.put(key, points);
                            }
                        }
                        points.add(item);
                    } else {
                        List<MaterialItem> points = new ArrayList<>();
                        points.add(item);
                        itemsMap.put(key, points);
                    }
                }
                while (!cursor.isClosed() && cursor.moveToNext());
            }
        } catch (Exception e) {
            // a failed scan keeps the items collected so far
        } finally {
            // The cursor is closed here on every path, so the caller must not use it afterwards.
            if (cursor != null) cursor.close();
        }
        GlobalState.timestamp = totalDuration;
        Logger.debug("MaterialLocation", "cursor iterator end");

        // Fills streetNameMap from itemsMap; cityNameMap stays empty until filterSmallGroups runs.
        mergeNearbyGroups(itemsMap);
        Logger.debug("MaterialLocation", "before filter mStreetNameMap.size = " + streetNameMap.size());

        // Street groups under 6 items move to their city; city groups under 20 items are then
        // removed.
        filterSmallGroups(6, 20);

        Logger.debug("MaterialLocation", "after filter mStreetNameMap.size = " + streetNameMap.size());

        Logger.debug("MaterialLocation", "after filter mCityNameMap.size = " + cityNameMap.size());

        // Street kinds come before city kinds in the result, and buildKindList sorts each part
        // newest first.
        List<MaterialKind> streetKinds = buildKindList(streetNameMap, 2);
        kinds.addAll(streetKinds);

        List<MaterialKind> cityKinds = buildKindList(cityNameMap, 1);
        kinds.addAll(cityKinds);


        Logger.debug("MaterialLocation", "after merge mKindList.size = " + kinds.size());

        scanning = false;
        // The cache is written only when this scan resolved at least one new path.
        if (cacheDirty) {
            cacheDirty = false;
            saveMaterialLocation();
        }
        return kinds;
    }

    /**
     * The same flush scanMaterials runs at its end, for callers that want to persist outside a
     * scan.
     */
    public void saveIfDirty() {
        if (cacheDirty) {
            cacheDirty = false;
            saveMaterialLocation();
        }
    }

    /**
     * Builds one kind per map entry, keyed by the map key and tagged with the given category. Each
     * item list is sorted in place, newest date first, so the lists held by the maps end up in
     * that order as well.
     */
    private List<MaterialKind> buildKindList(Map<String, List<MaterialItem>> itemsMap, int category) {
        List<MaterialKind> kinds = new ArrayList<>();
        for (Map.Entry<String, List<MaterialItem>> entry : itemsMap.entrySet()) {
            MaterialKind kind = new MaterialKind();
            kind.addressStr = entry.getKey();
            kind.mCategory = category;
            List<MaterialItem> items = entry.getValue();
            //排序
            Collections.sort(items, new Comparator<MaterialItem>() {
                @Override
                public int compare(MaterialItem o1, MaterialItem o2) {
                    // Compares by sign instead of returning the long difference, so large gaps
                    // cannot overflow an int; a larger o1.date sorts earlier.
                    long value1 = o1.date - o2.date;
                    if (value1 < 0) {
                        return 1;
                    } else if (value1 > 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            kind.mMaterialItems = items;
            // Starts at 0, so mDate is the newest item date (items with no later date leave it at
            // 0).
            long date = 0;
            int videoCount = 0;
            for (MaterialItem item : items) {
                if (item.isVideo()) videoCount++;
                if (item.date > date) date = item.date;
            }
            kind.mDate = date;
            kind.videoCount = videoCount;
            kinds.add(kind);
        }
        Collections.sort(kinds, new Comparator<MaterialKind>() {
            @Override
            public int compare(MaterialKind o1, MaterialKind o2) {
                long value2 = (o1.mDate - o2.mDate);
                if (value2 < 0) {
                    return 1;
                } else if (value2 > 0) {
                    return -1;
                } else {
                    return 0;
                }

            }
        });
        return kinds;
    }

    /**
     * Street groups smaller than minStreetItems are moved whole into the group named after their
     * first item's city. City groups smaller than minCityItems are then dropped with all their
     * items. For example, a 4-item street group in a city whose total stays at 15 disappears.
     */
    private void filterSmallGroups(int minStreetItems, int minCityItems) {
        Iterator<Map.Entry<String, List<MaterialItem>>> iterator = streetNameMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<MaterialItem>> entry = iterator.next();
            List<MaterialItem> items = entry.getValue();
            if (items.size() < minStreetItems) {
                // Every group was created holding at least one item, so get(0) has an element to
                // return.
                MaterialItem firstItem = items.get(0);
                List<MaterialItem> cityItems;
                String cityName = firstItem.cityName;
                if (cityNameMap.containsKey(cityName)) {
                    cityItems = cityNameMap.get(cityName);
                } else {
                    cityItems = new ArrayList<>();
                    cityNameMap.put(cityName, cityItems);
                }
                cityItems.addAll(items);
                iterator.remove();
            }
        }

        //过滤小分组
        Iterator<Map.Entry<String, List<MaterialItem>>> iterator2 = cityNameMap.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<String, List<MaterialItem>> entry = iterator2.next();
            List<MaterialItem> items = entry.getValue();
            if (items.size() < minCityItems) {
                iterator2.remove();
                continue;
            }
        }
    }

    /**
     * For each raw group, compares its first item with the first item of each existing merged
     * group, and the first one within 1000 m wins. If the existing group is at least as large it
     * absorbs the new items. Otherwise the new list takes its items, the old key is removed, and
     * the new key is added. HashMap iteration order decides which group meets which.
     */
    private void mergeNearbyGroups(Map<String, List<MaterialItem>> itemsMap) {
        if (itemsMap.isEmpty()) {
            return;
        }

        //合并街道距离相近的聚类
        for (Map.Entry<String, List<MaterialItem>> entry : itemsMap.entrySet()) {
            List<MaterialItem> items = entry.getValue();
            // The first item is the earliest added to the group in cursor order; distances are
            // measured from it, not from a centre.
            MaterialItem firstItem = items.get(0);
            boolean merged = false;
            Iterator<Map.Entry<String, List<MaterialItem>>> iterator2 = streetNameMap.entrySet().iterator();
            while (iterator2.hasNext()) {
                Map.Entry<String, List<MaterialItem>> streeEntry = iterator2.next();
                MaterialItem oldFirstItem = streeEntry.getValue().get(0);
                if (isWithinDistance(firstItem, oldFirstItem)) {
                    //距离小于预定值，合并到较大map中
                    if (streeEntry.getValue().size() >= items.size()) {
                        streeEntry.getValue().addAll(items);
                        Logger.debug("MaterialLocation", "merge address = " + streeEntry.getValue());
                        merged = true;
                    } else {
                        items.addAll(streeEntry.getValue());
                        iterator2.remove();
                    }
                    // Only the first matching group takes part, even if other groups are also
                    // within range.
                    break;
                }
            }
            if (!merged) {
                Logger.debug("MaterialLocation", "add merge address = " + entry.getKey());
                streetNameMap.put(entry.getKey(), entry.getValue());
            }

        }
    }

    /**
     * 是否在预定距离范围内 单位m
     */
    private boolean isWithinDistance(MaterialItem item1, MaterialItem item2) {
        // Haversine great-circle distance. A 0.01° latitude gap is about 1113 m and fails the
        // test, while 0.005° is about 557 m and passes.
        double radLat1 = toRadians(item1.latitude);
        double radLat2 = toRadians(item2.latitude);
        double a = radLat1 - radLat2;
        double b = toRadians(item1.longitude) - toRadians(item2.longitude);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * earthRadius;
        // Long divided by int is integer division, so s becomes whole metres before the
        // comparison: 1000.7 m turns into 1000 and counts as within range.
        s = Math.round(s * 10000) / 10000;
        return s <= 1000; //1000m
    }

    /*
     * 将经纬度坐标字符串中的"度"、"分"、"秒"提取出来，并将其转化为double值输出
     * @param coordinate 形如：31/1,22609/625,17071/500的字符串
     */
    private double parseCoordinate(String coordinate) {
        // Each comma part is a "numerator/denominator" rational, and part i is divided by 60^i
        // (degrees, minutes, seconds). For "31/1,22609/625,17071/500" that is 31 + 36.1744/60 +
        // 34.142/3600 ≈ 31.6124. Null gives 0.
        if (coordinate == null) {
            return 0.0;
        }

        double re = 0.0;
        String[] arr = coordinate.split(",");
        for (int i = 0; i < arr.length; i++) {
            String[] tmp = arr[i].split("/");
            re += Double.parseDouble(tmp[0])
                    / (Double.parseDouble(tmp[1]))
                    / Math.pow(60, i);
        }
        return re;
    }

    /**
     * Converts degrees to radians; isWithinDistance uses it for longitudes as well as latitudes.
     */
    private double toRadians(double latitude) {
        return latitude * Math.PI / 180.0;
    }

}
