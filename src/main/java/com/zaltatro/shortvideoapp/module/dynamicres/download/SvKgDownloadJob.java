/*
 * A download job for one SvResItem that wraps a FileDownloader task for the item's URL. Once the
 * downloader reports the file complete through setMessage, the job checks the file against the
 * item's digest on an IO thread. If the check passes, it moves the file into the resource folder
 * and writes a .ver version marker. The job's message starts as the digest, which is also the
 * library task's tag, so the downloader can match library callbacks to this job.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.util.Log;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.download.AbstractDownloadTask;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;
import com.zaltatro.video.utils.AudioFileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 对DownloadTask的方法进行重载，下载完成后校验并移动文件
 */
public class SvKgDownloadJob extends AbstractDownloadTask<SvResItem> {
    public BaseDownloadTask downloadTask;
    private Subscription subscription;

    public SvKgDownloadJob(SvResItem item){
        super(item);
        downloadTask = FileDownloader.getImpl().create(getTag()).setTag((Object) item.digest);
        message = item.digest;
    }

    @Override
    public String getTag(){
        return result!=null? result.url: null;
    }

    @Override
    public void cancel() {
    }


    @Override
    public void setProgress(int progress){

    }

    @Override
    public void setMessage(String pathForSuccess){
        Log.d("SvKgDownloadJobImpl", "onSuccess pathForSuccess: " + pathForSuccess);
        // Each completion unsubscribes any earlier handling before scheduling a new one.
        // Exceptions from handleDownloadedFile are caught and dropped, and subscribe() is given no
        // error handler.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = rx.Observable.just(pathForSuccess).map(new Func1<String, Void>() {
            @Override
            public Void call(String s) {
                try {
                    handleDownloadedFile(s);
                }catch (Exception e){
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        
    }

    private void handleDownloadedFile(String pathForSuccess) {
        Logger.debug("svdyres handDownloadedFile pathForSuccess = " + pathForSuccess);
        File mbResFile = new File(pathForSuccess);
        // The expected digest is not the plain file MD5: the file's MD5 is joined with a fixed
        // suffix and hashed again, and the comparison ignores case.
        String md5 =  CacheKeyUtils.md5(CacheKeyUtils.md5(mbResFile) + "*sv?file" + "^" + 6);
        if(result.digest.equalsIgnoreCase(md5)){
            // The old folder is deleted first so that no files from the previous version remain,
            // and the .ver marker is written last, after the move.
            AudioFileUtil.delete(result.localPath);
            AudioFileUtil.moveFile(pathForSuccess,result.localPath);
            AudioFileUtil.delete(pathForSuccess);
            AudioFileUtil.writeToFile(result.localPath+ File.separator + ".ver",String.valueOf(result.version), false);
        } else {
            AudioFileUtil.delete(pathForSuccess);
            // The previous version's .ver goes too, so a new version that fails verification is
            // downloaded again although its version is already stored.
            AudioFileUtil.delete(result.localPath + File.separator + ".ver");
        }
    }

}
