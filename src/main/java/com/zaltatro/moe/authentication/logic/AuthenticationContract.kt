/*
 * Pairs the screen's display callbacks with the actions it asks of its presenter. Photos are named
 * by slot id, and the presenter uses slots 1 to 3. Calling detach ends the pairing.
 */
package com.zaltatro.moe.authentication.logic

import com.zaltatro.moe.authentication.entity.AuthApplicationInfoEntity
import java.io.File

interface AuthenticationContract {

    interface AuthenticationView {
        fun showAuthApplicationInfo(info : AuthApplicationInfoEntity)

        fun showApplySuccess( )

        fun showPhoto(id : Int, url : String?)

        /**
         * Gives back the same slot id and file that were passed to uploadPhoto.
         */
        fun showUploadSuccess(id : Int, file : File?)
    }

    interface Presenter {
        fun applyAuthentication(gender : Int, realName : String, platform : String,
                                nickname : String, province : String, city : String, postLink : String)

        fun uploadPhoto(id : Int, file : File)

        fun detach()
    }
}
