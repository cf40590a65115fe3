/*
 * Updates the reward text and image through UserApi.modifyReward; a local file is uploaded first
 * and the upload result becomes reward_img.
 */
package com.zaltatro.moe.me.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable
import java.io.File
import java.util.LinkedHashMap

class ReplyRewardUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<Any>, ReplyRewardUseCase.RewardParams>() {

    /**
     * With text and img, file stays null; with text and file, img is empty and the upload result
     * is used instead.
     */
    class RewardParams {
        val text: String
        val img: String
        val file: File?

        constructor(text: String, img: String) {
            this.text = text
            this.img = img
            this.file = null
        }

        constructor(text: String, file: File) {
            this.text = text
            this.img = ""
            this.file = file
        }

    }

    override fun buildObservable(params: RewardParams): Observable<ResponseWrapper<Any>> {
        // The return inside run exits buildObservable, so the direct setReward call below runs
        // only when file is null.
        params.file?.run {
            return UploadImageUseCase().buildObservable(UploadImageUseCase.UploadParams(this, true, true)).flatMap { setReward(params.text, it) }
        }
        return setReward(params.text, params.img)
    }

    private fun setReward(text: String, img: String): Observable<ResponseWrapper<Any>> {
        // LinkedHashMap keeps reward_text before reward_img when the map is handed to
        // ApiSigner.signParams.
        val map = LinkedHashMap<String, String>().apply {
            put("reward_text", text)
            put("reward_img", img)
        }.let { ApiSigner.signParams(it, null) }
        return api.modifyReward(map)

    }

}
