/*
 * Routes a request to publish a post to either the normal-post screen or the video-post screen,
 * passes on all of the incoming intent's extras, and finishes itself right away. The choice is
 * made in getCreateData, and the other lifecycle hooks are left empty. A static helper builds a
 * post title: it shortens long input and falls back to a default sentence that names the current
 * user's nickname.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.shortvideo.common.utils.NumberUtils;

/*
  @描述 发布帖子的入口，按类型跳转到普通帖或视频帖的发布页
 */
public class SendCommunityActivity extends SingBaseCompatActivity {

    public static final String KEY_ImgConfigInfos = "KEY_ImgConfigInfos";
    public static final String KEY_IS_EDIT = "key_edit";
    public static final String KEY_IS_EDIT_MANAGER = "key_edit_manager";
    public static final String KEY_PLATE = "key_plate";
    public static final String KEY_POST = "key_post";
    public static final String KEY_WEIBO_ENTITY = "key_weibo_entity";
    public static final String KEY_SUBJECT_ENTITY = "subjectEntity";//话题
    public static final String KEY_RECORD_ENTITY = "key_record_entity";
    public static final String KEY_IS_VIDEO = "key_video";
    public static final String KEY_IMAGES = "key_images";
    public static final String KEY_CURRENT_FILTER_FILE = "currentFilterfile";
    public static final String KEY_CURRENT_FILTER = "currentFilter";

    public static int maxPlate = 3;

    private Post post;

    private boolean isVideo = false;
    private boolean isDkVideo = true;

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_send_community;
    }

    @Override
    protected void getCreateData(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            post = (Post) bundle.getSerializable(KEY_POST);

            // Both flags default to false when their extras are absent, so the field's initial
            // true is overwritten whenever a bundle exists. A true "isDKVideo" forces the video
            // path.
            isDkVideo = bundle.getBoolean("isDKVideo", false);
            isVideo = bundle.getBoolean(KEY_IS_VIDEO, false);
            if (isDkVideo) {
                isVideo = true;
            }

            // The normal screen is chosen only when no video flag is set and the post is either
            // null or not of video view type. For example, isVideo false with a null post goes to
            // SendNormalPostActivity; a post whose view type is VIEW_TYPE_VIDEO goes to the video
            // screen even without flags.
            if (!isVideo && (null == post || post.getViewType() != Post.VIEW_TYPE_VIDEO)) {
                Intent i = new Intent(this, SendNormalPostActivity.class);
                i.putExtras(intent);
                startActivity(i);
                finish();
                return;
            }

            Intent i = new Intent(this, SendVideoPostActivity.class);
            i.putExtras(intent);
            startActivity(i);

        }
        // This is reached with a null bundle too, so the activity closes without launching
        // anything.
        finish();
    }

    /**
     * Is protected and feeds creatLogic, so a subclass can override it to supply a different logic
     * object.
     */
    protected ListJsonParser createSendLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createSendLogic();
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int tag) {

    }

    public static String getWeiBoTitle(String title) {
        // 如果用户输入的话题为空，将话题设为“以什么名字发布了贴子”
        if (!TextUtils.isEmpty(title)) {
            // A non-empty title wider than 20 by NumberUtils.getWidth is cut with subString(title,
            // 0, 20). A width from 1 to 20 keeps the title unchanged. A width of 0 falls through
            // to the nickname default, the same as an empty title.
            if (NumberUtils.getWidth(title) > 20) {
                title = NumberUtils.subString(title, 0, 20);
            } else if (NumberUtils.getWidth(title) > 0) {
                // 原样使用
            } else {
                title = "【" + MoeUserDao.getMoeUserEntity().getNickname()
                        + "】发布了贴子，快来看看吧~";
            }
        } else {
            title = "【" + MoeUserDao.getMoeUserEntity().getNickname()
                    + "】发布了贴子，快来看看吧~";
        }
        return title;
    }
}
