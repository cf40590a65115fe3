/*
 * Base RecyclerView adapter over a List<T>. onCreateViewHolder caches a weak context and a
 * LayoutInflater from the first parent it sees, then delegates to inflateViewHolder.
 * onBindViewHolder casts each holder to TempletBaseVH and passes it the item at that position.
 * setData keeps the caller's list by reference and turns null into an empty list. The source path
 * chains the parent SourcePath with this class's simple name.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.moe.base.path.SourcePath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：
 * RecyclerView基类
 */
public abstract class TempletRecyclerViewAdapter<T> extends RecyclerView.Adapter implements SourcePath {

    protected ItemListener listener;
    protected List<T> dataList;
    protected WeakReference<Context> contextRef;
    protected LayoutInflater inflater;
    protected SourcePath parent;
    protected String sourcePath;

    public TempletRecyclerViewAdapter(SourcePath parent, List<T> data) {
        this.parent = parent;
        // parent must be non-null, since its path is read at once; initData then stores that same
        // string.
        this.sourcePath = parent.getSourcePath();
        initData(data, sourcePath);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Both are created only from the first parent passed in and reused afterwards; the
        // deprecated constructor fills them up front instead.
        if (contextRef == null) {
            contextRef = new WeakReference<>(context);
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflateViewHolder(inflater, parent, viewType);
    }

    /**
     *  由子类加载布局
     */
    protected TempletBaseVH inflateViewHolder(final LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Returns null unless a subclass overrides it, and onCreateViewHolder hands back whatever
        // this returns.
        return null;
    }

    /**
     *  列表数据
     * @param list 数据
     */
    public void setData(List<T> list) {
        if (list == null) {
            this.dataList = new ArrayList<>();
        } else {
            // The list is not copied, so outside changes show up in getItem and getItemCount, but
            // no notify call is made here.
            this.dataList = list;
        }
    }

    public List<T> getData() {
        return dataList;
    }

    /**
     *  绑定子视图数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that does not extend TempletBaseVH makes this cast throw ClassCastException.
        TempletBaseVH vh = (TempletBaseVH) holder;
        this.bindViewHolder(vh, position);
    }

    public void bindViewHolder(TempletBaseVH vh, int position) {
        vh.bindData(getItem(position), position);
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        // Both constructors go through setData, which replaces null with an empty list.
        return dataList == null ? 0 : dataList.size();
    }

    @Deprecated
    public TempletRecyclerViewAdapter(Context context, ArrayList<T> dataList, String sourcePath) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        initData(dataList, sourcePath);

    }

    private void initData(List<T> dataList, String sourcePath) {
        this.sourcePath = sourcePath;
        setData(dataList);
    }


    public static View inflateLayout(ViewGroup parent, int layoutId, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
    }

    @Override
    public String getSourcePath() {
        // Unlike the view holder, a missing parent gives an empty string rather than the class
        // name; the deprecated constructor leaves parent null.
        return parent == null ? "" : parent.getSourcePath() + "-" + this.getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return parent == null ? "" : parent.getOtherName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
