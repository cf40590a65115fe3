/*
 * Shows recommended subject groups in a vertical list. Views are bound first, with a retry hook
 * that reruns the load. addListeners then creates the adapter over the shared subjects list, so it
 * must run before the first load reaches setData. beginAction shows the loading view and starts a
 * coroutine on a main scope, with the job bound to the fragment lifecycle. The request result
 * either replaces the list contents or shows an error, and the loading view is hidden in both
 * cases.
 */
package com.zaltatro.moe.subject.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltatro.common.coroutines.bindLifecycle
import com.zaltatro.common.coroutines.runSuspendCatching
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.utils.EmptyTipsHelper
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.subject.adapter.OnSubjectClickListener
import com.zaltatro.moe.subject.adapter.SubjectRecommendAdapter
import com.zaltatro.moe.subject.api.TopicApi
import com.zaltatro.moe.subject.entity.RecommendSubjectEntity
import com.zaltatro.moe.widget.LinearLayoutLoading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode

class SubjectRecommendFragment : BaseCompatFragment() {
    private lateinit var mAdapter: SubjectRecommendAdapter

    private val mainScope: CoroutineScope by lazy(LazyThreadSafetyMode.NONE) { MainScope() }
    private val topicApi: TopicApi by lazy(LazyThreadSafetyMode.NONE) {
        createService(
            TopicApi::class.java
        )
    }
    private val subjects = ArrayList<RecommendSubjectEntity>()


    private var listener: OnSubjectClickListener? = null
    private var loadingPresenter: EmptyTipsHelper? = null
    override fun bindViews(view: View) {
        super.bindViews(view)
        loadingPresenter = EmptyTipsHelper(
            view,
            object : EmptyTipsHelper.OnRetryListener {
                override fun requestData() {
                    beginAction()
                }
            })
    }

    override fun addListeners() {
        super.addListeners()
        // The listener is read only once, here, so later changes to the field do not reach the
        // adapter.
        mAdapter = SubjectRecommendAdapter(this, subjects, listener)
        view!!.findViewById<RecyclerView>(R.id.subject_recycler_view).adapter = mAdapter

        view!!.findViewById<RecyclerView>(R.id.subject_recycler_view).layoutManager =
            LinearLayoutManager(context)
    }

    override fun beginAction() {
        val loading = view!!.findViewById<LinearLayoutLoading>(R.id.loading_root)
        loading.setVisible()

        mainScope.launch {
            getApiData()
        }.bindLifecycle(lifecycle)
    }

    private suspend fun getApiData() {
        val apiResponse = runSuspendCatching {
            topicApi.loadHotTopics()
        }
        val geter = apiResponse.toUIGeter()
        // A failed call, or a success whose payload is not a list, goes to the error branch. A
        // null payload also fails the is check.
        if (geter.isSuccess && geter.getReturnObject() is List<*>) {
            loadingPresenter?.hide()
            // The list is cleared and refilled in place because the adapter was built around this
            // same list instance.
            subjects.clear()
            // 接口返回的数据
            subjects.addAll(geter.returnObject as List<RecommendSubjectEntity>)
            mAdapter.setData(subjects)
            mAdapter.notifyDataSetChanged()
        } else {
            loadingPresenter?.showErrorByCode(geter.returnCode, geter.message)
        }
        // This runs after either branch, so the loading view shown by a retry is always hidden
        // again.
        val loading = view!!.findViewById<LinearLayoutLoading>(R.id.loading_root)
        loading.setGone()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_subject_recommend
    }

    companion object {
    }
}
