/*
 * Stitches a list of remote images into one tall bitmap of a fixed width, stacked top to bottom in
 * list order. buildObservable sizes the output bitmap from the summed image heights. It then
 * builds one Observable per image that fetches it through the Fresco pipeline and draws it onto a
 * shared Canvas through one of two subscriber classes. Each draw shifts the canvas down by the
 * height it drew, so the images must be drawn one after another, which concatArray ensures. The
 * final stream emits the shared bitmap after the last image has been handled.
 */
package com.zaltatro.moe.community.logic

import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.usecase.AutoDisposeUseCase
import com.zaltatro.moe.base.utils.image.ImageRequestUtils
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.widget.textview.IoUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.functions.Function
import java.io.InputStream

class CombinePhotos(
        subscribeOn: Scheduler,
        observeOn: Scheduler,
        lifecycle: Lifecycle
) : AutoDisposeUseCase<Bitmap, CombinePhotos.CombinePhotosParams>(subscribeOn, observeOn, lifecycle) {
    /**
     * Draws a bitmap the pipeline has already decoded onto the shared canvas at the current
     * offset, then reports whether anything was drawn.
     */
    private class DecodedImageSubscriber(
            private val emitter: ObservableEmitter<Boolean>,
            private val width: Int,
            private val canvas: Canvas
    ) : BaseBitmapDataSubscriber() {

        override fun onNewResultImpl(bitmap: Bitmap?) {
            bitmap?.apply {
                val sampleW = bitmap.width
                val sampleH = bitmap.height

                val dw = width
                // Height keeps the source aspect ratio at the target width, using integer
                // division. A 400x300 bitmap at width 800 gives dh = 300*800/400 = 600 and a 2.0
                // by 2.0 scale. A bitmap that is already 800x600 keeps the identity matrix.
                val dh = bitmap.height * dw / bitmap.width
                val matrix = Matrix()
                if (sampleW != dw || sampleH != dh) {
                    matrix.setScale(dw.toFloat() / sampleW, dh.toFloat() / sampleH)
                }
                canvas.drawBitmap(bitmap, matrix, null)
                // Shifting the canvas down by dh makes the next image start directly below this
                // one.
                canvas.translate(0f, dh.toFloat())
            }
            // true means an image was drawn and false means a null bitmap. Completing lets
            // concatArray subscribe to the next image, and the isDisposed check skips emitting
            // once the stream has been cancelled.
            if (!emitter.isDisposed) {
                emitter.onNext(bitmap != null)
                emitter.onComplete()
            }
        }

        /**
         * A failure or cancellation ends the whole combined stream with an error, so no bitmap is
         * emitted.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            if (!emitter.isDisposed) {
                emitter.onError(dataSource.failureCause ?: Exception("Download image failed"))
            }
        }

        override fun onCancellation(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            if (!emitter.isDisposed) {
                emitter.onError(Exception("Download image canceled"))
            }
        }
    }

    /**
     * Handles the encoded path: decodes the fetched bytes with BitmapFactory at the requested
     * Bitmap.Config, draws the result, then recycles it.
     */
    private class EncodedImageSubscriber(
            private val emitter: ObservableEmitter<Boolean>,
            private val targetWidth: Int,
            private val canvas: Canvas,
            private val bitmapConfig: Bitmap.Config
    ) : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            if (!emitter.isDisposed) {
                emitter.onError(dataSource.failureCause ?: Exception("Download image failed"))
            }
        }

        override fun onCancellation(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            if (!emitter.isDisposed) {
                emitter.onError(Exception("Download image canceled"))
            }
        }

        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            // Intermediate results are ignored; only a finished data source is decoded.
            if (!dataSource.isFinished) return
            var parsedBitmap: Bitmap? = null
            val reference = dataSource.result
            val pooledByteBuffer = reference?.get()
            // Missing bytes count as an image not drawn: the subscriber emits false and completes,
            // so the next image still runs and the canvas offset stays put.
            if (pooledByteBuffer == null) {
                if (!emitter.isDisposed) {
                    emitter.onNext(false)
                    emitter.onComplete()
                }
                return
            }
            var inputStream: InputStream? = null
            try {
                inputStream = PooledByteBufferInputStream(pooledByteBuffer)
                val options = BitmapFactory.Options()
                options.inPreferredConfig = bitmapConfig
                parsedBitmap = BitmapFactory.decodeStream(inputStream, null, options)
                parsedBitmap?.apply {
                    val sampleW = parsedBitmap.width
                    val sampleH = parsedBitmap.height

                    val dw = targetWidth
                    // Uses the same aspect-ratio sizing as the decoded path, for example
                    // 300*800/400 = 600.
                    val dh = parsedBitmap.height * dw / parsedBitmap.width
                    val matrix = Matrix()
                    if (sampleW != dw || sampleH != dh) {
                        matrix.setScale(dw.toFloat() / sampleW, dh.toFloat() / sampleH)
                    }
                    canvas.drawBitmap(parsedBitmap, matrix, null)
                    canvas.translate(0f, dh.toFloat())

                    // The pixels are already copied onto the canvas, so the decoded bitmap is
                    // released at once.
                    parsedBitmap.recycle()
                }

                if (!emitter.isDisposed) {
                    emitter.onNext(parsedBitmap != null)
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // A decode or draw exception becomes the stream's error.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } finally {
                // Runs after both success and exception, releasing the pooled reference and its
                // stream.
                CloseableReference.closeSafely(reference)
                IoUtils.closeQuietly(inputStream)
            }
        }
    }

    /**
     * Ignores the Boolean, so whatever the last image reported, the shared canvas bitmap is
     * returned.
     */
    private class BitmapResultMapper(private val bitmap: Bitmap) : Function<Boolean, Bitmap> {

        override fun apply(t: Boolean) = mapToBitmap(t)

        private fun mapToBitmap(it: Boolean): Bitmap {
            return bitmap
        }
    }

    /**
     * targetWidth is the output width; size is passed both to MoeImage.calculateHeight and to
     * image.getUrl.
     */
    class CombinePhotosParams(
            val images: List<IMoeImage>,
            val targetWidth: Int,
            val size: Int,
            val bitmapConfig: Bitmap.Config
    )

    /**
     * Read once from the application instance when the use case is built; images with a calculated
     * height above this value take the encoded path.
     */
    private val renderLimit: Int

    init {
        renderLimit = MyApplication.getInstance().openglRenderLimitValue
    }

    override fun buildObservable(params: CombinePhotosParams): Observable<Bitmap> {
        val imagePipeline = Fresco.getImagePipeline()
        val images = params.images
        val width = params.targetWidth
        val size = params.size
        val config = params.bitmapConfig

        val disposables = ArrayList<Observable<Boolean>>(images.size)

        // Total height is the sum of each image's calculated height at the target width, so
        // heights 300 and 500 give an 800-pixel-tall bitmap. Bitmap.createBitmap needs a positive
        // width and height, so at least one image with a positive height is required.
        var h = 0
        images.forEach {
            h += MoeImage.calculateHeight(it, width, size)
        }

        val bitmap = Bitmap.createBitmap(width, h, config)
        val canvas = Canvas(bitmap)
        // Creating each Observable fetches nothing; the fetch starts only when concatArray
        // subscribes to it.
        images.forEach { image ->
            val height = MoeImage.calculateHeight(image, width, size)

            disposables.add(Observable.create(object : ObservableOnSubscribe<Boolean> {
                @Throws(Exception::class)
                override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                    // The request is sized to the target width and this image's calculated height.
                    val imageRequest = ImageRequestUtils.createRequest(image.getUrl(size), width, height, config)
                    // Images taller than the render limit are decoded here from the encoded bytes
                    if (height > renderLimit) {
                        val dataSource = imagePipeline.fetchEncodedImage(imageRequest, null)
                        // CallerThreadExecutor runs the subscriber callbacks on whichever thread
                        // delivers the result.
                        dataSource.subscribe(EncodedImageSubscriber(emitter, width, canvas, config), com.facebook.common.executors.CallerThreadExecutor.getInstance())
                        // Disposing the stream closes the data source for this image.
                        emitter.setCancellable { dataSource.close() }
                    } else {
                        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
                        dataSource.subscribe(DecodedImageSubscriber(emitter, width, canvas), com.facebook.common.executors.CallerThreadExecutor.getInstance())
                        emitter.setCancellable { dataSource.close() }
                    }
                }
            }))
        }

        // concatArray subscribes to each image only after the previous one completes, so drawing
        // follows list order. takeLast(1) keeps just the final signal, and the map replaces it
        // with the finished bitmap.
        return Observable.concatArray(*disposables.toTypedArray())
                .takeLast(1)
                .map(BitmapResultMapper(bitmap))
    }
}
