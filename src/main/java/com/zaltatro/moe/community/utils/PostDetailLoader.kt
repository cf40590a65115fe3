/*
 * Fetches one post's detail and drives an inflated loading/error tip layout around the request.
 * bind must run first: it stores the id, owner and listener (lateinit fields) and inflates the
 * stub. loadPost sends getPostDetail and delivers the reply through a callback bound to the owner
 * under code 1683. A success carrying a Post hides the tip layout and passes the Post to the
 * listener; any other reply shows the net-error view, whose retry shows loading and calls loadPost
 * again.
 */
package com.zaltatro.moe.community.utils

import android.arch.lifecycle.LifecycleOwner
import android.view.View
import android.view.ViewStub
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.EmptyTipsHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.news.api.NewsApi

class PostDetailLoader {

    private var loadingErrorView: View? = null
    private var loadingView: View? = null
    private var errorView: View? = null
    private var pageState: EmptyTipsHelper? = null
    private lateinit var owner: LifecycleOwner
    private lateinit var mPostId: String
    private lateinit var reqListener: PostLoadListener


    /**
     * The service is created on the first loadPost and reused for retries.
     */
    private val newsServiceLazy: NewsApi by lazy {
        RetrofitApiClient.getInstance().createService(NewsApi::class.java)
    }

    fun bind(postId: String?, owner: LifecycleOwner, loadingErrorViewStub: ViewStub, reqListener: PostLoadListener) {
        // A null id becomes an empty-string id, which is still requested.
        this.mPostId = postId ?: ""
        this.reqListener = reqListener
        this.owner = owner
        // Inflating consumes the stub, so bind can run only once per stub.
        loadingErrorView = loadingErrorViewStub.inflate()
        this.loadingView = loadingErrorView?.findViewById(R.id.tipViewLoading)
        errorView = loadingErrorView?.findViewById(R.id.tipViewNetError)
        pageState = EmptyTipsHelper(errorView, object : EmptyTipsHelper.OnRetryListener {
            override fun requestData() {
                loadingView?.setVisible()
                loadPost()
            }
        })
    }

    fun loadPost() {
        val observable = newsServiceLazy.getPostDetail(mPostId, 1, 1)
        val p = object : BaseLogic.LogicCallback {
            override fun onLogicCallback(geter: UIGeter, what: Int) {
                // The success branch still checks the payload type; a non-Post result is treated
                // like a network error.
                if (what == 1683.offsetBy200()) {
                    val returnObject = geter.returnObject
                    if (returnObject is Post) {
                        loadingErrorView?.setGone()
                        reqListener.onPostLoaded(returnObject)
                    } else {
                        loadingView?.setGone()
                        pageState?.showNetError()
                    }
                } else if (what == filterCode(1683, what)) {
                    loadingView?.setGone()
                    pageState?.showNetError()
                }
            }
        }
        observable.bindOwnerCallback(owner, p, 1683)
    }

    interface PostLoadListener {
        fun onPostLoaded(post: Post)
    }

    companion object
}
