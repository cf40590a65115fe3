/*
 * Shows a loading dialog while CombinePhotos builds a bitmap from the images passed in the intent,
 * then saves that bitmap as a JPEG in the public Pictures directory. start() writes the images,
 * width, span count and config name into extras, and onCreate reads them back. It finishes at once
 * when there are no images, makes sure Fresco is initialized, and runs CombinePhotos with an
 * observer. onNext saves the bitmap, shows a toast and finishes. onError shows a failure toast and
 * finishes. onDestroy clears Fresco's memory caches.
 */
package com.zaltatro.moe.community.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.zaltatro.fanxing.core.common.utils.ImageUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.base.utils.image.FrescoPipelineFactory
import com.zaltatro.moe.community.entity.ParcelableMoeImage
import com.zaltatro.moe.community.logic.CombinePhotos
import io.reactivex.schedulers.Schedulers
import java.io.File

class CombinePhotosActivity : FragmentActivity() {
    private var combinePhotos: CombinePhotos? = null
    /**
     * 可用于展示加载效果
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_loading)
        // Touches outside the dialog do not close it, so the activity stays until saving succeeds
        // or fails.
        setFinishOnTouchOutside(false)
        val extras = intent
        val images = extras.getParcelableArrayListExtra<ParcelableMoeImage>(IMAGES)
        // Missing extras fall back to width 0, span count 1 and RGB_565. A name written by start,
        // such as "ARGB_8888", maps back through valueOf.
        val maxWidth = extras.getIntExtra(WIDTH, 0)
        val spanCount = extras.getIntExtra(SIZE, 1)
        val configName = extras.getStringExtra(CONFIG)
        val config = configName?.let { Bitmap.Config.valueOf(it) } ?: Bitmap.Config.RGB_565
        if (images == null || images.isEmpty()) {
            finish()
            return
        }
        // Fresco is initialized here only when it has not been yet, since CombinePhotos runs right
        // after and may load images through it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this, FrescoPipelineFactory.getFrescoPipeline(this))
        }

        if(combinePhotos==null)
            // Both scheduler arguments are Schedulers.io(), and the activity lifecycle is passed
            // in along with them.
            combinePhotos = CombinePhotos(Schedulers.io(), Schedulers.io(), lifecycle)
        combinePhotos?.execute(object : DefaultObserver<Bitmap>() {
            override fun onNext(value: Bitmap) {
                saveBitmap(value)
            }

            private fun saveBitmap(bitmap: Bitmap) {
                val picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // The file name is the current time in milliseconds, so a value of 123456789 gives
                // 123456789.jpg.
                val fileName = System.currentTimeMillis()
                val screenshotFile = File(picturesDirectory, fileName.toString() + ".jpg")
                // Compresses as JPEG at quality 80 and reports success as a boolean.
                val result = ImageUtils.saveBitmap(bitmap, screenshotFile.absolutePath, Bitmap.CompressFormat.JPEG, 80)

                if (!result) {
                    ToastUtils.show(applicationContext, "保存失败")
                } else {
                    // The media scanner broadcast lets the gallery pick up the new file.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(screenshotFile)))
                    ToastUtils.show(applicationContext, "已保存到图库")
                }
                // The bitmap is recycled after it is written, and the activity finishes whether
                // the save succeeded or failed.
                bitmap.recycle()
                finish()
            }

            override fun onError(e: Throwable) {
                // Any error from the combine step ends in the same failure toast and closes the
                // activity.
                ToastUtils.show(applicationContext, "保存失败")
                finish()
            }
        }, CombinePhotos.CombinePhotosParams(images, maxWidth, spanCount, config))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears Fresco's in-memory caches once the activity is destroyed.
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    companion object {
        /**
         * These keys are shared by start and onCreate, so both must use the same names.
         */
        private val IMAGES = "images"
        private val WIDTH = "width"
        private val SIZE = "size"
        private val CONFIG = "config"

        fun start(context: Context, images: List<ParcelableMoeImage>, maxWidth: Int, spanCount: Int, config: Bitmap.Config) {
            val intent = Intent(context, CombinePhotosActivity::class.java)
            intent.putParcelableArrayListExtra(IMAGES, ArrayList(images))
            intent.putExtra(WIDTH, maxWidth)
            intent.putExtra(SIZE, spanCount)
            intent.putExtra(CONFIG, config.name)
            context.startActivity(intent)
        }
    }
}
