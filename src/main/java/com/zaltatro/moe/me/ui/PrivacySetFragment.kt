/*
 * Lists permission groups, each with a description, a rules title and a help page link, and marks
 * whether every permission in each group is granted. onReady fills the shared entities list, and
 * addListeners puts a vertical list view over that same list through PrivacySetAdapter. On each
 * resume, onResume recomputes every entry's seted flag from the package manager and redraws the
 * list. addListeners does nothing unless bindViews has already found the list view, because it
 * goes through recyclerView?.run.
 */
package com.zaltatro.moe.me.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.common.permissions.PermissionConstants
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.me.adapter.PrivacySetAdapter
import com.zaltatro.moe.me.entity.PrivacySetEntity
import com.zaltatro.moe.utils.AppConstants

class PrivacySetFragment : SingBaseSupportFragment() {

    /**
     * Taken from the application context when the fragment is built, so permission checks work
     * even while the fragment has no context of its own.
     */
    private val packageManager: PackageManager = MyApplication.getContext().packageManager
    private var recyclerView: RecyclerView? = null
    private var adapter: PrivacySetAdapter? = null
    /**
     * The adapter holds this same list object, so flags changed in onResume appear once the
     * adapter is notified.
     */
    private val entities = ArrayList<PrivacySetEntity>()
    private var cachedViews: SparseArray<View>? = null

    override fun createLogic(): BaseLogic {
        return createPresenter()
    }

    protected fun createPresenter(): ListJsonParser {
        return ListJsonParser(tag, this)
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy_set

    override fun initViews() {
    }

    override fun addListeners() {
        recyclerView?.run {
            layoutManager = LinearLayoutManager(this@PrivacySetFragment.context)
            // The adapter is built only once and reused on later calls.
            if (this@PrivacySetFragment.adapter == null) this@PrivacySetFragment.adapter = PrivacySetAdapter(this@PrivacySetFragment, entities)
            setAdapter(this@PrivacySetFragment.adapter)
        }
    }

    override fun onReady() {
        // Each entry takes a permission group, a description, a rules title, a help page URL built
        // from a relative path, and a false flag that onResume overwrites.
        entities.add(PrivacySetEntity(PermissionConstants.CAMERA, "允许cosama访问您的相机信息", "访问相机功能权限使用规则", AppConstants.buildH5Url("static/html/help/cameraPermission.html"), false))
        entities.add(PrivacySetEntity(PermissionConstants.STORAGE, "允许cosama访问您的相册信息", "相册权限使用规则", AppConstants.buildH5Url("static/html/help/albumPermission.html"), false))
        entities.add(PrivacySetEntity(PermissionConstants.MICROPHONE, "允许cosama访问您的麦克风信息", "麦克风权限使用规则", AppConstants.buildH5Url("static/html/help/microPermission.html"), false))
        entities.add(PrivacySetEntity(PermissionConstants.STORAGE, "允许cosama访问您的文件存储权限", "文件存储权限使用规则", AppConstants.buildH5Url("static/html/help/filePermission.html"), false))
        entities.add(PrivacySetEntity(PermissionConstants.PHONE, "允许cosama访问您的电话信息", "电话权限使用规则", AppConstants.buildH5Url("static/html/help/phonePermission.html"), false))
    }

    override fun onResume() {
        super.onResume()
        // The flag starts true and drops to false at the first permission that is not granted. For
        // example, a group with two permissions where one is denied ends false, and an empty
        // permissionArr stays true.
        for (entity in entities) {
            entity.seted = true
            for (permission in entity.permissionArr) {
                // When the fragment is detached and context is null, the check falls back to the
                // fixed package name.
                if (packageManager.checkPermission(permission, context?.packageName
                        ?: "com.zaltatro.moe") != PackageManager.PERMISSION_GRANTED) {
                    entity.seted = false
                    break
                }
            }
        }
        // If addListeners has not run, adapter is null and only the list flags change.
        adapter?.notifyDataSetChanged()
    }

    override fun onLogicCallback(geter: UIGeter?, callBackCode: Int) {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun bindViews(view: View?) {
        recyclerView = view?.findViewById(R.id.privacy_rv)

    }

    override fun beginAction() {
    }


    /**
     * The early return lets this be called whether or not a view cache was ever created.
     */
    fun clearCachedViews() {
        if (cachedViews === null) {
            return
        }
        cachedViews!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
