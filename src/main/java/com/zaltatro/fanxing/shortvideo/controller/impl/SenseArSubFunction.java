/*
 * Runs the recorder's AR sticker sub-function, reported as type 4, using a MaterialPager as the
 * material source and a SenseArViewImpl panel built on it. showControls refuses to open when AR is
 * not accessible. Otherwise it starts a fetch when none has run or the last one failed, then shows
 * the panel. A successful fetch is extended in place with configured local materials and an empty
 * placeholder at index 0, and clicking that placeholder clears the current sticker. Dismissing or
 * cancelling the panel returns the owner to sub-function 0.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.SenseArMaterialAdapter;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialView;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.entity.SenseSortEntity;
import com.zaltatro.shortvideo.media.record.LocalKgMaterialManager;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SenseArSubFunction extends BaseController {

    private ArMaterialView sensePanel;
    /**
     * The panel gets this same instance, so the panel's paging and this class's click handling
     * read the same materials and selection.
     */
    private ArMaterialController materialSource = new MaterialPager();


    public SenseArSubFunction(final ShortVideoRecorder recorder) {
        super(recorder);

        sensePanel = new SenseArViewImpl(recorder.getContext(), materialSource) {
            @Override
            public void onItemClick(View view, int pageIndex, int indexAtPage) {
                StatisticsReporter.onEvent("dk_record_prop_select");
                SenseArMaterial material = materialSource.getMaterial(pageIndex, indexAtPage);
                // Item 0 on page 0 is the empty placeholder that fetchMaterials puts at the front
                // of the list, so it needs no download. Local materials and those the service
                // reports as downloaded are also applied directly.
                if ((pageIndex == 0 && indexAtPage == 0)
                        || LocalKgMaterialManager.isLocalMaterial(material)
                        || SenseArManager.getInstance().getSenseArService()
                        .isMaterialDownloaded(getOwner().getContext(), material)) {
                    // 不需要下载直接使用
                    Logger.debug("ISenseArView", "item :" + pageIndex + "-" + indexAtPage + " is downloaded.use it immediately.");
                    if (pageIndex == 0 && indexAtPage == 0) {
                        // Passing null clears the applied sticker.
                        getOwner().setMaterial((SenseArMaterial) null);
                    } else {
                        if (LocalKgMaterialManager.isLocalMaterial(material)) {
                            getOwner().setMaterial(material);
                        } else {
                            getOwner().setMaterial(material);
                        }
                    }
                } else {
                    // 需要先下载
                    ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).startDownloadAnimation(view.getContext());
                    Logger.debug("ISenseArView", "item :" + pageIndex + "-" + indexAtPage + " [download started]");
                    // The material is looked up again by page and index here and on success, so it
                    // reflects whatever pageMaterials holds at that moment.
                    SenseArManager.getInstance().getSenseArService().downloadMaterial(
                            getOwner().getContext(),
                            materialSource.getMaterial(pageIndex, indexAtPage),
                            new SenseArMaterialService.DownloadMaterialListener() {
                                @Override
                                public void onSuccess(SenseArMaterial senseArMaterial) {
                                    Logger.debug("ISenseArView", "item :" + pageIndex + "-" + indexAtPage + " [download succeed]");
                                    ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).setIdle();
                                    // The downloaded material is applied only if the clicked view
                                    // is still the one last recorded by setSelected in the
                                    // material source. If another item was picked meanwhile, the
                                    // holder is just set idle.
                                    if (materialSource.getCurrentView() == view) {
                                        // 当前view还在使用
                                        getOwner().setMaterial(materialSource.getMaterial(pageIndex, indexAtPage));
                                    }
                                }

                                @Override
                                public void onFailure(SenseArMaterial senseArMaterial, int errorCode, String i) {
                                    // On failure the item goes back to its download-ready state
                                    // and a toast is shown; nothing is applied.
                                    Logger.debug("ISenseArView", "item :" + pageIndex + "-" + indexAtPage + " [download failed]");
                                    ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).setReadyToDownload();
                                    ToastUtils.showToast(recorder.getContext(), R.string.fx_sv_download_sense_time_failed, Gravity.CENTER);
                                }

                                @Override
                                public void onProgress(SenseArMaterial senseArMaterial, float v, int i) {

                                }
                            });
                }
            }

            @Override
            public void onItemDownload(View view, int page, int indexAtPage) {
                ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).startDownloadAnimation(view.getContext());
                // Downloads without applying the material, unlike onItemClick; only the item
                // holder's state changes on success or failure.
                SenseArManager.getInstance().getSenseArService().downloadMaterial(
                        getOwner().getContext(),
                        materialSource.getMaterial(page, indexAtPage),
                        new SenseArMaterialService.DownloadMaterialListener() {

                            @Override
                            public void onSuccess(SenseArMaterial senseArMaterial) {
                                ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).setIdle();
                            }

                            @Override
                            public void onFailure(SenseArMaterial senseArMaterial, int errorCode, String i) {
                                ((SenseArMaterialAdapter.SenseArViewHolder) view.getTag()).setReadyToDownload();
                                ToastUtils.showToast(recorder.getContext(), R.string.fx_sv_download_sense_time_failed, Gravity.CENTER);
                            }

                            @Override
                            public void onProgress(SenseArMaterial senseArMaterial, float v, int i) {
                                Logger.debug("ISenseArView", "DownloadMaterialListener onProgress: " + v + " " + i + " " + senseArMaterial);
                            }
                        });
            }

            @Override
            public void onShow(DialogInterface dialog) {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss and cancel both hand control back to sub-function 0. The switch is
                // skipped when the recorder's current sub-function already has type 0.
                if (recorder.getSubFunc().getFuncType() != 0) {
                    getOwner().switchSubFunc(0);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (recorder.getSubFunc().getFuncType() != 0) {
                    getOwner().switchSubFunc(0);
                }
            }
        };
    }

    @Override
    public int getFuncType() {
        return 4;
    }

    @Override
    public void onStateChanged(int status) {
    }

    @Override
    public void onShow() {
        // broadcastStart runs only while AR is accessible, and onDestroy calls broadcastEnd
        // under the same condition.
        if (getOwner().isArAccessible()) {
            SenseArManager.getInstance().broadcastStart(getOwner().getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getOwner().isArAccessible()) {
            SenseArManager.getInstance().broadcastEnd();
        }
    }

    // 准备贴纸资源
    @Override
    public void showControls() {
        // When AR is not accessible the panel is refused and the owner switches back to panel 0.
        if (!getOwner().isArAccessible()) {
            ToastUtils.showToast(getOwner().getContext(), R.string.fx_sv_sense_time_not_accessable);
            getOwner().switchSubFunc(0);
            return;
        }
        // A fetch runs only when the state is 0 (none started) or 2 (the last one failed). A fetch
        // in progress or already done is reused. This includes a success that returned no
        // materials, because MaterialPager still sets state 3 then.
        if (materialSource.getFetchState() == 0 || materialSource.getFetchState() == 2) {
            fetchMaterials();
        }
        if (sensePanel != null) {
            sensePanel.show();
        }
    }

    private void fetchMaterials() {
        Logger.debug("ISubFunc", "fetchMaterials");
        // The panel is set to 1 before the request. The listener below sets it to 3 for a
        // non-empty list, and to 2 for an empty list or a failure.
        sensePanel.onStatusChanged(1);
        materialSource.fetchMaterials(SenseArManager.getInstance().getBroadCasterID(), SenseArManager.getInstance()
                .getGroupId(), new SenseArMaterialService.FetchMaterialListener() {
            @Override
            public void onSuccess(List<SenseArMaterial> list) {
                Logger.debug("ISubFunc", "fetchMaterials onSuccess");
                // This runs after MaterialPager has stored the same list object, so the insertions
                // below change the stored materials too. Local materials go in first at their
                // configured indexes, then the placeholder at 0 shifts everything by one. For
                // example, a local material configured at index 2 ends up at position 3, which is
                // page 0, item 3.
                if (list != null && !list.isEmpty()) {
                    // 插入本地贴纸
                    addSortedLocalMaterials(list);
                    list.add(0, new SenseArMaterial());
                    sensePanel.onStatusChanged(3);
                } else {
                    sensePanel.onStatusChanged(2);
                }
            }

            @Override
            public void onFailure(int i, String errorMessage) {
                Logger.debug("ISubFunc", "fetchMaterials onFailure:" + errorMessage);
                sensePanel.onStatusChanged(2);
            }
        });

    }

    /**
     * Inserts local materials into list at positions read from the record_custom_prop_sort config,
     * parsed as a JSON array of SenseSortEntity. Nothing changes when there are no local materials
     * or the config string is empty.
     */
    private void addSortedLocalMaterials(List<SenseArMaterial> list){
        try{
            String json = DKConfigHelper.getString("record_custom_prop_sort","");
            List<SenseArMaterial> senseArMaterialList= LocalKgMaterialManager.getInstance().getLocalMaterialList();
            if(senseArMaterialList!=null && !senseArMaterialList.isEmpty() && !TextUtils.isEmpty(json)) {
                List<SenseSortEntity> senseSortEntityList = new Gson().fromJson(json, new TypeToken<List<SenseSortEntity>>(){}.getType());
                // Sorting by ascending index makes each insertion land at its configured final
                // position. With entries at 4 and 1, inserting at 1 first shifts only later items,
                // so the insert at 4 still ends at 4.
                Collections.sort(senseSortEntityList,new Comparator<SenseSortEntity>() {
                    @Override
                    public int compare(SenseSortEntity lhs, SenseSortEntity rhs) {
                        int diff = lhs.getIndex() - rhs.getIndex();
                        if (diff > 0)
                            return 1;
                        else if (diff < 0)
                            return -1;
                        return 0;
                    }
                });
                for(SenseSortEntity senseSortEntity:senseSortEntityList){
                    for(SenseArMaterial senseArMaterial:senseArMaterialList){
                        // An entry's type is compared with each local material's id. Only the
                        // first match is inserted, and entries with no matching local material are
                        // skipped.
                        if(senseSortEntity.getType().equals(senseArMaterial.id)) {
                            list.add(senseSortEntity.getIndex(),senseArMaterial);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any failure ends the remaining insertions but keeps those already made, and the
            // fetch callback still goes on to add the placeholder. Examples are malformed JSON or
            // an index beyond the current list size.
            e.printStackTrace();
        }
    }

    @Override
    public void hideControls() {
        if (sensePanel != null) {
            sensePanel.dismiss();
        }
    }

    @Override
    public void reload() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initViews(View parent) {

    }
}
