/*
 * Saves the bytes of a Fresco image request to a new file in the app cache directory and reports
 * the outcome through three abstract callbacks that a subclass implements. Fresco drives the
 * overridden subscriber methods. Progress is forwarded as a whole percentage until a terminal
 * state sets done, after which onProgress is no longer called. A finished result is streamed from
 * the pooled buffer into the file and then handed to onFileCached. A missing buffer, a copy
 * exception, a failure or a cancellation goes to onError instead.
 */
package com.zaltatro.moe.community.widget

import android.content.Context
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.zaltatro.moe.widget.textview.IoUtils
import java.io.File
import java.io.FileOutputStream

abstract class FileCacheSubscriber(context: Context)
    : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
    private val cacheFile: File
    /**
     * Set by the terminal callbacks and read by onProgressUpdate; Volatile makes the write visible
     * when callbacks arrive on different threads.
     */
    @Volatile private var done = false

    init {
        // The name is the current millisecond time plus a process-wide counter, so the third
        // subscriber created gets a name ending in _3.
        cacheFile = File(context.cacheDir, "${System.currentTimeMillis()}_${nextId()}")
    }

    override fun onProgressUpdate(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        if (!done) {
            // Fractional progress is scaled and then truncated, so 0.378 becomes 37.
            onProgress((dataSource.progress * 100).toInt())
        }
    }

    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        // Intermediate results are ignored; only the final result is written to the file.
        if (dataSource.isFinished.not()) {
            return
        }
        val image = dataSource.result
        val buffer = image?.get()
        var inputStream: PooledByteBufferInputStream? = null
        var outputStream: FileOutputStream? = null
        if (buffer == null) {
            CloseableReference.closeSafely(image)
            IoUtils.closeQuietly(inputStream)
            IoUtils.closeQuietly(outputStream)
            done = true
            onError(RuntimeException("onNewResultImpl"))
            return
        }
        try {
            inputStream = PooledByteBufferInputStream(buffer)
            outputStream = FileOutputStream(cacheFile)
            IoUtils.copy(inputStream, outputStream)
            done = true
            onFileCached(cacheFile)
        } catch (e: Exception) {
            onError(e)
        } finally {
            // The buffer reference and both streams are released whether the copy succeeded or
            // threw.
            CloseableReference.closeSafely(image)
            IoUtils.closeQuietly(inputStream)
            IoUtils.closeQuietly(outputStream)
        }
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        done = true
        onError(RuntimeException("onFailureImpl"))
    }

    override fun onCancellation(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        done = true
        onError(RuntimeException("onCancellation"))
    }

    protected abstract fun onProgress(progress: Int)

    protected abstract fun onFileCached(file: File)

    protected abstract fun onError(throwable: Throwable)

    companion object {
        private var counter = 0

        // Suffix that keeps files created in the same millisecond apart
        @Synchronized
        private fun nextId(): Int {
            counter++
            return counter
        }
    }
}
