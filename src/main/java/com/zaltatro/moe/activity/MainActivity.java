package com.zaltatro.moe.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.adapter.TabFragmentSwitcher;
import com.zaltatro.moe.community.CommunityMainFragment;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.login.entity.LoginErrorEntity;
import com.zaltatro.moe.me.entity.InviteInfoEntity;
import com.zaltatro.moe.me.ui.MyHomeFragment;
import com.zaltatro.moe.news.entity.NewsInfoEntity;
import com.zaltatro.moe.news.logic.NewsInfoLogic;
import com.zaltatro.moe.news.ui.AllMessageFragment;
import com.zaltatro.moe.push.entity.PushEntity;
import com.zaltatro.moe.ratingguide.RatingGuideManager;
import com.zaltatro.moe.self.ui.SelfMoeFragment;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs (home, circles, messages, me) switched by {@link TabFragmentSwitcher},
 * and the middle button that opens the send dialog. It keeps the receiver of the app's status
 * broadcasts, hands the message counts to the messages tab, and ends a login that the bus reports
 * as ended.
 */
public class MainActivity extends SingBaseCompatActivity implements TabFragmentSwitcher.OnExtraCheckedChangedListener {

    public static final String KEY_JUMP_HOT_TAB = "jump_hot_tab";

    public View tab_mid_btn;
    private RadioGroup tabGroup;
    private View inviteFloatView;
    private CommunityMainFragment communityFragment;
    private AllMessageFragment messageFragment;
    private final MainBroadcastReceiver receiver = new MainBroadcastReceiver();
    private TabFragmentSwitcher switcher;
    private int checkedIndex = 0;

    @Override
    protected BaseLogic creatLogic() {
        return new NewsInfoLogic(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_main;
    }

    @Override
    protected void getCreateData(Intent intent) {
    }

    @Override
    protected void findViews() {
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tab_mid_btn = findViewById(R.id.tab_mid_btn);
        inviteFloatView = findViewById(R.id.main_invite_float);
    }

    @Override
    protected void initViews() {
        List<Fragment> fragments = new ArrayList<>();
        communityFragment = new CommunityMainFragment();
        fragments.add(new SelfMoeFragment());
        fragments.add(communityFragment);
        messageFragment = AllMessageFragment.newInstance(0);
        fragments.add(messageFragment);
        fragments.add(new MyHomeFragment());
        switcher = new TabFragmentSwitcher(this, fragments, R.id.main_fragment_container, tabGroup);
        switcher.setExtraListener(this);
        receiver.register(this);
        RatingGuideManager.INSTANCE.onKeyChanged(MoeUserDao.getUserID());
    }

    @Override
    protected void addListeners() {
        tab_mid_btn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new CommunitySendDialog(MainActivity.this).show();
            }
        });
    }

    @Override
    protected void beginAction() {
        StartupDataHandler startupDataHandler = new StartupDataHandler(TAG, this);
        startupDataHandler.requestCover();
        startupDataHandler.requestHardwareDecode();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A push entity (from the launch intent, or kept while the user logged in) opens its target;
     * jump_hot_tab switches to the circles tab.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        PushEntity pushEntity = (PushEntity) intent.getSerializableExtra(PushEntity.KEY_PUSH_ENTITY);
        if (pushEntity == null) {
            pushEntity = MyApplication.getInstance().getTmpPushEntity();
        }
        MyApplication.getInstance().setTmpPushEntity(null);
        intent.removeExtra(PushEntity.KEY_PUSH_ENTITY);
        if (pushEntity != null) {
            pushEntity.onClick(this);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(KEY_JUMP_HOT_TAB))) {
            tabGroup.check(R.id.main_tab_two);
        }
    }

    @Override
    public void OnRgsExtraCheckedChanged(RadioGroup group, int checkedId, int position) {
        checkedIndex = position;
        if (position == 2) {
            ((NewsInfoLogic) logic).requestNewsInfo(MoeUserDao.getUserID());
        }
    }

    public boolean isFirstTab() {
        return checkedIndex == 0;
    }

    public boolean isMyTab() {
        return checkedIndex == 3;
    }

    /**
     * The circles tab showing its recommended circles page.
     */
    public boolean isRecCircleTab() {
        return checkedIndex == 1 && communityFragment != null && communityFragment.getCurrentPosition() == 1;
    }

    /**
     * Shows the float entry to the page where an invited user fills in the invite code, while the
     * user may still do so.
     */
    public void handlerFloatView(final InviteInfoEntity entity) {
        if (inviteFloatView == null) {
            return;
        }
        if (entity == null || entity.getEnable_invited() <= 0 || entity.is_fill_code() != 0
                || TextUtils.isEmpty(entity.getInvited_web_url())) {
            inviteFloatView.setVisibility(View.GONE);
            return;
        }
        inviteFloatView.setVisibility(View.VISIBLE);
        inviteFloatView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppNavigator.openWebPage(MainActivity.this, entity.getInvited_web_url(), "");
            }
        });
    }

    /**
     * The login has ended (logged out, or the server asks for a login): the user is logged out and
     * the login screen opens with the entity's message.
     */
    public void onEventMainThread(LoginErrorEntity event) {
        if (isFinishing()) {
            return;
        }
        MyApplication.getInstance().logout();
        if (!TextUtils.isEmpty(event.getMessage())) {
            showToast(event.getMessage());
        }
        MoeLoginActivity.startActivty(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        receiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLogicCallback(UIGeter geter, int action) {
        if (action == 8) {
            messageFragment.setNewsInfo((NewsInfoEntity) geter.getReturnObject());
        }
    }
}
