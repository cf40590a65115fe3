/*
 * Binds one list item of type T to an already inflated item view. Construction runs findViews and
 * then initViews on that view. Each bindData call stores the item, derives itemType from the
 * position and then calls bindItem. The holder also reports a statistics path made of the parent
 * SourcePath plus its own class simple name, and it exposes itemView as the Kotlin extensions
 * container.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.moe.base.path.SourcePath;

import kotlinx.android.extensions.LayoutContainer;

/**
 * 功能描述：
 * RecyclerView的ViewHolder基类
 */
public abstract class TempletBaseVH<T> extends RecyclerView.ViewHolder implements SourcePath, LayoutContainer {
    protected SourcePath parentPath;
    /**
     *  数据
     */
    public T data;
    /**
     *  统计名称
     */
    public String sourceName = this.getClass().getSimpleName();
    protected int itemType;

    @Deprecated
    public TempletBaseVH(View convertView) {
        // Subclass findViews and initViews run inside this super constructor, so subclass fields
        // with initializers in their declarations are not yet assigned when those methods run.
        super(convertView);
        initialize(convertView);
    }

    public TempletBaseVH(View convertView, SourcePath parentPath) {
        super(convertView);
        // parentPath must be non-null here, because its path is read before anything else.
        this.sourceName = parentPath.getSourcePath();
        this.parentPath = parentPath;
        initialize(convertView);
    }

    @Override
    public String getSourcePath() {
        // parentPath stays null after the deprecated constructor; then only the class simple name is used.
        if (parentPath == null) {
            return this.getClass().getSimpleName();
        }
        // For example, a parent path "Home" in a holder class SongVH gives "Home-SongVH".
        return parentPath.getSourcePath() + "-" + this.getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return parentPath == null ? "" : parentPath.getOtherName();
    }

    /**
     *  查找视图
     */
    protected abstract void findViews(View convertView);

    /**
     *  初始化
     */
    private void initialize(View convertView) {
        findViews(convertView);
        initViews();
    }

    /**
     *  初始化视图
     */
    protected abstract void initViews();

    public int getItemType(int position) {
        // By default itemType equals the adapter position unless a subclass overrides this.
        return position;
    }
    
    /**
     *  绑定数据
     */
    public void bindData(T item, int position) {
        // data and itemType are assigned before bindItem so that the subclass can read both inside
        // it.
        this.data = item;
        this.itemType = getItemType(position);
        bindItem(position);
    }

    /**
     *  数据绑定
     */
    protected abstract void bindItem(int position);

    public String getStringRes(int resId) {
        // Gives an empty string instead of a resource lookup when the item view has no context.
        return getContext() != null ? getContext().getResources().getString(resId) : "";
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @Override
    public View getContainerView() {
        return itemView;
    }
}
