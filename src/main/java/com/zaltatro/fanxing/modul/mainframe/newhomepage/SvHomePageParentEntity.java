/*
 * Holds the home page's four lists (banners, two lists of beat entities and tip videos) and turns
 * them into section keys for a list view. Each setter replaces its list only when the input is
 * non-empty, so updateAllData can merge another entity without wiping sections that entity lacks.
 * validData emits one HomePageTypeKey for each non-empty section, in a fixed order.
 * duplicateRemoval refreshes buffered videos from newly fetched ones.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SvHomePageParentEntity implements ImageMarker {

    public List<SvHomeBannerEntity> mSvHomeBanners = new ArrayList<>();
    public List<SvMvKaDianEntity> mOneKeyMvs = new ArrayList<>();
    public List<SvMvKaDianEntity> mSvKaDianEntities = new ArrayList<>();
    public List<OpusInfo> mTipsMv = new ArrayList<>();

    public void setSvHomeBanners(List<SvHomeBannerEntity> svHomeBanners) {
        // Null or empty input keeps the old contents; the setter clears and refills the same list
        // object rather than assigning a new one.
        if (svHomeBanners != null && !svHomeBanners.isEmpty()) {
            mSvHomeBanners.clear();
            mSvHomeBanners.addAll(svHomeBanners);
        }
    }

    public void setOneKeyMvs(List<SvMvKaDianEntity> oneKeyMvs) {
        if (oneKeyMvs != null && !oneKeyMvs.isEmpty()) {
            mOneKeyMvs.clear();
            mOneKeyMvs.addAll(oneKeyMvs);
        }
    }

    public void setSvKaDianEntities(List<SvMvKaDianEntity> svKaDianEntities) {
        if (svKaDianEntities != null && !svKaDianEntities.isEmpty()) {
            mSvKaDianEntities.clear();
            mSvKaDianEntities.addAll(svKaDianEntities);
        }
    }

    public void setTipsMv(List<OpusInfo> tipsMv) {
        if (tipsMv != null && !tipsMv.isEmpty()) {
            mTipsMv.clear();
            mTipsMv.addAll(tipsMv);
        }
    }

    public void updateAllData(SvHomePageParentEntity entity) {
        if (entity == null) {
            return;
        }
        setSvHomeBanners(entity.mSvHomeBanners);
        setOneKeyMvs(entity.mOneKeyMvs);
        setSvKaDianEntities(entity.mSvKaDianEntities);
        setTipsMv(entity.mTipsMv);
    }

    public static List<ISvHomePageType> createHomePageTypeData(int type, int dataType, int size) {
        List<ISvHomePageType> list = new ArrayList<>();
        // size only gates the output: any positive size yields the same single key.
        if (size <= 0) {
            return list;
        }

        // 每种类型只生成一项
        for (int i = 0; i < 1; i++) {
            // The key carries the section type, the data type and an index that is always 0 here.
            HomePageTypeKey typeKey = new HomePageTypeKey(type, dataType, i);
            list.add(typeKey);
        }
        return list;
    }

    private static boolean isEmpty(List<? extends ImageMarker> list) {
        return ListUtils.isEmpty(list);
    }

    public static List<ISvHomePageType> validData(SvHomePageParentEntity entity) {
        List<ISvHomePageType> list = new ArrayList<>();
        if (entity == null) {
            return list;
        }

        if (!isEmpty(entity.mSvHomeBanners)) {
            // Section types 2 to 5 are added in this order; the tips section shares data type 2
            // with the one-key section.
            list.addAll(createHomePageTypeData(2, 1, entity.mSvHomeBanners.size()));
        }
        if (!isEmpty(entity.mOneKeyMvs)) {
            list.addAll(createHomePageTypeData(3, 2, entity.mOneKeyMvs.size()));
        }
        if (!isEmpty(entity.mSvKaDianEntities)) {
            list.addAll(createHomePageTypeData(4, 3, entity.mSvKaDianEntities.size()));
        }
        if (!isEmpty(entity.mTipsMv)) {
            list.addAll(createHomePageTypeData(5, 2, entity.mTipsMv.size()));
        }
        return list;
    }

    public static List<OpusInfo> duplicateRemoval(List<OpusInfo> buffer, List<OpusInfo> netData) {

        // If either list is null or empty, netData is returned untouched.
        if (netData == null || netData.isEmpty() || buffer == null || buffer.isEmpty()) {
            return netData;
        }

        Iterator<OpusInfo> iterator = netData.iterator();
        while (iterator.hasNext()) {
            OpusInfo next = iterator.next();
            if (next == null) {
                continue;
            }

            // indexOf relies on OpusInfo.equals. A match overwrites the buffered copy with the
            // fresh item and removes it from netData, so both lists are changed in place. Example:
            // buffer [A, B] and netData [B', C], with B' equal to B, leave buffer as [A, B'] and
            // return [C].
            int index = buffer.indexOf(next);
            if (index >= 0) {
                buffer.set(index, next);
                iterator.remove();
            }
        }
        return netData;
    }
}
