/*
 * Creates or edits a favorite folder, uploading an optional cover image first. saveFavorite checks
 * the title and writes title and privacy into a private copy of the entity. It then either submits
 * at once, or compresses the cover on an IO thread, uploads it (the original if compression
 * fails), stores the returned URL and submits. submitEntity sends a signed create or edit request
 * and reports success to the view on the main thread.
 */
package com.zaltatro.moe.favorite.presenter

import android.text.TextUtils
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.favorite.api.FavoriteApi
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.utils.ImageUploader
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

/**
 * Description: 编辑收藏夹信息
 */

class FavoriteSavePresenter(private var loadingView: LoadingView?, private var toastView: TitleCallback?, entity: FavoriteEntity?) : FavoriteSaveContract.SavePresenter {

    private val api: FavoriteApi = RetrofitApiClient.getInstance().createService(FavoriteApi::class.java)

    private var view: FavoriteSaveContract.SaveView? = null

    /**
     * Edits go to this copy, not to the entity the caller passed in.
     */
    private val entity: FavoriteEntity = entity?.copy() ?: FavoriteEntity()

    /**
     * Reads the constructor parameter, so it is true whenever an existing folder was passed. It
     * chooses edit over create and adds the id field.
     */
    private val isEdit = entity != null

    /**
     * Set by setCoverFile and cleared after a successful upload, so a repeat save after a failed
     * submit does not upload again.
     */
    private var coverFile: File? = null

    /**
     * Holds only the latest subscription: first the compression one, then the submit one.
     */
    private var disposable: Disposable? = null

    /**
     * The image upload has no disposable; its callbacks stop by checking whether view is null.
     */
    override fun detachView() {
        disposable?.dispose()
        view = null
    }

    override fun attachView(view: FavoriteSaveContract.SaveView) {
        this.view = view
    }

    /**
     * 保存待上传的图片
     *
     * @param file 待上传的图片文件
     */
    override fun setCoverFile(file: File) {
        coverFile = file
    }

    override fun saveFavorite(title: String, isPrivate: Boolean) {

        // Only an empty title is rejected; a title made of spaces passes.
        if (TextUtils.isEmpty(title)) {
            toastView?.setTitleRes(R.string.error_favorite_title_empty)
            return
        }

        entity.title = title
        entity.setPrivate(isPrivate)

        // Hidden again on upload failure, when the submit request completes, or when it fails.
        loadingView?.show()

        // 优先处理图片
        if (coverFile != null) {
            compressCover(coverFile!!)
        } else {
            // 直接提交
            submitEntity()
        }
    }

    /**
     * Both scheduling steps use IO, so uploadCover is also called off the main thread.
     */
    private fun compressCover(file: File) {

        Observable.create(CompressOnSubscribe(file))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {}

                    override fun onNext(t: Any) {
                        uploadCover(t as File)
                    }

                    override fun onError(e: Throwable) {
                        // 继续上传原图
                        uploadCover(file)
                    }

                })
    }

    private fun uploadCover(file: File) {

        ImageUploader.getInstance().uploadImageAsync(
                file, object : ImageUploader.UploadCallback {
            override fun onSuccess(url: String) {
                // The presenter is detached: nothing more is done, and the loading view is left as
                // it is.
                if (view == null) return
                entity.cover = url
                // 置空 表示已成功上传
                coverFile = null

                // 向服务器提交收藏夹信息
                submitEntity()
            }

            // coverFile is kept, so the next saveFavorite tries the upload again.
            override fun onFailure(desc: String) {
                if (view == null) return
                toastView?.setTitleText(desc)
                loadingView?.hide()
            }
        })
    }

    private fun submitEntity() {

        val map = linkedMapOf<String, String>()
        map.put("title", entity.title ?: "")
        // 封面图片可为空
        map.put("cover_img", entity.cover ?: "")
        // Privacy is sent as "1" for private and "0" for public.
        map.put("is_private", if (entity.isPrivate()) "1" else "0")
        if (isEdit) {
            map.put("id", entity.id.toString())
        }

        val map3 = SecureTokenUtil.token(map, null)
        // The edit reply is rewrapped with the local entity as its data, so both branches give
        // onNext a ResponseWrapper holding a FavoriteEntity. A create reply keeps whatever data
        // the server returned.
        val call = if (isEdit) api.editFolder(map3)
                .map { t -> ResponseWrapper(t.statusCode, t.message, entity) } else api.createFolder(map3)

        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {
                        loadingView?.hide()
                    }

                    @Suppress("UNCHECKED_CAST")
                    override fun onNext(t: Any) {

                        val wrapper = t as ResponseWrapper<FavoriteEntity>
                        if (wrapper.isSuccess()) {
                            // If the reply has no data, a copy of the local entity is reported
                            // instead.
                            view?.showSaveSuccess(wrapper.data ?: entity.copy())
                            toastView?.setTitleRes(R.string.save_favorite_success)
                        } else {
                            toastView?.setTitleText(wrapper.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingView?.hide()
                        toastView?.setTitleRes(if (e is IOException) R.string.other_net_err else R.string.server_err)
                    }

                })
    }

    /**
     * Emits the Luban-compressed file once and completes, or passes an IOException on as an error.
     * Nothing is emitted after the subscription is disposed.
     */
    private class CompressOnSubscribe(private val file: File) : ObservableOnSubscribe<File> {

        override fun subscribe(emitter: ObservableEmitter<File>) {
            try {
                val compressedImage = Luban.with(MyApplication.getContext())
                        .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                        .get(file.absolutePath)
                if (!emitter.isDisposed) {
                    emitter.onNext(compressedImage)
                    emitter.onComplete()
                }
            } catch (e: IOException) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

}
