/*
 * Contract for the AR material panel used while recording. ArDataSource serves a paged material
 * list and its load status to the panel, receives item clicks and download taps, and remembers the
 * selected and preview views. ArDelegateView is the panel side: it shows load status and toasts
 * and, as an ArMaterialListener, receives the chosen material and the panel's dismissal.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.view.View;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.sensetime.sensear.SenseArMaterial;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISvRecordARContract {
    /**
     * Load states of the material fetch; SvRecordARDelegate.show starts a fetch only from NONE or
     * LOAD_FAILED.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
        int NONE = 0;
        int LOADING = 1;
        int LOAD_FAILED = 2;
        int LOAD_SUCCEED = 3;
    }

    interface ArItemListener {
        void onItemClick(View view, int page, int index);

        void onItemDownload(View view, int page, int index);
    }

    interface ArDataSource extends ArItemListener, FrameStateRestorer {
        /**
         * 获取指定页面的元素数量
         *
         * @param page 页位置
         * @return 指定页上的元素数量
         */
        int getPageItemCount(int page);

        int getPageCount();

        /**
         * 提供给适配器，用于标识item是否选中
         *
         * @param page page数位置
         * @param index 页上的元素位置
         */
        boolean isSelected(int page, int index);

        /**
         * 获取选中的View
         */
        View getSelectedView();

        /**
         * 预览缓存的View保存
         *
         * @param view 预览View
         */
        void setPreviewView(View view);

        /**
         * 获取预览缓存
         *
         * @return 预览缓存的View
         */
        View getPreviewView();

        SenseArMaterial getMaterial(int page, int index);

        @Status int getStatus();

        /**
         * Records the selection by page and index together with the item's view, so isSelected and
         * getSelectedView both answer from this one call.
         */
        void setSelectedView(int page, int index, View selectedView);

        void fetchMaterials();

        void reloadMaterials();
    }

    interface ArMaterialListener {
        void onMaterialSelected(SenseArMaterial material);

        void onMaterialPanelDismissed();
    }

    interface ArDelegateView extends ISvRecordContract.ISvRecordView<ISvRecordARContract.ArDataSource>,
            ISvRecordARContract.ArMaterialListener {
        void showStatus(@ISvRecordARContract.Status int status);

        void showToast(int resId);
    }
}
