/*
 * Screen for choosing a plate, either by browsing category tabs or by keyword search.
 * getCreateData reads the mode, preferred tab id and weibo list. beginAction asks SearchPlateLogic
 * for the tab list, and onLogicCallback turns that into one SerachPlateFragment per Part in the
 * ViewPager. Pressing Enter runs doSearch, whose results come back through the same
 * onLogicCallback and fill resultList over the tabs. Picking a plate either returns it to the
 * caller as an activity result or, in weibo mode, opens the batch-send confirmation. The shared
 * EmptyTipsHelper's retry action is switched between reloading tabs and repeating the search,
 * depending on which request failed last.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallBackListener;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.adapter.SearchPlateAdapter;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.logic.SearchPlateLogic;
import com.zaltatro.moe.me.entity.WeiboEntity;
import com.zaltatro.moe.utils.sina_move.SinaBatchSendPostUtil;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SearchPlateActivity extends SingBaseCompatActivity {
    /**
     * Mode values travel under MODEL_KEY and are handed to the result adapter and every tab
     * fragment, which use them to decide what a pick does.
     */
    public static final int MODEL_FOR_LOOK = 0;
    public static final int MODEL_FOR_POST = 1;
    public static final int MODEL_FOR_WEIBO_POST = 2;//微博流程,选择圈子后直接发布
    public static final String MODEL_KEY = "model";
    /**
     * Read as a string and compared with each Part's group id to choose the starting tab.
     */
    public static final String TAB_KEY = "group_id";
    public static final String WEIBO_ARRAY_LIST = "weibo_array_list";
    private LinearLayout searchLayout;
    private ImageView searchIcon;
    private ImageView clearButton;
    private EditText searchInput;
    private ViewPager plateViewPager;
    private TextView createPlateButton;
    private RecyclerView resultList;
    private MagicIndicator indicator;
    private ArrayList<Part> parts;
    private int model;
    private EmptyTipsHelper stateHelper;
    private SearchPlateAdapter plateAdapter;
    private ArrayList<WeiboEntity> weiboList;
    private String groupId = "-2";// 上次选过的Tab
    int defaultState = -819;
    private int lastLoginState = defaultState;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    /**
     * creatLogic returns this object, and every SearchPlateLogic cast below relies on it, so an
     * override must still return a SearchPlateLogic.
     */
    protected SearchPlateLogic newLogic() {
        return new SearchPlateLogic(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_search;
    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        createPlateButton = (TextView) findViewById(R.id.tv_create_or_batch_send);
        bindViews();
        // Until a failure callback replaces it, a retry from the tips view repeats the keyword
        // search.
        stateHelper = new EmptyTipsHelper(getDelegate(), new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                doSearch();
            }
        });
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void bindViews() {
        searchLayout = (LinearLayout) findViewById(R.id.RelativeLayout1);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchInput = (EditText) findViewById(R.id.et_search);
        plateViewPager = (ViewPager) findViewById(R.id.view_pager);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Falls back to MODEL_FOR_LOOK when the extra is absent.
        model = intent.getIntExtra(MODEL_KEY, MODEL_FOR_LOOK);
        // Replaces the "-2" default; without the extra this becomes null, no Part id equals null,
        // and the first tab is selected.
        groupId = intent.getStringExtra(TAB_KEY);
        // May be null; openPlate refuses to continue when it is null or empty.
        weiboList = intent.getParcelableArrayListExtra(WEIBO_ARRAY_LIST);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {
        titleText.setText("圈子搜索");
        createPlateButton.setText("创建圈子");
        createPlateButton.setVisibility(View.INVISIBLE);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; it is filled only by search results in onLogicCallback.
        plateAdapter = new SearchPlateAdapter(this, null);
        plateAdapter.setMode(model);
        plateAdapter.setListener(new ItemCallBackListener() {
            @Override
            public void itemCallBack(TempletItemState itemState) {
                // The keyboard is hidden before either leaving the screen or showing the
                // confirmation.
                hideKeyboard(SearchPlateActivity.this);
                Plate plate = (Plate) itemState.getPayload();
                if (model == MODEL_FOR_WEIBO_POST) {//微博进来的流程,直接提交
                    openPlate(plate);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("plate", plate);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        resultList.setAdapter(plateAdapter);
        // Kept hidden until a search is started, so the tab pager shows first.
        resultList.setVisibility(View.GONE);
    }

    protected void openPlate(Plate plate) {
        // Any of these missing inputs stops the flow with a toast instead of opening the
        // confirmation.
        if (plate == null || TextUtils.isEmpty(plate.getId()) || weiboList == null || weiboList.size() == 0) {
            ToastUtils.show(this, "数据有误，请稍后重试！");
            return;
        }
        // The shared SinaBatchSendPostUtil instance handles the confirmation; onDestroy clears its
        // callback.
        SinaBatchSendPostUtil.INSTANCE.showBatchSendConfirm(this, plate, weiboList);
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Only the last character is checked, so a newline typed at the end is
                    // removed, for example "abc\n" becomes "abc", while one inside the text stays;
                    // the delete changes the Editable, so this method runs again on "abc".
                    int tempPosition = s.length() - 1;
                    if (s.charAt(tempPosition) == '\n') {
                        s.delete(tempPosition, tempPosition + 1);
                    }
                }
                // Emptying the field returns to the tab view by hiding the result list and any
                // empty or error tips.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    resultList.setVisibility(View.GONE);
                    stateHelper.hide();

                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text watcher then sees an empty field and hides the results.
                searchInput.setText("");
            }
        });

        // Searching starts only from the Enter key; typing alone sends no request.
        searchInput.setOnKeyListener(keyListener);

        createPlateButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(SearchPlateActivity.this, CreatePlateActivity.class);
                // parts stays null until the tab list has loaded in onLogicCallback.
                intent.putExtra("parts", parts);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void beginAction() {
        ((SearchPlateLogic) logic).loadPlates();
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    public void onLogicCallback(UIGeter uiData, int state) {
        // State codes from SearchPlateLogic. 1 means the tab list loaded, and 2, 8 and 9 are tab
        // load failures that retry the load. 3 and 4 are search results and an empty search, and
        // 5, 6 and 7 are search failures that retry the search.
        switch (state) {
            // Tab list loaded: build one page per Part and start on the tab whose id matches
            // groupId.
            case 1:
                stateHelper.hide();
                parts = (ArrayList<Part>) uiData.getReturnObject();
                int index = 0;
                ArrayList<Fragment> fragments = new ArrayList<>();
                for (int i = 0; i < parts.size(); i++) {
                    fragments.add(SerachPlateFragment.newInstance(parts.get(i), model));
                    // index ends as the last matching position, or 0 without a match; ids "-2",
                    // "5", "7" with groupId "5" give index 1.
                    if (parts.get(i).getGroup_id().equals(groupId)) {
                        index = i;
                    }
                }
                plateViewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));
                // A limit equal to the page count keeps every tab's fragment alive, so switching
                // tabs does not destroy and reload them.
                plateViewPager.setOffscreenPageLimit(fragments.size());
                ArrayList<String> types = new ArrayList<>();
                for (int i = 0; i < parts.size(); i++) {
                    types.add(parts.get(i).getGroup_name());
                }
                // types is built in the same order as fragments, so each indicator title lines up
                // with its page.
                MagicIndicatorHelper.setupIndicator(24, 14, this, indicator, plateViewPager, types);
                // Selected only after the adapter and indicator are set up, and without a scroll
                // animation.
                plateViewPager.setCurrentItem(index, false);
                break;

            case 2:
                // Tab-load failure: the error is shown and retry reloads the tab list.
                stateHelper.showError(uiData.getMessage());
                setRetryToLoad();
                break;

            case 3:
                stateHelper.hide();
                // Search results replace the adapter's data and the list is made visible over the
                // tabs.
                ArrayList<Plate> plates = (ArrayList) uiData.getReturnObject();
                resultList.setVisibility(View.VISIBLE);
                plateAdapter.setData(plates);
                plateAdapter.notifyDataSetChanged();
                break;

            case 4:
                // The adapter was cleared in doSearch, so an empty search shows only this tip.
                stateHelper.showEmptyTips("没有搜索到对应圈子");
                break;

            case 5:
                // This failure only sets retry and may toast; the tips view is left as it was.
                setRetryToSearch();
                if (!TextUtils.isEmpty(uiData.getMessage())) {
                    showToast(uiData.getMessage());
                }
                break;

            case 6:
                setRetryToSearch();
                stateHelper.showError(null);
                break;

            case 7:
                setRetryToSearch();
                // No connectivity and a failed request on a live network are told apart for the
                // tips view.
                if (!ScreenUtils.isNetworkAvailable(getApplication()))
                    stateHelper.showNoNetwork();
                else
                    stateHelper.showNetError();
                break;

            case 8:
                setRetryToLoad();
                stateHelper.showError(uiData.getMessage());
                break;

            case 9:
                setRetryToLoad();
                stateHelper.showNetError();
                break;

        }
    }

    /**
     * Called on every search failure so that the tips view's retry repeats the search rather than
     * the tab load.
     */
    private void setRetryToSearch() {
        stateHelper.setRetryCallback(new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                doSearch();
            }
        });
    }

    /**
     * Counterpart for tab-load failures: retry asks SearchPlateLogic for the tab list again.
     */
    private void setRetryToLoad() {
        stateHelper.setRetryCallback(new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                ((SearchPlateLogic) logic).loadPlates();
            }
        });
    }

    private void doSearch() {
        // Returns before touching the list, so earlier results stay on screen when offline.
        if (!ScreenUtils.isNetworkAvailable(getApplication())) {
            showToast(R.string.http_net_unavailable);
            return;
        }

        // Old results are cleared before the keyword is checked, so a blank keyword leaves an
        // empty list plus the toast.
        plateAdapter.setData((List<Plate>) null);
        plateAdapter.notifyDataSetChanged();
        // Trimmed, so "  " becomes empty; the key listener checks the untrimmed text, lets "  "
        // through, and it ends here at the toast.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("搜索关键字不能为空");
        } else {
            ((SearchPlateLogic) logic).loadPlatesPage(keyword, 20, 1);
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter searches, so one press sends one request; the down
            // event is consumed even when the field is empty.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!searchInput.getText().toString().equals("")) {
                    // The list is shown before results arrive, so it appears empty until a
                    // callback fills it.
                    resultList.setVisibility(View.VISIBLE);
                    doSearch();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        // lastLoginState returns to defaultState after each successful login.
        lastLoginState = defaultState;
    }

    /**
     * Only the mode is set, so the tab id and weibo list extras are absent: the first tab is
     * shown, and a weibo-mode pick ends at the openPlate toast.
     */
    public static void toStartActivity(Context context, int model) {
        Intent intent = new Intent(context, SearchPlateActivity.class);
        intent.putExtra(MODEL_KEY, model);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The util instance is shared and lives past this screen, so its callback is dropped
        // before the activity goes away.
        SinaBatchSendPostUtil.INSTANCE.setCallback(null);
        super.onDestroy();
    }
}
