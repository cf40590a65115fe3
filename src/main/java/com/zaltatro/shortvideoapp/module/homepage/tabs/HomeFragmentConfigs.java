/*
 * Builds the fixed tab and page lists for the home screens. Each getter returns a new list whose
 * entities each hold a numeric id and the fragment class to create. Tab entities also hold a name
 * or icon resource, a theme id and an optional red-point key. findEntityById and removeEntityById
 * look up or drop entries by id in whatever list they are given. Ids are unique only within one
 * list (8 and 12 each appear in two lists), so a lookup must use the list the id came from.
 */
package com.zaltatro.shortvideoapp.module.homepage.tabs;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioHotListFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioNewestListFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.FollowPageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.PrimaryFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFragmentConfigs {

    public static List<FragClassifyEntity> getMainFragments() {
        // Capacity 4 is only the initial size; two entries are added.
        List<FragClassifyEntity> mainTabs = new ArrayList<>(4);
        FragClassifyEntity classifyEntity = null;
        // home
        classifyEntity = new FragClassifyEntity();
        classifyEntity.setId(1);
        classifyEntity.setFragClass(HomePageFragment.class);
        mainTabs.add(classifyEntity);
        // me
        classifyEntity = new FragClassifyEntity();
        classifyEntity.setId(2);
        classifyEntity.setFragClass(SVMineHomeNestScrollFragment.class);
        // The arguments are built from the current user's kugou id at call time, so calling again
        // after the user changes gives fresh arguments.
        classifyEntity.setBundle(SVMineHomeNestScrollFragment.createArguments(UserInfoManager.getKugouId(), 2));
        mainTabs.add(classifyEntity);
        return mainTabs;
    }

    public static List<FragClassifyEntity> getAudioFragments() {
        List<FragClassifyEntity> audioTabs = new ArrayList<>(4);
        FragClassifyEntity classifyEntity = null;
        // hot
        classifyEntity = new FragClassifyEntity();
        classifyEntity.setId(11);
        classifyEntity.setFragClass(AudioHotListFragment.class);
        audioTabs.add(classifyEntity);
        // newest
        classifyEntity = new FragClassifyEntity();
        classifyEntity.setId(12);
        classifyEntity.setFragClass(AudioNewestListFragment.class);
        audioTabs.add(classifyEntity);
        return audioTabs;
    }

    /**
     * audioId only decides whether the second entry exists; for example, 200 yields ids 12 and 14.
     */
    public static List<FragClassifyEntity> getRecommendFragments(int audioId) {
        List<FragClassifyEntity> audioTabs = new ArrayList<>(4);
        FragClassifyEntity classifyEntity = null;
        // recommend
        classifyEntity = new FragClassifyEntity();
        classifyEntity.setId(12);
        classifyEntity.setFragClass(RecommendFragment.class);
        audioTabs.add(classifyEntity);
        // 115 and 116 get no second tab
        if (audioId != 116 && audioId != 115) {
            classifyEntity = new FragClassifyEntity();
            classifyEntity.setId(14);
            // Unlike the me entry in getMainFragments, this entry gets no argument bundle.
            classifyEntity.setFragClass(SVMineHomeNestScrollFragment.class);
            audioTabs.add(classifyEntity);
        }
        return audioTabs;
    }

    /**
     * Five entries in insertion order: home page, recommend, record, message and me.
     */
    public static List<FragTabClassifyEntity> getMainTabs() {
        List<FragTabClassifyEntity> mainTabs = new ArrayList<>(4);
        FragTabClassifyEntity classifyEntity = null;
        // homepage
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(8);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_home_page_v2);
        classifyEntity.setThemeId(2);
        classifyEntity.setFragClass(SvNewCategoryPage.class);
        mainTabs.add(classifyEntity);
        // recommond
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(3);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_rec_v2);
        classifyEntity.setThemeId(1);
        classifyEntity.setFragClass(PrimaryFragment.class);
        // Only the recommend and message entries carry a red-point config key.
        classifyEntity.setRedPointConfig("update_sv_main_rect");
        mainTabs.add(classifyEntity);
        // record
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(5);
        classifyEntity.setFragTabIconResId(R.drawable.dk_home_icon_recording);
        // The record entry has an icon instead of a name, theme -1 and no fragment class. Code
        // that creates fragments from this list must therefore handle a null class.
        classifyEntity.setThemeId(-1);
        classifyEntity.setFragClass(null);
        mainTabs.add(classifyEntity);
        // message
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(6);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_notification);
        classifyEntity.setThemeId(2);
        classifyEntity.setFragClass(SVMsgHomeFragment.class);
        classifyEntity.setRedPointConfig("message_center");
        mainTabs.add(classifyEntity);
        // me
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(7);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_me);
        classifyEntity.setThemeId(2);
        classifyEntity.setFragClass(SVMineHomeNestScrollFragment.class);
        mainTabs.add(classifyEntity);
        return mainTabs;
    }

    public static List<FragTabClassifyEntity> getFollowTabs() {
        List<FragTabClassifyEntity> followTabs = new ArrayList<>(4);
        FragTabClassifyEntity classifyEntity = null;
        // follow page
        classifyEntity = new FragTabClassifyEntity();
        // Id 8 is also used by the home page entry of getMainTabs.
        classifyEntity.setId(8);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_follow);
        classifyEntity.setThemeId(4);
        classifyEntity.setFragClass(FollowPageFragment.class);
        classifyEntity.setRedPointConfig("sv_focus");
        followTabs.add(classifyEntity);
        // recmond
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(9);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_recommond);
        classifyEntity.setThemeId(3);
        classifyEntity.setFragClass(RecommendFragment.class);
        followTabs.add(classifyEntity);
        // topics
        classifyEntity = new FragTabClassifyEntity();
        classifyEntity.setId(10);
        classifyEntity.setFragTabNameResId(R.string.fx_main_tab_topic);
        classifyEntity.setThemeId(4);
        classifyEntity.setFragClass(TopicListFragment.class);
        followTabs.add(classifyEntity);
        return followTabs;
    }

    /**
     * Returns the first entry with the id and skips null entries, or returns null when none
     * matches; the list itself must not be null.
     */
    public static <E extends FragClassifyEntity> E findEntityById(List<E> entities, int targetId) {
        for (E tab : entities) {
            if (tab != null && tab.getId() == targetId) {
                return tab;
            }
        }
        return null;
    }

    public static List<FragTabClassifyEntity> removeEntityById(List<FragTabClassifyEntity> entities, int targetId) {
        // A null list gives null rather than an empty list.
        if (entities == null)
            return null;
        // Works on a copy, so the caller's list stays unchanged, and only the first match is
        // removed while later duplicates stay. For example, ids [8, 3, 5] with target 3 give [8,
        // 5].
        List<FragTabClassifyEntity> result = new ArrayList<>(entities.size());
        result.addAll(entities);
        Iterator<FragTabClassifyEntity> iterator = result.iterator();
        while (iterator.hasNext()) {
            FragTabClassifyEntity entity = iterator.next();
            if (entity.getId() == targetId) {
                iterator.remove();
                break;
            }
        }
        return result;
    }
}
