/*
 * Subsampling image view that loads a remote image by first resolving it to a local file and
 * passing that file to a caller callback. loadImage checks the pipeline's disk cache for the
 * request; on a hit it calls back at once, on a miss it fetches the encoded bytes through Fresco
 * and waits for FileCacheSubscriber to report the cached file. Tile decoding and the fetch's
 * callbacks share one background executor. At most one fetch is tracked at a time in dataSource,
 * closed when a new load replaces it or when the view leaves the window.
 */
package com.zaltatro.moe.community.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.util.AttributeSet
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.image.FrescoPipelineFactory
import com.zaltatro.moe.base.utils.image.ImageRequestUtils
import java.io.File
import java.util.concurrent.Executor

class MoeSubsamplingScaleImageView : SubsamplingScaleImageView {
    constructor(context: Context?) : super(context) {
        // Prefer the image pipeline's executor, fall back to AsyncTask's pool
        executor = FrescoPipelineFactory.getFrescoPipeline(getContext().applicationContext)?.executorSupplier?.forBackgroundTasks() ?: AsyncTask.THREAD_POOL_EXECUTOR
        setExecutor(executor)
    }

    constructor(context: Context?, attr: AttributeSet?) : super(context, attr) {
        executor = FrescoPipelineFactory.getFrescoPipeline(getContext().applicationContext)?.executorSupplier?.forBackgroundTasks() ?: AsyncTask.THREAD_POOL_EXECUTOR
        setExecutor(executor)
    }

    private val executor: Executor
    private var dataSource: DataSource<CloseableReference<PooledByteBuffer>>? = null
    fun loadImage(url: String, bitmapConfig: Bitmap.Config, c: ((File) -> Unit)?) {
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setRotationOptions(RotationOptions.autoRotateAtRenderTime())
                .setImageDecodeOptions(ImageDecodeOptionsBuilder().setBitmapConfig(bitmapConfig)
                        .build())
                .build()
        val file = ImageRequestUtils.getCachedFile(request)
        // On a hit the callback runs synchronously on the caller's thread; on a miss it runs later
        // on the UI thread.
        if (file.exists()) {
            KGLog.d("Subsampling cache hit $file")
            // Closes any fetch still running from an earlier call so it is not left running after
            // this load is served from disk.
            dataSource?.close()
            dataSource = null
            c?.invoke(file)
        } else {
            KGLog.d("Subsampling cache missed, url $url")
            dataSource?.close()
            dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, true)
            dataSource?.subscribe(object : FileCacheSubscriber(context.applicationContext) {
                override fun onProgress(p: Int) {
                    KGLog.d("Subsampling onProgress $p")
                }

                override fun onFileCached(image: File) {
                    // Subscriber callbacks arrive on the background executor, so the callback is
                    // posted to the UI thread before it runs.
                    post {
                        KGLog.d("Subsampling success $image")
                        c?.invoke(image)
                    }
                }

                // Failures are only logged; the callback is not invoked for this load.
                override fun onError(e: Throwable) {
                    KGLog.d("Subsampling failed $e")
                }
            }, executor)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        KGLog.d("onDetachedFromWindow")
        // Stops any in-flight fetch on detach; the reference is kept, so the next loadImage closes
        // it again before replacing it.
        dataSource?.close()
    }
}
