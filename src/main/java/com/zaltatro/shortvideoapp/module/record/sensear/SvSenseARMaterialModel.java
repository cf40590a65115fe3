/*
 * Data source for the AR material panel: fetches the material list from the SenseAr service,
 * serves it in fixed pages of 10, tracks the selected item by its flat position and downloads
 * materials on demand. fetchMaterials reports LOADING to the host, and fetchMaterialsFromGroup
 * records the fetch state and keeps the returned list in remoteMaterials. The outer callback then
 * inserts configured local materials and a blank first entry into that same list object before
 * reporting LOAD_SUCCEED. reloadMaterials copies remoteMaterials into pageMaterials, which every
 * paging and lookup method reads, and item clicks apply a material at once unless it must be
 * downloaded first.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.SenseSortEntity;
import com.zaltatro.shortvideo.media.record.LocalKgMaterialManager;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.sensear.adapter.SvSenseARItemAdapter;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AR material model
 */

public class SvSenseARMaterialModel implements ISvRecordARContract.ArDataSource {
    /**
     * Materials as paged to the panel, at flat position page * 10 + index. Empty until
     * reloadMaterials copies a fetched list in.
     */
    private List<SenseArMaterial> pageMaterials;
    /**
     * Last non-empty fetched list; it is the same object the fetch listener later adds the local
     * and blank entries to.
     */
    private List<SenseArMaterial> remoteMaterials;
    private View selectedView;
    private View previewView;

    /**
     * One of ISvRecordARContract.Status; SvRecordARDelegate.show reads it to decide whether to
     * fetch.
     */
    private int fetchState;
    /**
     * Set on the first item click so resizeCache runs only once per model.
     */
    private boolean resized;
    /**
     * Flat position of the selected item; -1 means none and matches no page and index.
     */
    private int selectedIndex = -1;

    private ISvRecordARContract.ArDelegateView host;

    public SvSenseARMaterialModel(ISvRecordARContract.ArDelegateView host) {
        this.resized = false;
        this.host = host;
        pageMaterials = new ArrayList<>();
        fetchState = ISvRecordARContract.Status.NONE;
    }

    public void fetchMaterialsFromGroup(String broadcastId, String groupId, final SenseArMaterialService.FetchMaterialListener listener) {
        // Set before the request so a show during the fetch sees LOADING and does not start
        // another one.
        fetchState = ISvRecordARContract.Status.LOADING;
        SenseArMaterialService.shareInstance().fetchMaterialsFromGroupId(broadcastId, groupId, new SenseArMaterialService.FetchMaterialListener() {
            @Override
            public void onSuccess(List<SenseArMaterial> list) {
                // A null or empty result leaves the previous list in place, though the state still
                // becomes LOAD_SUCCEED.
                if (list != null && !list.isEmpty()) {
                    remoteMaterials = list;
                }
                fetchState = ISvRecordARContract.Status.LOAD_SUCCEED;
                if (listener != null) {
                    listener.onSuccess(list);
                }
            }

            @Override
            public void onFailure(int errno, String msg) {
                fetchState = ISvRecordARContract.Status.LOAD_FAILED;
                if (listener != null) {
                    listener.onFailure(errno, msg);
                }
            }
        });
    }

    @Override
    public void reloadMaterials() {
        // Rebuilds the page list from the last fetched list; with no successful fetch yet it ends
        // up empty.
        pageMaterials.clear();
        if (remoteMaterials != null) {
            pageMaterials.addAll(remoteMaterials);
        }
    }

    @Override
    public int getPageCount() {
        // Ceiling of size / 10: 23 materials give 2 + 1 = 3 pages, 20 give 2, and none give 0.
        return pageMaterials.size() % 10 == 0 ? pageMaterials.size() / 10 : pageMaterials.size() / 10 + 1;
    }

    @Override
    public int getPageItemCount(int page) {
        // Every page before the last holds 10; the last holds the remainder, or 10 when the size
        // divides evenly, so with 23 materials page 2 has 3. An empty list still yields 10 here,
        // since 0 % 10 is 0.
        return page + 1 < getPageCount() ? 10 : (pageMaterials.size() % 10 == 0 ? 10 : pageMaterials.size() % 10);
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public View getPreviewView() {
        return previewView;
    }

    @Override
    public void setPreviewView(View previewView) {
        this.previewView = previewView;
    }

    @Override
    public void setSelectedView(int page, int index, View selectedView) {
        this.selectedIndex = page * 10 + index;
        this.selectedView = selectedView;
    }

    @Override
    public boolean isSelected(int page, int index) {
        return selectedIndex == (page * 10 + index) ? true : false;
    }

    @Override
    public SenseArMaterial getMaterial(int page, int index) {
        // A position beyond pageMaterials throws IndexOutOfBoundsException from List.get.
        return pageMaterials.get(page * 10 + index);
    }

    @Override
    public int getStatus() {
        return fetchState;
    }

    @Override
    public boolean isActive() {
        return host.isAlive();
    }

    @Override
    public void onItemClick(final View itemView, final int page, final int index) {
        if (!resized) {
            resized = true;
            SenseArManager.getInstance().resizeCache();
        }

        Context context = host.getContext();

        StatisticsReporter.onEvent("dk_record_prop_select");
        SenseArMaterial material = getMaterial(page, index);
        // Position 0-0 holds the blank entry that fetchMaterials puts first and means no effect,
        // so the host gets null; local materials and ones already downloaded are applied at once.
        if ((page == 0 && index == 0)
                || LocalKgMaterialManager.isLocalMaterial(material)
                || SenseArManager.getInstance().getSenseArService().isMaterialDownloaded(context, material)) {

            Logger.debug("ISenseArProvider",
                    "item :" + page + "-" + index + " is downloaded.use it immediately.");
            if (page == 0 && index == 0) {//无效果
                host.onMaterialSelected(null);
            } else if (LocalKgMaterialManager.isLocalMaterial(material)) {//本地素材
                host.onMaterialSelected(material);
            } else {//普通素材
                host.onMaterialSelected(material);
            }
            return;
        }

        // The item view's tag must hold its ItemHolder; it shows the downloading state until one
        // of the callbacks below changes it.
        SvSenseARItemAdapter.ItemHolder holder = (SvSenseARItemAdapter.ItemHolder) itemView.getTag();
        holder.showDownloading(itemView.getContext());
        Logger.debug("ISenseArProvider", "item :" + page + "-" + index + " [download started]");

        SenseArManager.getInstance().getSenseArService().downloadMaterial(context, getMaterial(page, index),
                new SenseArMaterialService.DownloadMaterialListener() {
                    @Override
                    public void onSuccess(SenseArMaterial srcMaterial) {
                        Logger.debug("ISenseArProvider",
                                "item :" + page + "-" + index + " [download succeed]");
                        SvSenseARItemAdapter.ItemHolder holder = (SvSenseARItemAdapter.ItemHolder) itemView.getTag();
                        holder.resetState();

                        // The material is applied only if this view is still the selected one and
                        // the host is alive, so a later pick made during the download wins.
                        if (getSelectedView() == itemView && isActive()) {
                            host.onMaterialSelected(getMaterial(page, index));
                        }
                    }

                    @Override
                    public void onFailure(SenseArMaterial srcMaterial, int errno, String msg) {
                        Logger.debug("ISenseArProvider",
                                "item :" + page + "-" + index + " [download failed]");
                        SvSenseARItemAdapter.ItemHolder holder = (SvSenseARItemAdapter.ItemHolder) itemView.getTag();
                        holder.showDownloadIcon();
                        // Failure puts back the download icon and shows a toast; nothing is
                        // selected.
                        host.showToast(R.string.fx_sv_download_sense_time_failed);
                    }

                    @Override
                    public void onProgress(SenseArMaterial srcMaterial, float progress, int bytesDownloaded) {

                    }
                });
    }

    @Override
    public void onItemDownload(final View itemView, int page, int index) {
        ((SvSenseARItemAdapter.ItemHolder) itemView.getTag()).showDownloading(itemView.getContext());
        // Same download as a click, but success only resets the item and never selects it.
        SenseArManager.getInstance().getSenseArService().downloadMaterial(host.getContext(), getMaterial(page, index),
                new SenseArMaterialService.DownloadMaterialListener() {
                    @Override
                    public void onSuccess(SenseArMaterial srcMaterial) {
                        ((SvSenseARItemAdapter.ItemHolder) itemView.getTag()).resetState();
                    }

                    @Override
                    public void onFailure(SenseArMaterial srcMaterial, int errno, String msg) {
                        ((SvSenseARItemAdapter.ItemHolder) itemView.getTag()).showDownloadIcon();
                        host.showToast(R.string.fx_sv_download_sense_time_failed);
                    }

                    @Override
                    public void onProgress(SenseArMaterial srcMaterial, float progress, int bytesDownloaded) {
                        Logger.debug("ISenseArProvider",
                                "DownloadMaterialListener onProgress: " + progress + " " + bytesDownloaded + " " + srcMaterial);
                    }
                });
    }

    @Override
    public void fetchMaterials() {
        Logger.debug("ISenseArProvider", "fetchMaterials");
        host.showStatus(ISvRecordARContract.Status.LOADING);
        fetchMaterialsFromGroup(SenseArManager.getInstance().getBroadCasterID(), SenseArManager.getInstance().getGroupId(), new SenseArMaterialService.FetchMaterialListener() {
            @Override
            public void onSuccess(List<SenseArMaterial> list) {
                Logger.debug("ISenseArProvider", "fetchMaterials onSuccess");
                // Local materials go in first at their configured positions, then the blank
                // no-effect entry at 0, which shifts each of them down by one; an empty or null
                // result is reported as a failure.
                if (list != null && !list.isEmpty()) {
                    addSortedLocalMaterials(list);
                    SenseArMaterial firstMaterial = new SenseArMaterial();
                    list.add(0, firstMaterial);
                    host.showStatus(ISvRecordARContract.Status.LOAD_SUCCEED);
                } else {
                    host.showStatus(ISvRecordARContract.Status.LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(int errno, String msg) {
                Logger.debug("ISenseArProvider", "fetchMaterials onFailure:" + msg);
                host.showStatus(ISvRecordARContract.Status.LOAD_FAILED);
            }
        });
    }

    @Override
    public void restoreState(Bundle inState) {

    }

    /**
     * 添加本地优选素材排序
     */
    private void addSortedLocalMaterials(List<SenseArMaterial> list) {
        try {
            // The config value is a JSON array of SenseSortEntity items, each naming a local
            // material id in type and a target position in index.
            final String customPropSort = DKConfigHelper.getString("record_custom_prop_sort", "");
            final List<SenseArMaterial> localMaterialList = LocalKgMaterialManager.getInstance().getLocalMaterialList();
            if (localMaterialList == null || localMaterialList.isEmpty()) {
                return;
            }

            if (!TextUtils.isEmpty(customPropSort)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<SenseSortEntity>>() {
                }.getType();
                List<SenseSortEntity> propSortList = gson.fromJson(customPropSort, type);
                // Sorted by ascending index so each insert lands at its configured position:
                // entries 3 and 1 insert at 1 and then 3, leaving them at 1 and 3 instead of
                // pushing the first one to 4.
                Collections.sort(propSortList, new Comparator<SenseSortEntity>() {
                    @Override
                    public int compare(SenseSortEntity o1, SenseSortEntity o2) {
                        if (o1.getIndex() - o2.getIndex() > 0) {
                            return 1;
                        } else if (o1.getIndex() - o2.getIndex() < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });

                for (SenseSortEntity prop : propSortList) {
                    for (int x = 0; x < localMaterialList.size(); x++) {
                        SenseArMaterial m = localMaterialList.get(x);
                        // Takes the first local material whose id matches the entry's type,
                        // skipping id "1"; each entry inserts at most one material.
                        if (!m.id.equals("1") && prop.getType().equals(m.id)) {
                            list.add(prop.getIndex(), m);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Bad JSON or an index past the list size ends the merge here; inserts already made
            // stay in the list.
            e.printStackTrace();
        }
    }
}
