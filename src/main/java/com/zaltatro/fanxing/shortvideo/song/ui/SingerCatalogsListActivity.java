/*
 * Shows singers grouped under a leading letter, with a side letter bar kept in step with the list,
 * for the area and sex type passed in the launching intent. onCreate builds the views first, then
 * starts an ArtistFilterProtocol request with true; a response flagged by isFromCache() triggers
 * one more request with false through the same callback. showCatalogs flattens the groups into one
 * list with a header row per letter and a letter-to-row map, and gives these to the adapter and
 * the letter bar. Scrolling selects the matching letter in the bar, and touching a letter scrolls
 * the list and briefly shows an overlay. A result for request 1001 with RESULT_OK is passed back
 * to the caller, and the page closes.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogGroupEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndex;
import com.zaltatro.fanxing.shortvideo.song.protocol.ArtistFilterProtocol;
import com.zaltatro.fanxing.shortvideo.view.LetterListView2;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 短视频歌手分类列表页
 */
public class SingerCatalogsListActivity extends BaseUIActivity {
	private ListView listView;
	private SingerCatalogAdapter adapter;
	private LetterListView2 letterListView;
	private TextView overlayView;
	/**
	 * Letter the scroll listener last applied to the bar; it starts empty so the first real letter
	 * always counts as a change.
	 */
	private String lastLetter = "";
	/**
	 * Selected in the bar when the first visible row has no usable letter.
	 */
	public String topSingerLetter = "热";
	/**
	 * Runs hideOverlayTask; its pending callbacks are dropped in onDestroy.
	 */
	private Handler handler = new Handler();
	/**
	 * Scroll-driven letter syncing waits for this, so scroll events before the first onResume are
	 * ignored.
	 */
	private boolean isResumed;
	private String title = "";
	private String areaType = "";
	/**
	 * Defaults to 1, the same default used when reading the intent extra.
	 */
	private int sexType = 1;

	public static final String KEY_TITLE = "title";
	public static final String KEY_AREA_TYPE = "area_type";
	public static final String KEY_SEX_TYPE = "sex_type";

	public static final int SUCCESS = 10;
	public static final int FAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fx_sv_singer_catalogs_list_activity);
		// Extras that are absent come back null; title is applied in initViews.
		title = getIntent().getStringExtra(KEY_TITLE);
		areaType = getIntent().getStringExtra(KEY_AREA_TYPE);
		sexType = getIntent().getIntExtra(KEY_SEX_TYPE, 1);
		// initViews must run before loadSingers because the callback writes into adapter and
		// letterListView.
		initViews();
		loadSingers();
	}
 
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Clears any queued hideOverlayTask so it does not touch the overlay after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	private void initViews() {
		setTitle(title);
		listView = (ListView) findViewById(R.id.fx_sv_singer_catalogs_list_lv);
		// setupListeners also looks up letterListView and overlayView, which both listeners use
		// later.
		setupListeners();
		initPlaceholder();
		// The value is -1 when the launching intent has no recording duration, and it is passed to
		// the adapter as given.
		int timeLineTime = getIntent().getIntExtra("cur_record_duration", -1);
		adapter = new SingerCatalogAdapter(this);
		adapter.setRecordDuration(timeLineTime);
		listView.setAdapter(adapter);
	}

	private void setupListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter == null) {
					return;
				}
				if (isResumed && adapter.getCount() > 0) {
					// Reads the first visible row, not counting list headers. A null row or an empty
					// letter selects topSingerLetter instead.
					int pos = firstVisibleItem - listView.getHeaderViewsCount();
					Singer s = pos >= 0 ? (Singer) adapter.getItem(pos) : null;
					// Both header rows and singers get singerLetter in showCatalogs, so rows built
					// there always carry a letter.
					if (s != null && s.singerLetter.length() > 0) {
						String l = s.singerLetter.substring(0, 1);
						if (!TextUtils.isEmpty(l)) {
							// The bar is only redrawn when the letter changes, but lastLetter is
							// stored on every pass.
							if ((!l.equals(lastLetter))) {
								letterListView.setSelectedLetter(l);
							}
							lastLetter = l;
						}
					} else {
						letterListView.setSelectedLetter(topSingerLetter);
						lastLetter = topSingerLetter;
					} 
				}
			}
		});

		letterListView = (LetterListView2) findViewById(R.id.fx_sv_singer_catalogs_list_letter_view);
		letterListView.setVisibility(View.VISIBLE);
		letterListView.setOnTouchingLetterChangedListener(new LetterListView2.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForLetter(s);
				// Adapter positions exclude list headers, so the header count is added back; this
				// mirrors the subtraction in onScroll.
				listView.setSelection(position + listView.getHeaderViewsCount());

				// A single uppercase Latin letter gets larger text and more padding (50 and 20);
				// other entries such as "热" get 30 and 10.
				if (s.matches("[A-Z]")) {
					overlayView.setTextSize(50);
					overlayView.setPadding(20, 0, 0, 0);
				} else {
					overlayView.setTextSize(30);
					overlayView.setPadding(10, 0, 0, 0);
				}
				overlayView.setText(s);
				overlayView.setVisibility(View.VISIBLE);
				// Removing before posting restarts the timer on every letter change, so the
				// overlay hides 500 ms after the last change.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 500);
			}

			@Override
			public void onTouchingLetterReleased() {

			}
		});
		initOverlay();
	}

	private void initOverlay() {
		overlayView = (TextView) findViewById(R.id.fx_sv_singer_catalogs_list_overlay_view);
		overlayView.setVisibility(View.GONE);
	}

	private HideOverlayTask hideOverlayTask = new HideOverlayTask();

	private void loadSingers() {
		ArtistFilterProtocol protocol = new ArtistFilterProtocol(getApplicationContext());
		protocol.fetchFilteredList(true, areaType, sexType, catalogCallback);
	}

	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	/**
	 * One callback object serves both the first request and the follow-up, which is why it can
	 * pass itself to the second fetch.
	 */
	FxProtocolClient.ListHandler<SingerCatalogGroupEntity> catalogCallback = new FxProtocolClient.ListHandler<SingerCatalogGroupEntity>() {
		@Override
		public void onNetworkError() {
			Toast.makeText(getApplicationContext(), getString(R.string.fx_common_loading_net_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(List<SingerCatalogGroupEntity> catalogs) {
			// A cached result still falls through to be shown below, so the page fills before the
			// follow-up response arrives.
			if (isFromCache()) {
				ArtistFilterProtocol protocol = new ArtistFilterProtocol(getApplicationContext());
				protocol.fetchFilteredList(false, areaType, sexType, catalogCallback);
			}
			// A null or empty list leaves whatever is already displayed.
			if (catalogs != null && catalogs.size() > 0) {
				showCatalogs(catalogs);
			}
		}

		@Override
		public void onFail(Integer err_code, String msg) {
			// A failed request flagged as cached still leads to a request with false; other
			// failures show nothing, and only onNetworkError shows a toast.
			if (isFromCache()) {
				ArtistFilterProtocol protocol = new ArtistFilterProtocol(getApplicationContext());
				protocol.fetchFilteredList(false, areaType, sexType, catalogCallback);
			}
		}
	};

	/**
	 * Example: groups {title "热门", singers [a, b]} and {title "A", singers [c]} give letters ["热",
	 * "A"], rows [header 热, a, b, header A, c] and map {热: 0, A: 3}.
	 */
	private void showCatalogs(List<SingerCatalogGroupEntity> catalogs) {
		if (catalogs != null && catalogs.size() > 0) {
			String[] pinyinLetters = new String[catalogs.size()];
			HashMap<String, Integer> catalogMap = new HashMap<>();
			List<Singer> all = new ArrayList<>();
			int index = 0;
			for (SingerCatalogGroupEntity entity : catalogs) {
				String letter = entity.title;
				// Only the first character of a title is kept; an empty title stays empty and
				// becomes an empty letter.
				if (letter.length() > 1)
					letter = letter.substring(0, 1);
				pinyinLetters[index++] = letter;
				Singer header = new Singer();
				header.name = letter;
				header.singerLetter = letter;
				// The header's row index is recorded before it is added; a repeated letter
				// overwrites the entry, so the later group wins.
				catalogMap.put(letter, all.size());
				all.add(header);
				for (Singer singer : entity.singers) {
					// Each singer's letter is overwritten with its group's letter, which is what
					// onScroll reads.
					singer.singerLetter = letter;
					all.add(singer);
				}
			}

			SingerIndex singerIndex = new SingerIndex();
			singerIndex.positions = catalogMap;
			singerIndex.singers = all;
			singerIndex.letters = pinyinLetters;
			adapter.setIndex(singerIndex);

			letterListView.setLetters(pinyinLetters);
			letterListView.requestLayout();
			// Index 0 exists because of the size check above.
			letterListView.setSelectedLetter(pinyinLetters[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result is ignored here; on a match the returned data is
		// forwarded and the exit animation is suppressed with (0, 0).
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	private void initPlaceholder() {

	}
}
