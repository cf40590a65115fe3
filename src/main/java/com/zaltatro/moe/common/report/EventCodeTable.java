/*
 * Holds a static lookup table from hyphen-joined location keys to event codes, filled once in a
 * static initializer and read by EventCodeResolver. Each key is a source path, an other name and
 * an event name joined by hyphens, matching the format the resolver builds. Most values are short
 * number strings, and the same number appears under different event names: "0" is both an
 * EventCircleClick and an EventPostClick code. A code is therefore only distinct together with its
 * event name. Entries under the name "visitor" hold text labels instead of numbers.
 */
package com.zaltatro.moe.common.report;

import java.util.HashMap;
import java.util.Map;

/**
 * A lookup only succeeds on an exact, case-sensitive match, empty segments included. An empty
 * other name leaves two adjacent hyphens before the event name, as in
 * "...ItemNormalVH--EventPostCollectClick".
 */
@SuppressWarnings("all")
//路径规则:  带上之前的Activity, 中间路经 ,当前Fragment(或者activity) ,adapter ,点击的ViewHolder(如果没有可以忽略)[, (可选)OHTER_NAME[_id] ]-EventName
public class EventCodeTable {

    /**
     * The map is filled when this class is first initialised, which the resolver's first access to
     * the field triggers. It is a public, mutable HashMap, so any code can add entries; a put with
     * an existing key replaces that key's value.
     */
    public final static Map<String, String> eventCodes = new HashMap<>();

    static {
        // The other name is empty here, so this entry resolves only for a SourcePath whose other
        // name is the empty string.
        eventCodes.put("FavoriteListActivity-FavoriteListFragment-FavoriteListAdapter-ItemNormalVH--EventPostCollectClick", "个人页主态");


        //--------------有重复
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-FavoriteListFragment-FavoriteListAdapter-ItemNormalVH-OHTER_NAME_002-EventPostCollectClick", "个人页客态");
        // This key and the one above differ only in the OHTER_NAME suffix, 001 versus 002. They
        // are two separate entries with one shared value, so either other name resolves to the
        // same code.
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-FavoriteListFragment-FavoriteListAdapter-ItemNormalVH-OHTER_NAME_001-EventPostCollectClick", "个人页客态");





        /**
         * 热门圈子相关 The beginning.
         */
        //--------------热门圈子部分
        //一区推荐
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter--PlateAdapter2-OHTER_NAME_001-EventCircleClick", "0");
        //一区全部
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter--PlateAdapter2-OHTER_NAME_002-EventCircleClick", "1");
        //其他区
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-CommunityHotPlateFragment-CommunityPartAdapter--PlateAdapter2--EventCircleClick", "2");
        //--------------热门圈子详情（包括热门圈子详情和其他板块详情）其实就是热门圈子详情
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-OtherPlateFragment-PlateAdapter2--EventCircleClick", "2");

        //关注板块
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH--EventCircleClick", "3");
//        --------------分享 举报  点赞 点踩  在所有帖子详情都有, 先用这个自带的标识
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment--BasePostVH--EventCircleClick", "4");

        /**
         * 热门圈子相关 The End.
         */
        //-----------------------我自己部分个人页 The beginning.
        //帖子列表(可能要加Fragment 和别人一样)
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter-SelfNotDataVH-MoeSelfCareDistrictAdapter-CircleVH--EventCircleClick", "5");
        //全选帖子(自己)
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter-BasePostVH--EventCircleClick", "6");

        /**
         * -----------------------我自己部分个人页The End
         */
        //帖子详情
        eventCodes.put("CommunityDetailActivity-PostDetailContentFragment-CommunityDetailAdapter--EventCircleClick", "7");
        //搜索圈子列表
        eventCodes.put("SearchPlateActivity-SerachPlateFragment-SearchPlateAdapter-VH--EventCircleClick", "8");
        //-----------话题相关

        //话题 - 帖子列表(主态)
        eventCodes.put("MainActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventCircleClick", "15");
        //-------------话题重复了
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventCircleClick", "15");
        //话题 - 帖子列表(客态)
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_002-EventCircleClick", "18");

        //---------星选圈
        //板块详情(可能需要区分下 所以加个FragmentName)
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-OHTER_NAME_001-EventCircleClick", "21");


        //----------主题帖(23-26)
        //舞台 - 最新主题帖(颜区专题帖子流) - 点进来的绑定的是同一个东西,所以不区分热榜和最新了
        eventCodes.put("SubjectFaceActivity-FaceSubjectPostAdapter-BasePostVH--EventCircleClick", "23");
        //搜索舞台专题帖子/搜索贴子流

        eventCodes.put("SearchActivity-SearchTransferFragment-SearchSubjectFragment-CommunityPostAdapter-BasePostVH--EventCircleClick", "24");
        //关注圈子中商区-------------
        eventCodes.put("FollowedCircleActivity-FollowedCircleFragment-FollowedCircleAdapter-MyViewHolder--EventCircleClick", "25");
        //个人页圈子鞭策(主态) 很多Fragment 需要区分 所以名字为FollowedCircleFragment 区别下
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-FollowedCircleFragment-FollowedCircleAdapter-MyViewHolder-OHTER_NAME_001-EventCircleClick", "26");
        //--------------个人页居然重复了----------------
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-FollowedCircleFragment-FollowedCircleAdapter-MyViewHolder-OHTER_NAME_002-EventCircleClick", "26");
        //更多推荐(区分其他的,必须)
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-RecommendedCircleFragment-BasePostVH--EventCircleClick", "28");
        // Code "28" is also registered with the BasePostVH segment above, so a source path with or
        // without that view-holder segment resolves to the same code.
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-RecommendedCircleFragment--EventCircleClick", "28");
        //推荐帖流
        eventCodes.put("RecPostActivity-RecommendedCircleFragment-BasePostVH--EventCircleClick", "30");
        // As with "28", this second key for "30" leaves out BasePostVH, so both path forms
        // resolve.
        eventCodes.put("RecPostActivity-RecommendedCircleFragment--EventCircleClick", "30");


        /**
         * 帖子点击with点赞评论分享相关
         */
        //星选板块板块点击
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment--BasePostVH--EventPostClick", "0");
        //被关注用户：（帖子标题名/帖子内文字内容) Adapter共用
        eventCodes.put("MainActivity-SelfMoeFragment-SelfRecFragment-MoeRecPostAdapter-StaggeredSpaceItemVH--EventPostClick", "1");
        //自己帖子（含我的收藏）
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter-BasePostVH--EventPostClick", "2");


        //资讯详情页
        eventCodes.put("CommunityInfoListActivity--EventPostClick", "3");

        //资讯榜 - 帖子名
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-InfoHotType-ItemHotAdapter-ItemVH-OHTER_NAME_001-EventPostClick", "3");
        //资讯榜 - 贴子封面
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-InfoHotType-ItemHotAdapter-ItemVH-OHTER_NAME_002-EventPostClick", "3");
        //资讯榜 - 用户昵称
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-InfoHotType-ItemHotAdapter-ItemVH-OHTER_NAME_003-EventPostClick", "3");


        //资讯榜单列表 - 帖子名
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_001-EventPostClick", "4");
        //资讯榜单列表 - 帖子封面
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_003-EventPostClick", "6");

        //话题 - 点击帖子(主态)
        eventCodes.put("MainActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventPostClick", "14");
        //话题 - 点击帖子(主态) 重复上方, 以上方为准
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventPostClick", "14");
        //话题 - 点击帖子(客态)
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_002-EventPostClick", "17");

        //主题贴 - 颜区案例贴流
        eventCodes.put("SubjectFaceActivity-FaceSubjectPostAdapter-BasePostVH--EventPostClick", "20");
        //搜索贴流
        eventCodes.put("SearchActivity-SearchTransferFragment-SearchSubjectFragment-CommunityPostAdapter-BasePostVH--EventPostClick", "21");
        //社区资讯榜 - 点资讯帖子封面
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_004-EventPostClick", "22");
        //社区资讯榜 - 点资讯帖子封面标题
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_002-EventPostClick", "23");

        //投稿广场 - 点击
        eventCodes.put("ShootSquareActivity-ShootWorkListFragment-ShootWorkListAdapter-ItemVH--EventPostClick", "24");
        //收藏资讯帖子点击
        eventCodes.put("FavoriteInfoActivity-FavoriteInfoAdapter-BasePostVH--EventPostClick", "25");
        //推荐贴流 - 点击帖子
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-RecommendedCircleFragment-BasePostVH--EventPostClick", "27");
        //更多推荐贴流 - 点击帖子
        eventCodes.put("RecPostActivity-RecommendedCircleFragment-BasePostVH--EventPostClick", "28");
        /**
         * 帖子点击分享
         */
        //星选板块板块点击
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment--BasePostVH--EventPostShare", "0");
        //自己帖子（含我的收藏）
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter-BasePostVH--EventPostShare", "1");

        //资讯榜单列表 - 帖子名
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_001-EventPostShare", "3");
        //资讯榜单列表 - 帖子封面
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_003-EventPostShare", "5");

        //话题 - 帖子(主态)
        eventCodes.put("MainActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventPostShare", "7");
        //话题 - 分享帖子(主态)重复
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_001-EventPostShare", "7");
        //话题 - 分享帖子(客态)
        eventCodes.put("MoeVisitorActivity-MoeVisitorFragment-CommunityMyPostFragment-MyPostAdapter-BasePostVH-OHTER_NAME_002-EventPostShare", "10");

        //分享案例贴流
        eventCodes.put("SubjectFaceActivity-FaceSubjectPostAdapter-BasePostVH--EventPostShare", "13");
        //搜索贴流
        eventCodes.put("SearchActivity-SearchTransferFragment-SearchSubjectFragment-CommunityPostAdapter-BasePostVH--EventPostShare", "14");
        //社区资讯榜 - 分享资讯帖子封面
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_004-EventPostShare", "15");
        //社区资讯榜 - 分享资讯帖子封面标题
        eventCodes.put("CommunityInfoListActivity-CommunityInfoListFragment-CommunityInfoListAdapter-BasePostVH-OHTER_NAME_002-EventPostShare", "16");

        //推荐贴流 - 分享帖子
        eventCodes.put("MainActivity-CommunityMainFragment-DistrictHotPlateFragment-RecommendedCircleFragment-BasePostVH--EventPostShare", "18");
        //更多推荐贴流 - 分享帖子
        eventCodes.put("RecPostActivity-RecommendedCircleFragment-BasePostVH--EventPostShare", "19");


        //---------------关注 , 取消关注  有个性区分
        //----------------热门圈子的推荐-----------------------
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter-SelfNotDataVH-MoeSelfCareDistrictAdapter-CircleVH--EventCircleCareClick", "1");
        //星选圈子板块
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---PlateAdapter-VH-OHTER_NAME_001-EventCircleCareClick", "2");
        //搜索圈子
        eventCodes.put("SearchPlateActivity-SerachPlateFragment-SearchPlateAdapter-VH--EventCircleCareClick", "4");


        /**
         * 搜索统计
         */
        //圈子或其他信息流
        eventCodes.put("MainActivity-SelfMoeFragment-SelfCareFragment-SelfCareAdapter--visitor", "圈子或其他信息流");
        // The three hyphens come from an empty segment inside the source path followed by an empty
        // other name. The key must keep all of them to match.
        eventCodes.put("MainActivity-CommunityMainFragment-CommunityFcousFragment---visitor", "圈子或其他信息流");
        // The value for these "visitor" keys is a text label, so resolveEventCode returns that
        // text rather than a number for this name.
        eventCodes.put("MyPostActivity-CommunityMyPostFragment-MyPostAdapter--visitor", "圈子或其他信息流");
        
        //帖子详情页（帖子页下方评论区）
        eventCodes.put("CommunityDetailActivity-PostDetailContentFragment-CommunityDetailAdapter-OneCommentVH_Pics-CmyTwoCommentAdapter--visitor" , "帖子详情页（帖子页下方评论区）");
        // This key and its neighbours differ only in the OneCommentVH_ suffix (Pics, Word, Record)
        // and share one label. Each comment view-holder variant therefore resolves to the same
        // value.
        eventCodes.put("CommunityDetailActivity-PostDetailContentFragment-CommunityDetailAdapter-OneCommentVH_Word-CmyTwoCommentAdapter--visitor" , "帖子详情页（帖子页下方评论区）");
        // A further OneCommentVH variant (Record) gets the same value here; a variant not listed
        // resolves to an empty string.
        eventCodes.put("CommunityDetailActivity-PostDetailContentFragment-CommunityDetailAdapter-OneCommentVH_Record-CmyTwoCommentAdapter--visitor" , "帖子详情页（帖子页下方评论区）");



        //评论详情页（包含评论和回复）
        eventCodes.put("CmyCommentDetailActivity-CmyCommentDetailAdapter-CommentListVH--visitor" ,"评论详情页（包含评论和回复）");

    }
}
