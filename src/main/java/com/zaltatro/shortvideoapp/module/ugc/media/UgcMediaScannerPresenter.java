/*
 * Scans external MediaStore images, audio and videos, attaches video thumbnail paths, and hands
 * the view one list of AudioEntity wrappers, newest first. loadMedia checks that the view is alive
 * and has storage permission, then reuses allMedia when it is non-empty and no rescan is forced.
 * Otherwise it runs loadImages, loadAudios, loadVideos, loadVideoThumbnails, attachThumbnails and
 * mergeAndSort in that order on an io thread. minDuration, restored from the bundle, bounds audio
 * and video duration from below, and per-kind RecordController settings bound it from above. For
 * images and videos, resolveAddress reads EXIF GPS data and geocodes it into addressCache. On
 * success and on failure, allMedia is reported to the view on the main thread.
 */
package com.zaltatro.shortvideoapp.module.ugc.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UgcMediaScannerPresenter implements MediaScannerContract.Presenter {

    private static final String TAG = "SvUgcMediaScannerPresenter";


    /**
     * loadVideos reads index 0 into mId, then 1 path, 2 duration, 3 size, 4 name and 5 date.
     */
    private static final String[] videoProjection = new String[]{
            "",
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED
    };

    /**
     * loadAudios skips index 2 and reads duration, size, name, date and artist from indices 3 to
     * 7; inserting a column shifts them all.
     */
    public static final String[] audioProjection = new String[]{
            "",
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ARTIST
    };

    public final static String[] albumArtProjection = new String[]{
            "album_art"
    };

    /**
     * loadImages reads only indices 0 to 3, into mId, mPath, mName and mDate, so duration and size
     * stay unset for images.
     */
    private final static String[] imageProjection = new String[]{
            "",
            "",
            "",
            "",
            ""
    };

    private Subscription subscription;
    /**
     * Lower duration bound, passed unscaled into both the audio and the video query; it stays 0
     * unless restoreState receives a non-null bundle.
     */
    private int minDuration;
    private MediaScannerContract.MediaScannerView<AudioEntity> view;

    /**
     * Every kind of media is stored as an AudioEntity wrapping an SvUgcMediaEntity; a loader
     * clears its list only when its query returns a cursor.
     */
    List<AudioEntity> videos;
    List<AudioEntity> audios;

    List<AudioEntity> images;

    /**
     * Merged list given to the view. It doubles as the cache that loadMedia checks, and it is also
     * sent unchanged when permission is missing or a scan fails.
     */
    List<AudioEntity> allMedia;

    SparseArray<String> videoThumbs;
    /**
     * thumbnails maps a video id to its thumbnail path and is the map that attachThumbnails reads.
     */
    SparseArray<String> thumbnails;
    /**
     * Built once from the application context and used only by resolveAddress.
     */
    private Geocoder geocoder;

    /**
     * The view must be non-null because setPresenter is called on it; restoreState runs first, so
     * minDuration is set before any load.
     */
    public UgcMediaScannerPresenter(MediaScannerContract.MediaScannerView<AudioEntity> view,
            Bundle intentBundle) {
        this.view = view;
        videos = new ArrayList<>();
        audios = new ArrayList<>();
        images = new ArrayList<>();
        allMedia = new ArrayList<>();

        videoThumbs = new SparseArray<>();
        thumbnails = new SparseArray<>();
        restoreState(intentBundle);
        view.setPresenter(this);
        geocoder = new Geocoder(AppContextHolder.getContext());
    }

    @Override
    public void loadMedia(boolean forceUpdate) {
        if (!isActive()) {
            return;
        }
        // This check comes before the cache check: without permission the view gets the current
        // allMedia, which is empty on first use, and no scan starts.
        if (!view.checkStoragePermission()) {
            view.onDataLoaded(true,allMedia);
            return;
        }
        // Reuse the cached result unless a rescan is forced
        if (!forceUpdate && !allMedia.isEmpty()) {
            if (view != null) {
                view.onDataLoaded(true,allMedia);
            }
            return;
        }

        // Images are scanned first, thumbnails must be loaded before attachThumbnails, and
        // mergeAndSort runs last so that it sees every list.
        subscription =  Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                runScan((Subscriber) o);
            }

            public void runScan(Subscriber<? super Object> subscriber) {
                Logger.debug(TAG,"start scanner: onUpdateView");
                loadImages();
                loadAudios();
                loadVideos();
                loadVideoThumbnails();
                attachThumbnails();
                mergeAndSort();
                // The emitted value is ignored; both callbacks read the allMedia field instead.
                subscriber.onNext(allMedia);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Logger.debug(TAG,"end scanner: onUpdateView");
                        if (view != null) {
                            view.onDataLoaded(true,allMedia);
                        }
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Lets SimpleErrorAction handle the throwable and then still calls the view;
                    // if the failure came before mergeAndSort, allMedia holds the previous merge.
                    public void handleError(Throwable throwable) {
                        super.call(throwable);
                        Logger.debug(TAG,"call: onUpdateView");
                        if (view != null) {
                            view.onDataLoaded(true,allMedia);
                        }
                    }
                });
    }

    @Override
    public void release() {
        // Clearing the cached lists makes the next loadMedia rescan; unsubscribing keeps a scan
        // still in flight from reaching the view.
        videos.clear();
        audios.clear();
        allMedia.clear();
        videoThumbs.clear();
        thumbnails.clear();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean isActive() {
        // loadMedia uses this as its guard; a null view counts as active.
        return view == null || view.isAlive();
    }

    @Override
    public void restoreState(Bundle savedState) {
        // With a null bundle minDuration stays 0; with a bundle that lacks cur_record_duration it
        // becomes 5000.
        if (savedState != null) {
            minDuration = savedState.getInt("cur_record_duration",
                    5000);
        }
    }

    /**
     * Queries external audio whose DURATION lies strictly between minDuration and the
     * selectAudioDuration setting times 1000, newest first. Example: minDuration 5000 and the
     * default setting of 600 give the arguments 5000 and 600000. Each row becomes type 2, with the
     * artist stored in mAuthor.
     */
    private void loadAudios() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        String minD = String.valueOf(minDuration);

        RecordController
                controller =RecordController.getInstance();
        int sOpenMaxDuration = controller.getInt("selectAudioDuration",
                600);
        String maxD = String.valueOf(sOpenMaxDuration * 1000);
        String[] durationArgs = {minD, maxD};
        Cursor cursor = resolver
                .query(uri, audioProjection, MediaStore.Audio.Media.DURATION + ">? AND "
                        + MediaStore.Audio.Media.DURATION + "<?", durationArgs,
                        MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            audios.clear();
            while (cursor.moveToNext()) {

                AudioEntity audio = new AudioEntity();
                SvUgcMediaEntity entity = new SvUgcMediaEntity();
                audio.mUgcMediaEntity = entity;
                audios.add(audio);
                entity.mId = cursor.getInt(0);
                entity.mPath = cursor.getString(1);
                entity.mDuration = cursor.getInt(3);
                entity.mSize = cursor.getLong(4);
                entity.mName = cursor.getString(5);
                entity.mDate = cursor.getLong(6);
                entity.mAuthor = cursor.getString(7);
                entity.type = 2;
                // The literal <unknown> artist, matched in any case, is replaced with an empty
                // author.
                if ("<unknown>".equalsIgnoreCase(entity.mAuthor)) {
                    entity.mAuthor = "";
                }
            }
            cursor.close();

            Logger.debug(TAG,"scannerAudio: " + JsonUtils.toJson(audios));
        }

    }

    /**
     * Follows the same bounds scheme as loadAudios but uses the selectVideoDuration setting; each
     * row becomes type 1, and its file goes through resolveAddress, which only fills addressCache.
     */
    private void loadVideos() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        String minD = String.valueOf(minDuration);
        RecordController
                controller =RecordController.getInstance();
        int sOpenMaxDuration =
                controller.getInt("selectVideoDuration",
                        600);
        String maxD = String.valueOf(sOpenMaxDuration * 1000);
        String[] durationArgs = {minD, maxD};
        Cursor cursor = resolver
                .query(uri, videoProjection, MediaStore.Video.Media.DURATION + ">? AND "
                        + MediaStore.Video.Media.DURATION + "<?", durationArgs,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            videos.clear();
            while (cursor.moveToNext()) {
                AudioEntity audio = new AudioEntity();
                SvUgcMediaEntity entity = new SvUgcMediaEntity();
                audio.mUgcMediaEntity = entity;
                videos.add(audio);
                entity.mId = cursor.getInt(0);
                entity.mPath = cursor.getString(1);
                entity.mDuration = cursor.getInt(2);
                entity.mSize = cursor.getLong(3);
                entity.mName = cursor.getString(4);
                entity.mDate = cursor.getLong(5);
                entity.type = 1;
                resolveAddress(entity.mPath);
            }
            cursor.close();

            Logger.debug(TAG,"scannerVideo: " + JsonUtils.toJson(videos));
        }

    }

    /**
     * Reads every thumbnail row into thumbnails, keyed by video id; a later row for the same id
     * overwrites an earlier one.
     */
    private void loadVideoThumbnails() {
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        Cursor cursor = resolver.query(uri,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                        MediaStore.Video.Thumbnails.DATA}, null, null,
                MediaStore.Video.Thumbnails.VIDEO_ID + " ASC");
        if (cursor != null) {
            thumbnails.clear();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                thumbnails.put(id, path);
            }
            cursor.close();
        }

        Logger.debug(TAG,"scanVideoThumb: " + thumbnails.toString());
    }

    /**
     * A video with no thumbnail row gets a null cover; the null check skips wrappers that have no
     * inner entity.
     */
    private void attachThumbnails() {
        for (AudioEntity entity : videos) {
            if (entity.mUgcMediaEntity != null) {
                entity.mUgcMediaEntity.mCoverPath =
                        thumbnails.get(entity.mUgcMediaEntity.mId);
            }
        }
    }

    /**
     * Rebuilds allMedia from scratch as videos, then audios, then images, before sorting by mDate.
     */
    private void mergeAndSort() {
        allMedia.clear();
        allMedia.addAll(videos);
        allMedia.addAll(audios);
        allMedia.addAll(images);
        if(Logger.DEBUG) {
            Logger.debug(TAG,"total size: " + allMedia.size());
        }
        // Newest first
        Collections.sort(allMedia, new Comparator<AudioEntity>() {
            @Override
            public int compare(AudioEntity lhs, AudioEntity rhs) {
                return compareByDate(lhs, rhs);
            }

            public int compareByDate(AudioEntity lhs, AudioEntity rhs) {
                // The difference is negated to sort in descending order. Example: dates 200 and
                // 100 give -(200 - 100) = -100, so the 200 entry comes first. Equal dates keep
                // insertion order because Collections.sort is stable.
                return -(int) (lhs.mUgcMediaEntity.mDate - rhs.mUgcMediaEntity.mDate);
            }
        });

    }

    /**
     * 扫描图片
     */
    private void loadImages() {
        // Queries every external image with no filter, newest first; each row becomes type 3 and
        // goes through resolveAddress, so scan time grows with one EXIF read per image plus any
        // geocoder lookups.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();

        Cursor cursor = resolver
                .query(uri, imageProjection, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            images.clear();
            if(Logger.DEBUG) {
                Logger.debug(TAG,"start scanImages: " + images.size());
            }
            while (cursor.moveToNext()) {
                AudioEntity audio = new AudioEntity();
                SvUgcMediaEntity entity = new SvUgcMediaEntity();
                audio.mUgcMediaEntity = entity;
                images.add(audio);
                entity.mId = cursor.getInt(0);
                entity.mPath = cursor.getString(1);
                entity.mName = cursor.getString(2);
                entity.mDate = cursor.getLong(3);
                entity.type = 3;

                //缓存地理信息
                resolveAddress(entity.mPath);
            }
            cursor.close();
            if(Logger.DEBUG) {
                Logger.debug(TAG,"end scanImages: " + images.size());
            }
        }

    }

    /**
     * Reusable output buffer for getLatLong, overwritten on each resolveAddress call.
     */
    private float[] latLng = new float[2];
    /**
     * Holds geocoded addresses under the String.format key from resolveAddress; it is never
     * cleared here, so entries survive across scans and a repeated key costs no new lookup.
     */
    private HashMap<String, Address> addressCache = new HashMap<>();

    /**
     * Reads GPS tags from the file's EXIF data and, on a cache miss, asks the geocoder for at most
     * one address, which it stores in addressCache. Nothing is returned or set on the entity, and
     * a null or empty path is skipped.
     */
    private void resolveAddress(final String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            try {
                ExifInterface exifInterface = new ExifInterface(imgPath);
                // getLatLong returns false when the file has no usable GPS tags, and then nothing
                // else happens.
                boolean isLatLng = exifInterface.getLatLong(latLng);
                if (isLatLng) {
                    String key = String.format(Locale.getDefault(), "", latLng[0], latLng[1]);
                    Address address = addressCache.get(key);
                    if (address == null) {
                        // A null or empty result is not cached, so the same key is looked up again
                        // on its next occurrence.
                        List<Address> addresses = geocoder
                                .getFromLocation(latLng[0], latLng[1], 1);
                        if (addresses != null && addresses.size() > 0) {
                            address = addresses.get(0);
                            addressCache.put(key, address);// 缓存
                        }
                        if(Logger.DEBUG) {
                            Logger.debug(TAG,"addresses: " + addresses);
                        }
                    }


                }
            } catch (IOException e) {
                // A file that cannot be read or a failed geocoder call only prints the stack
                // trace, so one bad file does not stop the scan.
                e.printStackTrace();
            }
        }

    }
}
