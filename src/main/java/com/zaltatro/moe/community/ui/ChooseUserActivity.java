/*
 * Lets the user pick followed users, with some users possibly picked already, and returns the
 * choice to the caller. initViews copies the preselected users into selectedUsers, records how
 * many there were in initialCount, shows a FollowListFragment, and replaces it with a
 * ChooseUserFragment tagged "search" once the search box has focus and the keyboard opens. While
 * the activity is registered with EventBus, each selection toggle arrives in onEventMainThread,
 * and the new count is posted back. Confirm passes the chosen users to deliverResult, which sets
 * the activity result and, outside the FROM_OUT_BOUND mode, also posts them on EventBus.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.community.event.CountedUserList;
import com.zaltatro.moe.community.event.UserListHolder;
import com.zaltatro.moe.community.event.UserListWrapper;
import com.zaltatro.moe.community.event.UserWithPosition;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.textview.CenteredImageSpan;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

public class ChooseUserActivity extends SingBaseCompatActivity {
    /**
     * Extra holding the preselected users as a serialized ArrayList of MoeUserEntity.
     */
    public static final String KEY_AT_USERS = "source";
    public static final String KEY_RESULT = "res";
    public static final String KEY_FROM = "from";
    /**
     * In this mode the limit is 5, confirm returns the whole selection including preselected
     * users, and no UserListWrapper is posted.
     */
    public static final String FROM_OUT_BOUND = "FROM_OUT_BOUND";

    private ImageView backButton2;
    private TextView confirmButton;
    private TextView remindTextView;
    private ArrayList<MoeUserEntity> selectedUsers = new ArrayList<>();
    /**
     * Static and rewritten by every initViews call, so it holds the limit chosen by the most
     * recently created instance.
     */
    public static int MAX_SELECT_ITEM = 10;
    /**
     * Index where this screen's own picks start in selectedUsers. Example: with 3 preselected
     * users and 2 more added, the size is 5 and subList(3, 5) yields the 2 new ones.
     */
    private int initialCount = 0;

    private String from;
    private FollowListFragment followListFragment;

    /**
     * Sets no KEY_FROM extra, so a screen opened this way uses the limit of 10 and the
     * non-FROM_OUT_BOUND result path. The result comes back to the fragment under reqCode.
     */
    public static void start(Fragment fragment, ArrayList<MoeUserEntity> users, int reqCode) {
        Intent intent = new Intent(fragment.getContext(), ChooseUserActivity.class);
        intent.putExtra(KEY_AT_USERS, users);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    protected BaseLogic creatLogic() {
        return createUserLogic();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.acvitiy_release_choose_user;
    }

    @Override
    protected void findViews() {
        backButton2 = (ImageView) findViewById(R.id.backButton2);
        confirmButton = (TextView) findViewById(R.id.confirm);
        remindTextView = (TextView) findViewById(R.id.tv_choose_user_desc);
    }

    @Override
    protected void initViews() {
        remindTextView.setText("提醒谁看");
        confirmButton.setText("确定");
        confirmButton.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
        final ArrayList<MoeUserEntity> users = (ArrayList<MoeUserEntity>) getIntent().getSerializableExtra(KEY_AT_USERS);

        from = getIntent().getStringExtra(KEY_FROM);

        // A null from makes TextUtils.equals false, which selects the default limit of 10.
        if (TextUtils.equals(from, FROM_OUT_BOUND)) {
            MAX_SELECT_ITEM = 5;
        } else {
            MAX_SELECT_ITEM = 10;
        }


        if (users != null && users.size() > 0) {
            selectedUsers.addAll(users);
            initialCount = selectedUsers.size();
            // Posts the list 500 ms later on this thread's looper, after the fragment transaction
            // below has been committed. The posted object is the live selectedUsers list, so later
            // changes show through it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UserListHolder(selectedUsers));
                }
            }, 500);
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuses the fragment that the FragmentManager restored after recreation, so a second copy
        // is not added to the container.
        followListFragment = (FollowListFragment) fragmentManager.findFragmentById(R.id.content_fragment);

        if (followListFragment == null) {
            followListFragment = FollowListFragment.newInstance(MoeUserDao.getUserID(), from);
            fragmentManager.beginTransaction().replace(R.id.content_fragment, followListFragment, "FollowListFragment").commit();
        }


        // The text "img" (positions 0 to 3) is covered by an image span, so the hint shows a
        // centered icon before the search word.
        SpannableStringBuilder b = new SpannableStringBuilder("img");
        b.setSpan(new CenteredImageSpan(getApplicationContext(), R.drawable.search_sm_icon), 0, b.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        b.append("搜索");

        final EditText searchEditText = (EditText) findViewById(R.id.et_choose_user);
        searchEditText.setHint(b);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts both the keyboard's search action and a hardware Enter key-down;
                // returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(v.getText().toString().trim());
                    return true;
                }

                return false;
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    return;
                // Removing the listener on first focus means the keyboard listener is registered
                // only once.
                searchEditText.setOnFocusChangeListener(null);

                UiExtKt.setActivityKeyboardListener(ChooseUserActivity.this, new Function2() {
                    @Override
                    public Object invoke(Object softKeyboardShow, Object softKeyboardHeight) {

                        if ((Boolean) softKeyboardShow) {
                            Fragment fragment = fragmentManager.findFragmentByTag("search");
                            // A search fragment that is already added stops here, so each keyboard
                            // reopen does not stack another copy.
                            if (fragment != null) {
                                if (fragment.isAdded()) {
                                    return false;
                                }
                            } else {
                                // Built from the original preselected users, not from the current
                                // selectedUsers.
                                fragment = ChooseUserFragment.newInstance(users, from);
                            }

                            // Adding to the back stack means Back pops the search fragment and
                            // shows the follow list again, which triggers the listener below.
                            fragmentManager.beginTransaction()
                                    .addToBackStack(null)
                                    .hide(followListFragment)
                                    .add(R.id.content_fragment, fragment, "search")
                                    .commit();

                        }
                        return false;
                    }
                });
            }
        });

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // A count of zero means the search page is gone, so the query and focus are reset
                // and the keyboard is closed.
                if (fragmentManager.getBackStackEntryCount() == 0) {

                    searchEditText.clearFocus();
                    searchEditText.setText("");
                    //返回时强制关闭软键盘
                    hideKeyboard(ChooseUserActivity.this);
                }
            }
        });
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void addListeners() {
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseUserFragment searchFragment = (ChooseUserFragment) getSupportFragmentManager().findFragmentByTag("search");
                if (searchFragment != null) {
                    List<MoeUserEntity> totalDeliver = new ArrayList<>();

                    int currentCount = selectedUsers.size();
                    // In search mode, the result is this screen's picks from index initialCount
                    // onward, followed by the search fragment's own selection.
                    if (currentCount > initialCount) {

                        List<MoeUserEntity> firstPart = selectedUsers.subList(initialCount, currentCount);
                        if (!firstPart.isEmpty()) {
                            totalDeliver.addAll(firstPart);
                        }
                    }


                    List<MoeUserEntity> users = searchFragment.getSelectedUsers();
                    if (users != null && !users.isEmpty()) {
                        totalDeliver.addAll(users);
                    }
                    deliverResult(totalDeliver);
                    finish();
                    return;
                }
                // FROM_OUT_BOUND returns everything, preselected users included. Otherwise only
                // new picks are returned, and if there are none, no result is set, so the caller
                // gets RESULT_CANCELED.
                if (TextUtils.equals(from, FROM_OUT_BOUND)) {

                    deliverResult(selectedUsers);
                } else {
                    int currentCount = selectedUsers.size();

                    if (currentCount > initialCount) {
                        List<MoeUserEntity> users = selectedUsers.subList(initialCount, currentCount);
                        deliverResult(users);
                    }
                }
                finish();
            }
        });
    }

    private void deliverResult(List<MoeUserEntity> users) {
        if (!TextUtils.equals(from, FROM_OUT_BOUND)) {
            UserListWrapper wrapper = new UserListWrapper(users);
            EventBus.getDefault().post(wrapper);
        }

        Intent intent = new Intent();
        // Copies into a new ArrayList, which detaches the intent's list from any subList view it
        // was given.
        intent.putParcelableArrayListExtra(KEY_RESULT, new ArrayList(users));

        setResult(RESULT_OK, intent);
    }

    /**
     * Position 2 adds the user and position 1 removes the first equal entry; other positions
     * change nothing but still post the count. Example: with initialCount 3 and one addition, the
     * posted count is 1.
     */
    public void onEventMainThread(UserWithPosition userWrapper) {

        if (userWrapper != null && userWrapper.user != null) {
            if (userWrapper.position == 2) {
                selectedUsers.add(userWrapper.user);
            } else if (userWrapper.position == 1) {
                selectedUsers.remove(userWrapper.user);
            }

            EventBus.getDefault().post(new CountedUserList(selectedUsers.size() - initialCount, selectedUsers));
        }
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {

    }

    /**
     * Returns null, so creatLogic gives the base class no logic object for this screen.
     */
    protected ListJsonParser createUserLogic() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideKeyboard(this);
    }

    private void search(String key) {
        // Re-posts the current selection before searching, so subscribers see it before the
        // results load.
        if (TextUtils.equals(from, FROM_OUT_BOUND)) {
            EventBus.getDefault().post(new UserListHolder(selectedUsers));
        }
        ChooseUserFragment searchFragment = (ChooseUserFragment) getSupportFragmentManager().findFragmentByTag("search");
        // Does nothing until the keyboard has opened the search fragment.
        if (searchFragment != null) {

            hideKeyboard(this);
            searchFragment.search(key);
        }
    }
}
