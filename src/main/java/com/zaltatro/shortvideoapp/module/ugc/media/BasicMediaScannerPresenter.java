/*
 * Scans the device's external MediaStore for audio and video files whose duration lies strictly
 * between two fixed bounds, attaches video thumbnail paths, and hands one merged, date-sorted list
 * to the view. loadMedia runs the steps in a fixed order on an RxJava io thread. loadAudios and
 * loadVideos fill their lists, then loadVideoThumbnails builds an id-to-path map. attachThumbnails
 * copies those paths onto the video entries, and mergeAndSort rebuilds allMedia. The result stays
 * in allMedia as a cache and reaches the view on the main thread; release clears the lists and
 * unsubscribes from any pending scan.
 */
package com.zaltatro.shortvideoapp.module.ugc.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BasicMediaScannerPresenter implements MediaScannerContract.Presenter {

    private static final String TAG = "SvUgcMediaScannerPresenter";


    /**
     * Column order fixes the indices loadVideos reads: 0 into mId, 1 path, 2 duration, 3 size, 4
     * name and 5 date; inserting a column shifts all of them.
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
     * Filled into the two placeholders of both the audio and the video query, giving DURATION >
     * 5000 AND DURATION < 6010000 in MediaStore milliseconds; both bounds are exclusive, so an
     * item of exactly 5000 is skipped.
     */
    public final static String[] durationArgs = new String[]{
            String.valueOf(5 * 1000), String.valueOf(6010 * 1000)};

    /**
     * loadAudios skips index 2 and reads duration, size, name and date from indices 3 to 6, so
     * these positions must stay in step with that method.
     */
    public static final String[] audioProjection = new String[]{
            "",
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    public final static String[] albumArtProjection = new String[]{
            "album_art"
    };

    /**
     * Latest scan subscription, held so release can unsubscribe from it.
     */
    private Subscription subscription;
    private MediaScannerContract.MediaScannerView<SvUgcMediaEntity> view;

    /**
     * Per-kind results of the latest scan; each loader clears its list only when its query returns
     * a cursor, so a null cursor leaves the previous entries in place.
     */
    List<SvUgcMediaEntity> videos;
    List<SvUgcMediaEntity> audios;

    /**
     * Merged result given to the view; while it is non-empty it also serves as the cache that lets
     * loadMedia skip a rescan.
     */
    List<SvUgcMediaEntity> allMedia;

    /**
     * Maps a video id to its thumbnail path; loadVideoThumbnails fills it and attachThumbnails
     * reads it.
     */
    SparseArray<String> videoThumbs;
    SparseArray<String> thumbnails;

    /**
     * Only creates empty containers; no scan starts until loadMedia is called, and restoreState
     * does nothing here, so the bundle has no effect.
     */
    public BasicMediaScannerPresenter(MediaScannerContract.MediaScannerView<SvUgcMediaEntity> view,
            Bundle intentBundle) {
        this.view = view;
        videos = new ArrayList<>();
        audios = new ArrayList<>();
        allMedia = new ArrayList<>();

        videoThumbs = new SparseArray<>();
        thumbnails = new SparseArray<>();
        restoreState(intentBundle);
    }

    @Override
    public void loadMedia(boolean forceUpdate) {
        // A null view counts as active; otherwise nothing happens once the view reports it is no
        // longer alive.
        if (!isActive()) {
            return;
        }

        // Reuse the cached result unless a rescan is forced
        if (!forceUpdate && !allMedia.isEmpty()) {
            if (view != null) {
                view.onDataLoaded(true,allMedia);
            }
            return;
        }

        // The steps must run in this order: attachThumbnails needs both videos and videoThumbs
        // filled, and mergeAndSort needs the covers already set. A scan that finds nothing leaves
        // allMedia empty, so the cache check above never hits and every later call rescans.
        subscription =  Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                runScan((Subscriber) o);
            }

            public void runScan(Subscriber<? super Object> subscriber) {
                loadAudios();
                loadVideos();
                loadVideoThumbnails();
                attachThumbnails();
                mergeAndSort();
                // The emitted value is ignored; the subscriber below reads the allMedia field
                // directly.
                subscriber.onNext(allMedia);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Logger.debug(TAG,"call: onUpdateView");
                        if (view != null) {
                            view.onDataLoaded(true,allMedia);
                        }
                    }
                }, new SimpleErrorAction());
    }


    @Override
    public void restoreState(Bundle savedState) {

    }

    @Override
    public void release() {
        // Clearing allMedia makes the next loadMedia rescan instead of reusing old results;
        // unsubscribing keeps a scan still in flight from delivering to the view.
        allMedia.clear();
        videos.clear();
        thumbnails.clear();
        videoThumbs.clear();
        audios.clear();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean isActive() {
        // loadMedia uses this as its guard.
        return view == null || view.isAlive();
    }

    /**
     * Queries external audio within the durationArgs range, newest modification date first, and
     * rebuilds audios from the rows; each entry gets type 2.
     */
    private void loadAudios() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        Cursor cursor = resolver
                .query(uri, audioProjection, MediaStore.Audio.Media.DURATION + ">? AND "
                        + MediaStore.Audio.Media.DURATION + "<?", durationArgs,
                        MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            audios.clear();
            while (cursor.moveToNext()) {
                SvUgcMediaEntity entity = new SvUgcMediaEntity();
                audios.add(entity);
                entity.mId = cursor.getInt(0);
                entity.mPath = cursor.getString(1);
                entity.mDuration = cursor.getInt(3);
                entity.mSize = cursor.getLong(4);
                entity.mName = cursor.getString(5);
                entity.mDate = cursor.getLong(6);
                entity.type = 2;
            }
            cursor.close();

            Logger.debug(TAG,"scannerAudio: " + JsonUtils.toJson(audios));
        }

    }

    /**
     * Works like loadAudios for external video with the same duration bounds but uses the index
     * layout of videoProjection; each entry gets type 1.
     */
    private void loadVideos() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        Cursor cursor = resolver
                .query(uri, videoProjection, MediaStore.Video.Media.DURATION + ">? AND "
                        + MediaStore.Video.Media.DURATION + "<?", durationArgs,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            videos.clear();
            while (cursor.moveToNext()) {
                SvUgcMediaEntity entity = new SvUgcMediaEntity();
                videos.add(entity);
                entity.mId = cursor.getInt(0);
                entity.mPath = cursor.getString(1);
                entity.mDuration = cursor.getInt(2);
                entity.mSize = cursor.getLong(3);
                entity.mName = cursor.getString(4);
                entity.mDate = cursor.getLong(5);
                entity.type = 1;
            }
            cursor.close();

            Logger.debug(TAG,"scannerVideo: " + JsonUtils.toJson(videos));
        }

    }

    /**
     * Reads every thumbnail row without a filter into videoThumbs, keyed by the owning video's id;
     * a later row for the same id replaces an earlier one.
     */
    private void loadVideoThumbnails() {
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getResolver();
        Cursor cursor = resolver.query(uri,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                        MediaStore.Video.Thumbnails.DATA}, null, null,
                MediaStore.Video.Thumbnails.VIDEO_ID + " ASC");
        if (cursor != null) {
            videoThumbs.clear();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                videoThumbs.put(id, path);
            }
            cursor.close();
        }

        Logger.debug(TAG,"scanVideoThumb: " + videoThumbs.toString());
    }

    /**
     * A video whose id has no thumbnail row gets a null cover path; audio entries are not touched.
     */
    private void attachThumbnails() {
        for (SvUgcMediaEntity entity : videos) {
            entity.mCoverPath = videoThumbs.get(entity.mId);
        }
    }

    /**
     * Rebuilds allMedia as videos followed by audios, then sorts by mDate ascending, oldest first.
     * Example: dates 100 and 200 give 100 - 200 = -100, so the 100 entry comes first.
     * Collections.sort is stable, so when dates are equal videos stay ahead of audios.
     */
    private void mergeAndSort() {
        allMedia.clear();
        allMedia.addAll(videos);
        allMedia.addAll(audios);
        Collections.sort(allMedia, new Comparator<SvUgcMediaEntity>() {
            @Override
            public int compare(SvUgcMediaEntity lhs, SvUgcMediaEntity rhs) {
                return compareByDate(lhs, rhs);
            }

            public int compareByDate(SvUgcMediaEntity lhs, SvUgcMediaEntity rhs) {
                return (int) (lhs.mDate - rhs.mDate);
            }
        });

    }
}
