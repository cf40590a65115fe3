/*
 * Builds the picker's folder list from the MediaStore external image tables. scanImages first
 * fills thumbnailMap from the thumbnails table, then walks every image row, drops GIF paths and
 * paths that are not existing files, and groups the rest into ImageFolder objects keyed by bucket
 * id in folderMap. getFolders triggers that scan once through collectFolders, puts an aggregate
 * folder holding every image at the front, and sorts each folder's list newest first. setContext
 * must be called before the first getFolders, because both queries go through the ContentResolver
 * it stores.
 */
package com.zaltatro.moe.activity.choiceimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFolderScanner {

    private Context context;
    private ContentResolver contentResolver;
    final String folderKey = getClass().getSimpleName();
    /**
     * Maps an image id, as a decimal string, to its thumbnail file path; readThumbnails fills it
     * and scanImages reads it when building each ImageItem.
     */
    private HashMap<String, String> thumbnailMap = new HashMap<String, String>();
    /**
     * Maps a bucket id to its folder and lives across getFolders calls, which is why the scan is
     * guarded by scanned.
     */
    private HashMap<String, ImageFolder> folderMap = new HashMap<String, ImageFolder>();
    private String sortOrder = MediaStore.Images.Media.DATA + " DESC";
    /**
     * Set after the first scanImages so later getFolders calls reuse folderMap; a second scan
     * would add every image to its folder again.
     */
    boolean scanned = false;


    /**
     * Only the first context is kept and later calls are ignored, so the resolver always comes
     * from the context passed first.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
            this.contentResolver = context.getContentResolver();
        }
    }


    /**
     * Closes the cursor after reading it; a null cursor leaves thumbnailMap empty, and every image
     * then gets a null thumbnailPath.
     */
    private void loadThumbnails() {
        String[] projection = new String[]{"",
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor thumbnailCursor = contentResolver.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                null, sortOrder);

        readThumbnails(thumbnailCursor);
        if (thumbnailCursor != null) {
            thumbnailCursor.close();
        }
    }

    private void readThumbnails(Cursor thumbnailCursor) {
        if (thumbnailCursor == null) {
            return;
        }
        if (thumbnailCursor.moveToFirst()) {
            int id = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Ids are stored as strings to match the string ids read from the images cursor;
                // when one image has several thumbnail rows, the last row read wins.
                thumbnailMap.put(thumbnailCursor.getInt(id) + "", thumbnailCursor.getString(dataColumn));
            }
            while (thumbnailCursor.moveToNext());
        }
    }

    /**
     * Adds to folderMap without clearing it, so it must run only once per scanner, before
     * collectFolders copies the map.
     */
    void scanImages() {
        loadThumbnails();
        String[] projection = new String[]{"",
                MediaStore.Images.Media.BUCKET_ID,//bucket_id
                MediaStore.Images.Media.DATA,//data
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//文件夹名
                MediaStore.Images.Media.DATE_MODIFIED};
        Cursor query = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, sortOrder);
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndexOrThrow("");
            int dataIndex = query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int dateIndex = query.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            int bucketDisplayIndex = query.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = query.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            do {
                String imageId = query.getString(idIndex);
                String imagePath = query.getString(dataIndex);
                String folderName = query.getString(bucketDisplayIndex);
                String bucketId = query.getString(bucketIdIndex);
                String dateModified = query.getString(dateIndex);
                // A missing date falls back to the current time, so ImageItemDateComparator can
                // still parse the item as a number instead of pushing it to the end.
                if (TextUtils.isEmpty(dateModified)) {
                    dateModified = String.valueOf(System.currentTimeMillis());
                }
                // This is a plain, case-sensitive substring test, so any path containing ".gif"
                // anywhere is skipped; rows whose file is no longer on disk are dropped by isFile
                // below.
                if (!TextUtils.isEmpty(imagePath) && !imagePath.contains(".gif")) {
                    File file = new File(imagePath);
                    if (file.isFile()) {
                        // The first image seen for a bucket creates its folder and fixes its name;
                        // count rises by one per added item, so it stays equal to images.size().
                        ImageFolder imageFolder = folderMap.get(bucketId);
                        if (imageFolder == null) {
                            imageFolder = new ImageFolder();
                            folderMap.put(bucketId, imageFolder);
                            imageFolder.images = new ArrayList<>();
                            imageFolder.name = folderName;
                        }
                        imageFolder.count++;
                        ImageItem image = new ImageItem();
                        image.imageId = imageId;
                        image.imagePath = imagePath;
                        image.isSelected = false;
                        image.dateModified = dateModified;
                        // Null when readThumbnails found no thumbnail row for this id.
                        image.thumbnailPath = thumbnailMap.get(imageId);
                        imageFolder.images.add(image);
                    }
                }
            }
            while (query.moveToNext());
        }
        // Set even when the query returned no rows, so an empty library is not queried again on
        // later calls.
        scanned = true;
        if (query != null) {
            query.close();
        }
    }


    /**
     * Returns a new list on each call, but the ImageFolder objects and their image lists are the
     * shared ones from folderMap, so the sort below reorders them in place.
     */
    public List<ImageFolder> getFolders() {
        List<ImageFolder> folders = collectFolders();
        if (folders != null && folders.size() > 0) {
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) {
                imageItems.addAll(folders.get(i).images);
            }
            // The aggregate goes to index 0 and holds the same ImageItem objects as the bucket
            // folders. For example, buckets of 4 and 6 images give an aggregate with count 10 and
            // a returned list of three folders; the bucket folders follow HashMap iteration order,
            // which is unspecified.
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.images = new ArrayList<>();
            imageFolder.images.addAll(imageItems);
            imageFolder.count = imageItems.size();
            imageFolder.name = "";
            folders.add(0, imageFolder);
            imageItems.clear();
        }
        try {
            if (folders != null && folders.size() > 0) {
                for (int i = 0; i < folders.size(); i++) {
                    // Every list, the aggregate included, is sorted newest first. Any exception
                    // here is swallowed, so callers still get the folders, possibly unsorted.
                    Collections.sort(folders.get(i).images, new ImageItemDateComparator());
                }
            }
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }
        return folders;
    }

    /**
     * 返回所有文件夹，未扫描时先扫描图片
     *
     * @return
     */
    private List<ImageFolder> collectFolders() {
        if (!scanned) { //未扫描
            scanImages();   //扫描图片
        }
        List<ImageFolder> folders = new ArrayList<>();
        for (Map.Entry<String, ImageFolder> entry : folderMap.entrySet()) {
            folders.add(entry.getValue());
        }

        return folders;
    }
}
