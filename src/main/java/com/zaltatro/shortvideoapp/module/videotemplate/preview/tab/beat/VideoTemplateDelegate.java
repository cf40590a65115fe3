/*
 * Drives a beat preview screen made of a horizontal tab list of beats and a paged video preview,
 * keeping both on the same beat. A beat tab presenter loads the beats and calls back into
 * onBeatsLoaded and onLoadState. The list goes to the pager adapter and to one of two tab adapters
 * chosen by mode. In mode 2, tab and page positions match. In mode 1 the tab list starts with a
 * shoot button, so a tab position is one more than its page position. Tab selections go through
 * selectBeat, which moves the pager and hands the visible page's controller to the preview
 * presenter, while page swipes only update the tab highlight.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.base.TemplateHandler;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.BeatTabAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view.FixedDurationScroller;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view.VideoTemplatePagerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view.VideoTemplatePagerView;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract.BeatTabContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view.BeatAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view.ZoomOutPageTransformer;

import java.lang.reflect.Field;
import java.util.List;

public class VideoTemplateDelegate
		extends BaseDelegate
		implements BeatTabContract.BeatTabView, TemplateHandler {
	private View failLayout;
	private ScrollSpeedLinearLayoutManger layoutManager;
	private RecyclerView beatRecyclerView;
	/**
	 * 视频显示部分
	 */
	private ViewPager pager;
	private VideoTemplatePagerAdapter pagerAdapter;
	private BeatAdapter tabAdapter;
	private BeatTabAdapter beatsAdapter;

	private View videoContainer;
	private View loadingLayout;

	private BeatTabContract.Presenter presenter;
	private PreviewContract.PreviewPresenter previewPresenter;

	/**
	 * Beat last passed to selectBeat, compared by reference. Null means nothing is chosen yet,
	 * which lets restoreSelection pick the first page.
	 */
	private BeatEntity currentBeat;
	private int pageType;
	/**
	 * Set by the first attachView, so later calls only reach the superclass.
	 */
	private boolean attached;
	/**
	 * Pixel gap to the right of every tab and to the left of the first one: 25dp or 7dp depending
	 * on the constructor.
	 */
	private int itemSpacing;
	private String audioSource;
	/**
	 * 2 uses BeatAdapter tabs and 1 uses BeatTabAdapter with a leading shoot button; any other
	 * value attaches no tab adapter.
	 */
	private int mode;

	/**
	 * Template variant, whose beats come from TemplateBeatTabPresenter, which can move the given
	 * beat to the front.
	 */
	public VideoTemplateDelegate(
			Activity activity,
			PreviewContract.PreviewPresenter previewPresenter,
			BeatEntity beat,
			int pageType,
			int mode) {
		super(activity);
		this.previewPresenter = previewPresenter;
		this.pageType = pageType;
		this.presenter = new TemplateBeatTabPresenter(this, beat);
		this.itemSpacing = DisplayUtils.dip2px(AppContext.getContext(), 25.0f);
		this.mode = mode;
	}

	/**
	 * Variant whose presenter is BeatTabPresenter, built from the audio ids, hash and bundle;
	 * audioSource is only used in the v2 show event.
	 */
	public VideoTemplateDelegate(
			Activity activity,
			PreviewContract.PreviewPresenter previewPresenter,
			BeatEntity beat,
			int pageType,
			String audioSource,
			int audioId,
			String albumAudioId,
			String audioHash,
			Bundle bundle,
			int mode) {
		super(activity);
		this.previewPresenter = previewPresenter;
		this.audioSource = audioSource;
		this.presenter = new BeatTabPresenter(
				this,
				bundle,
				beat,
				audioId,
				albumAudioId,
				audioHash,
				pageType);
		this.itemSpacing = DisplayUtils.dip2px(AppContext.getContext(), 7.0f);
		this.mode = mode;
	}

	@Override
	public void attachView(View mView) {
		super.attachView(mView);

		// Views, presenter binding and the first load happen once, however often the view is
		// attached.
		if (attached) {
			return;
		}

		attached = true;
		this.mView = mView;

		findViews(mView);
		previewPresenter.setPresenter(this);

		// Pages are the screen width minus 110dp (80dp when GlobalState.enabled), at a 2:3 ratio.
		// For example, 1080px at density 3 gives 1080 - 330 = 750 wide and 1125 high.
		int screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
		int viewWidth = screenWidth - DisplayUtils.dip2px(AppContext.getContext(), GlobalState.enabled ? 80 : 110);
		int viewHeight = Math.round(viewWidth * 3 / 2f);

		pagerAdapter.setItemSize(viewWidth, viewHeight);
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		pager.setLayoutParams(params);

		// Loading starts only after the adapters exist, because its callbacks write into them.
		presenter.loadBeats();

	}

	@Override
	public void onPause() {
		super.onPause();
		previewPresenter.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreSelection();
		previewPresenter.onResume();
	}

	/**
	 * Acts only while no beat is chosen. Posting runs it on a later pass of the UI thread, and the
	 * isAlive check skips it if the delegate has died meanwhile.
	 */
	private void restoreSelection() {
		if (currentBeat == null) {
			pager.post(new Runnable() {
				@Override
				public void run() {
					if (isAlive && pager != null) {
						pager.setCurrentItem(0);
						if (mode == 2) {
							tabAdapter.selectPosition(0);
						} else if (mode == 1) {
							// 第一个是拍卡点按钮
							if (beatsAdapter.getItemCount() > 0) {
								beatsAdapter.selectBeat(1);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		currentBeat = null;
		if (presenter != null) {
			presenter.destroy();
		}
		super.onDestroy();
	}

	private void findViews(View view) {
		this.beatRecyclerView = (RecyclerView) view.findViewById(R.id.rv_temp);
		this.pager = (ViewPager) view.findViewById(R.id.vp);
		this.videoContainer = view.findViewById(R.id.fl_video_container);

		// Both tab adapters are created here whatever the mode, before any load, so the callbacks
		// that use them find them set.
		setupTabs();
		setupPager();

		loadingLayout = view.findViewById(R.id.loading_layout);
		failLayout = view.findViewById(R.id.fail_layout);
		failLayout.setVisibility(View.GONE);
		// Tapping the failure layout retries the whole load.
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.loadBeats();
			}
		});
	}


	private void setupPager() {
		pagerAdapter = new VideoTemplatePagerAdapter(getActivity(), pageType, mode);
		pager.setClipChildren(false);
		//设置Viewpager切换时间
		try {
			Class<?> superClass = Class.forName("android.support.v4.view.ViewPager");
			Field field = superClass.getDeclaredField("mScroller");

			FixedDurationScroller scroller = new FixedDurationScroller
					(getActivity(),
							new LinearOutSlowInInterpolator());
			//设置滑动时长
			scroller.setDuration(500);

			field.setAccessible(true);
			field.set(pager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ViewGroup) pager.getParent()).setClipChildren(false);
		pager.setPageMargin(DisplayUtils.dip2px(AppContext.getContext(), 5.0f));
		pager.setOffscreenPageLimit(3);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				LogUtil.debug("VideoTemplateDelegate", " onPageSelected : position =" + position);
				if (mode == 2) {
					tabAdapter.selectPosition(position);
				} else if (mode == 1) {
					// 第一个是拍卡点按钮
					beatsAdapter.selectBeat(position + 1);
				}
			}
		});

	}

	private void setupTabs() {
		tabAdapter = new BeatAdapter();
		beatsAdapter = new BeatTabAdapter(pageType);
		beatRecyclerView.addItemDecoration(
				new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(
							Rect outRect,
							View view,
							RecyclerView parent,
							RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
						// Only the first item gets left spacing, and every item gets right
						// spacing, so 7dp spacing gives 7dp at both ends and 7dp between items.
						if (parent.getChildLayoutPosition(view) == 0) {
							outRect.left = itemSpacing;
						}
						outRect.right = itemSpacing;
					}
				});
		layoutManager = new ScrollSpeedLinearLayoutManger(mActivity);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		beatRecyclerView.setLayoutManager(layoutManager);
		if (mode == 2) {
			beatRecyclerView.setAdapter(tabAdapter);
			tabAdapter.setListener(
					new BeatAdapter.OnBeatSelectListener() {
						@Override
						public void onBeatSelected(BeatEntity beat, int position) {
							LogUtil.debug("VideoTemplateDelegate", " onSelected : position =" + position);
							selectBeat(beat, position);
						}
					});
		} else if (mode == 1) {
			beatRecyclerView.setAdapter(beatsAdapter);
			beatsAdapter.setOnBeatActionListener(
					new BeatTabAdapter.OnBeatActionListener() {
						@Override
						public void onBeatFuncClick(BeatEntity entity, int position) {
							boolean isLogin = UserInfoManager.isLogin();
							if (!BeatRecordSupport.isEnabled()) {
								ToastUtils.showToast(AppContext.getContext(), "\u5f53\u524d\u8bbe\u5907\u6027\u80fd\u4e0d\u652f\u6301\u6b64\u529f\u80fd\u3002");
								return;
							} else {
								if (isLogin) {
									if (presenter != null) {
										presenter.onBeatClicked(entity);
									}
								} else {
									ActivityHelper.startLogin(getActivity());
								}
							}
							StatisticsReporter.onEvent("dk_beat_piece_click", (isLogin ? "1" : "0"));
						}

						@Override
						public void onBeatSelected(BeatEntity beat, int position) {
							// 第一个是拍卡点按钮
							selectBeat(beat, position - 1);
						}
					}
			);
		}
	}

	/**
	 * Returns at once for the beat already chosen. Otherwise it records the beat, moves the pager
	 * only if needed and scrolls the tab list to the same index. The page is bound and reported
	 * only if its view is found by tag, that is, already created.
	 */
	private void selectBeat(BeatEntity beat, int position) {
		if (currentBeat == beat) {
			return;
		}

		currentBeat = beat;

		if (pager.getCurrentItem() != position) {
			pager.setCurrentItem(position, true);
		}
		beatRecyclerView.smoothScrollToPosition(position);

		View view = pager.findViewWithTag(VideoTemplatePagerAdapter.tagForPosition(position));
		if (view instanceof VideoTemplatePagerView) {
			// Page 0 reports "1" and any other page "2".
			String hasDemo = position == 0 ? "1" : "2";
			StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "3", hasDemo,
					StatisticsParams.create()
							.put("hash", beat.audio.hash)
							.put("type", (beat.isTemplateType() ? "2" : "1"))
							.build());
			VideoTemplatePagerView pagerView = (VideoTemplatePagerView) view;
			pagerView.bindBeat(currentBeat, position);
			previewPresenter.bind(pagerView.getController(), currentBeat, position);
		}
	}

	@Override
	public void showLoading(boolean show) {
		// Null until findViews runs, so earlier calls do nothing.
		View loading = loadingLayout;
		if (loading == null) {
			return;
		}
		DkLoadingView loadingView = (DkLoadingView) loading.findViewById(R.id.dk_common_loading_view);
		if (show) {
			loadingLayout.setVisibility(View.VISIBLE);
			if (loadingView != null) {
				loadingView.show();
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
			if (loadingView != null) {
				loadingView.hide();
			}
		}
	}

	@Override
	public void showError(String message) {
		ToastUtils.showToast(AppContext.getContext(), message);
	}

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onBeatsLoaded(List<BeatEntity> beats) {
		pagerAdapter.setBeats(beats);
		if (mode == 2) {
			tabAdapter.setBeats(beats);
		} else if (mode == 1) {
			beatsAdapter.setBeats(beats);
		}
		if (pager.getAdapter() == null) {
			if (!ListUtils.isEmpty(beats)) {
				BeatEntity defaultEntity = null;
				// 第一个是拍卡点按钮数据
				if (mode == 2) {
					defaultEntity = beats.get(0);
				} else if (mode == 1 && beats.size() > 1) {
					defaultEntity = beats.get(1);
				}
				if (defaultEntity != null && defaultEntity.conf != null && defaultEntity.audio != null) {
					StatisticsReporter.onEvent("dk_shoot_beatpoint_select_show", "" + pageType
							, (defaultEntity.conf.isPlayDemo()
									? "1"
									: "2"),
							StatisticsParams.create()
									.put("hash", defaultEntity.audio.hash)
									.put("type", (defaultEntity.isTemplateType() ? "2" : "1"))
									.build());
					if (mode == 1) {
						StatisticsReporter.onEvent(
								"dk_shoot_beatpoint_select_show_v2",
								audioSource,
								defaultEntity.conf.isPlayDemo()
										? "1"
										: "2",
								defaultEntity.audio.hash);
					}
				}
			}
			// Set after setBeats, so the pager's first layout already sees the list.
			pager.setAdapter(pagerAdapter);

		}
		restoreSelection();
	}

	@Override
	public void onLoadState(int state) {
		this.showLoading(false);
		switch (state) {
			// 加载成功
			case 0:
				pager.setVisibility(View.VISIBLE);
				beatRecyclerView.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				break;
			// 请求失败
			case 1:
				pager.setVisibility(View.INVISIBLE);
				beatRecyclerView.setVisibility(View.INVISIBLE);
				failLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
}
