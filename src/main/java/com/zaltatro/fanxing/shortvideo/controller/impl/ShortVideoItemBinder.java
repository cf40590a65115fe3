/*
 * Fills a video list cell: play and like counts, title, author name, a circular author avatar and
 * a cover picked from the gif cover or the list cover. Search results are bound the same way
 * first, since a SearchSvEntity is passed on as an OpusInfo, and then the title and author name
 * are set again as spanned text colored over the ranges the entity reports. Both methods are
 * static and keep no state between calls, so any list can call them for each cell it shows.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.utils.ImageLoader;

/** Fills a video list cell from a video, in the same way for every video list. */
public final class ShortVideoItemBinder {
    private static final int HIGHLIGHT_COLOR = 0xFFFF5A5F;

    private ShortVideoItemBinder() {
    }

    /**
     * Counts, title, author and cover. The avatar is requested at 85x85 and drawn as a circle; a
     * gif cover is used as given and only the list cover gets the coverSize suffix.
     */
    public static void bindOpusItem(int position, ShortVideoItemView view, OpusInfo opus, String coverSize) {
        // A null view or video leaves the cell exactly as it was, including its visibility, so a
        // reused cell keeps its old content.
        if (view == null || opus == null) {
            return;
        }
        // The distance label is hidden for every video bound here, whatever the list.
        view.getDistanceTv().setVisibility(View.GONE);
        view.getLikeNumsTv().setText(NumberUtils.formatCount(opus.likes));
        view.getPlayNumsTv().setText(NumberUtils.formatCount(opus.views));
        view.getAuthorNameTv().setText(opus.nick_name);
        view.getTitleTv().setText(opus.title);
        ImageLoader.with(view.getAuthorAvatarIv())
                .load(ImageUrlBuilder.build(ImageUrlUtils.formatUrl(opus.img), "85x85"))
                .roundingParams(RoundingParams.asCircle()).placeholder(R.color.fx_sv_img_emtry).show();
        // Cover order: the gif cover as given, else the list cover with coverSize added by
        // ImageUrlBuilder, else an empty URL, which is still passed on to loadCover.
        String coverUrl;
        if (!TextUtils.isEmpty(opus.getGif_cover())) {
            coverUrl = opus.getGif_cover();
        } else if (!TextUtils.isEmpty(opus.getListShowCover())) {
            coverUrl = ImageUrlBuilder.build(opus.getListShowCover(), coverSize);
        } else {
            coverUrl = "";
        }
        view.loadCover(coverUrl, view.getCoverPhotoIv());
        view.setVisibility(View.VISIBLE);
    }

    /** As bindOpusItem, then marks the matched ranges of the title and the author name. */
    public static void bindSearchItem(int position, ShortVideoItemView view, SearchSvEntity entity, String coverSize) {
        // Binding first means the spanned text below replaces the plain title and name just set;
        // bindOpusItem has already returned on a null view or entity, so this check only guards
        // the highlight loop.
        bindOpusItem(position, view, entity, coverSize);
        if (view == null || entity == null || entity.pos == null) {
            return;
        }
        // Entries naming any field other than title or nick_name are skipped; if two entries name
        // the same field, the later one wins, because each highlight call builds a new
        // SpannableString from the raw text.
        for (SearchSvEntity.PosInfo info : entity.pos) {
            if (info == null || info.pos == null) {
                continue;
            }
            if ("title".equals(info.filed)) {
                highlight(view.getTitleTv(), entity.title, info.pos);
            } else if ("nick_name".equals(info.filed)) {
                highlight(view.getAuthorNameTv(), entity.nick_name, info.pos);
            }
        }
    }

    /**
     * Each range is clamped to the text: for "hello" (length 5), a range 3..9 becomes 3..5 and
     * colors "lo", while -2..0 becomes 0..0 and is dropped; a reversed range is dropped too. An
     * empty text keeps what bindOpusItem set.
     */
    private static void highlight(TextView textView, String text, java.util.List<SearchSvEntity.PosEntity> ranges) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpannableString span = new SpannableString(text);
        for (SearchSvEntity.PosEntity range : ranges) {
            int start = Math.max(0, range.start);
            int end = Math.min(text.length(), range.end);
            if (start < end) {
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }
}
