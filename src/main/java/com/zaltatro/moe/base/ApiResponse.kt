package com.zaltatro.moe.base

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.common.ErrorCodeMessages
import com.zaltatro.moe.common.gson.KGBaseResultTypeAdapterFactory

@JsonAdapter(KGBaseResultTypeAdapterFactory::class)
class ApiResponse<T>(
    @SerializedName("status")
    private val status: Int = -1,
    @SerializedName("error_code")
    val errorCode: Int = -1,
    @SerializedName("message")
    private val rawMessage: String? = null,
    @SerializedName("data")
    val data: T? = null
) {
    // Falls back to the message registered for the error code when the server sent none
    val message: String
        get() = if (rawMessage.isNullOrEmpty()) ErrorCodeMessages.getErrorMessage(errorCode) else rawMessage

    /**
     * Needs both status 1 and error code 0; the -1 defaults fail.
     */
    fun isSuccess(): Boolean {
        return status == 1 && errorCode == 0
    }

    companion object {

        fun <T> success(data: T): ApiResponse<T> {
            // The empty message makes the message getter fall back to ErrorCodeMessages for code 0.
            return ApiResponse(1, 0, "", data)
        }

        /**
         * Status 0 keeps isSuccess false even when errorCode is 0.
         */
        fun <T> error(errorCode: Int, message: String): ApiResponse<T> {
            return ApiResponse(0, errorCode, message, null)
        }
    }
}
