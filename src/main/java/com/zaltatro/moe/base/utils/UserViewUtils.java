/*
 * Fills user rows with identity medals, online and coser markers, and picks drawables for medals,
 * gender and levels. getMedalIcons maps medal categories 1 to 6 to drawable ids. getMedalTexts
 * turns the active, shown ones into drawable spans through MedalSpanProvider and SpanUtils. join
 * merges such pieces into one CharSequence with a separator span between them, and buildSpanTexts
 * builds the same kind of pieces for remote medal images by URL.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.user.IdentityEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.UserMedalsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class UserViewUtils {
    /**
     * The row is inflated with the container as parent but not attached, so it gets the
     * container's layout params, and is then added once. A count of 0 or less adds nothing.
     */
    public static void addOnLineIcon(LinearLayout container, int onLineCount) {
        if (onLineCount > 0) {
            View onLineView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_on_line_icon,
                    container, false);
            container.addView(onLineView);
        }
    }

    /**
     * Each call appends another UserMedalsView. It also sets the container's divider to show only
     * between children, which spaces out views already in the container too.
     */
    public static void addMedalsView(LinearLayout container, IdentityEntity i) {
        if (container == null || i == null) {
            return;
        }
        UserMedalsView userMedalsView = new UserMedalsView(container.getContext());
        userMedalsView.showIdentity(i);
        container.addView(userMedalsView);
        container.setDividerDrawable(ContextCompat.getDrawable(container.getContext(), R.drawable.divider_5dp));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public static void addUserMedals(LinearLayout container, @Nullable MoeUserEntity user) {
        if (user != null) {
            addMedalsView(container, user.getIdentity());
        }
    }

    /**
     * Visibility is set on every path, so the view never keeps what it showed before.
     */
    public static void showCoserIcon(@Nullable MoeUserEntity user, ImageView view) {
        if (user != null) {
            showCoserIconForIdentity(user.getIdentity(), view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void showCoserIconForIdentity(@Nullable IdentityEntity identity, ImageView view) {
        if (identity != null && identity.isCoser()) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.moe_visitor_coser_icon);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // Keys: 1 coser, 2 camerist, 3 JK/DK, 4 hanfu, 5 lolita, 6 dance
    public static SparseIntArray getMedalIcons(@Nullable IdentityEntity iden, boolean withInactiveMedal, boolean isSmallIcon) {
        // With withInactiveMedal, every category first gets its inactive icon, and each active
        // category then overwrites its key; JK takes key 3 ahead of DK. A coser or camerist level
        // below 1 maps to 0 through the level helpers' default, which replaces the inactive icon
        // at that key. Example: a level-2 coser with withInactiveMedal false and isSmallIcon true
        // yields only key 1, identity_coser_lv2.
        final SparseIntArray medals = new SparseIntArray(6);
        if (withInactiveMedal) {
            medals.put(1, isSmallIcon ? R.drawable.identity_coser_inactive : R.drawable.identity_coser_inactive_big);
            medals.put(2, isSmallIcon ? R.drawable.identity_camerist_inactive : R.drawable.identity_camerist_inactive_big);
            medals.put(3, isSmallIcon ? R.drawable.identity_jk_inactive : R.drawable.identity_jk_inactive_big);
            medals.put(4, isSmallIcon ? R.drawable.identity_han_inactive : R.drawable.identity_han_inactive_big);
            medals.put(5, isSmallIcon ? R.drawable.identity_lo_inactive : R.drawable.identity_lo_inactive_big);
            medals.put(6, isSmallIcon ? R.drawable.identity_dance_inactive : R.drawable.identity_dance_inactive_big);
        }
        if (iden != null) {
            if (iden.isCoser()) {
                medals.put(1, getCoserLevelIcon(iden.getCoser(), isSmallIcon, 0));
            }
            if (iden.isCamerist()) {
                medals.put(2, getCameristLevelIcon(iden.getCamerist(), isSmallIcon, 0));
            }
            if (iden.isJK()) {
                medals.put(3, isSmallIcon ? R.drawable.identity_jk : R.drawable.identity_jk_big);
            } else if (iden.isDK()) {
                medals.put(3, isSmallIcon ? R.drawable.identity_dk : R.drawable.identity_dk_big);
            }
            if (iden.isHanFu()) {
                medals.put(4, isSmallIcon ? R.drawable.identity_han : R.drawable.identity_han_big);
            }
            if (iden.isLolita()) {
                medals.put(5, isSmallIcon ? R.drawable.identity_lo : R.drawable.identity_lo_big);
            }
            if (iden.isDance()) {
                medals.put(6, isSmallIcon ? R.drawable.identity_dance : R.drawable.identity_dance_big);
            }
        }
        return medals;
    }

    /**
     * Uses withInactiveMedal false, so only active categories have ids. A category is added only
     * when it is active and isMedalShowing holds for it, in fixed order 1 to 6. An entry whose id
     * is 0 becomes "", so the list can hold empty strings. A null identity gives an immutable
     * empty list.
     */
    public static List<CharSequence> getMedalTexts(@Nullable IdentityEntity iden, boolean isSmallIcon, int size) {
        if (iden == null) {
            return Collections.emptyList();
        }
        SparseIntArray medals = getMedalIcons(iden, false, isSmallIcon);
        List<CharSequence> texts = new ArrayList<>(6);
        Function1<Integer, CharSequence> provider = new MedalSpanProvider(medals, size);
        if (iden.isCoser() && iden.isMedalShowing(1)) {
            texts.add(provider.invoke(1));
        }
        if (iden.isCamerist() && iden.isMedalShowing(2)) {
            texts.add(provider.invoke(2));
        }
        if ((iden.isJK() || iden.isDK()) && iden.isMedalShowing(3)) {
            texts.add(provider.invoke(3));
        }
        if (iden.isHanFu() && iden.isMedalShowing(4)) {
            texts.add(provider.invoke(4));
        }
        if (iden.isLolita() && iden.isMedalShowing(5)) {
            texts.add(provider.invoke(5));
        }
        if (iden.isDance() && iden.isMedalShowing(6)) {
            texts.add(provider.invoke(6));
        }
        return texts;
    }

    /**
     * Example: [A, B, C] gives A, separator, B, separator, C, and each separator is a new span
     * from SpanUtils.buildResourceSpan. An empty iterable gives "".
     */
    public static CharSequence join(Iterable<CharSequence> sequences, int separatorRes) {
        Iterator<CharSequence> it = sequences.iterator();
        if (!it.hasNext()) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(it.next());
        while (it.hasNext()) {
            builder.append(SpanUtils.buildResourceSpan(separatorRes));
            builder.append(it.next());
        }
        return builder;
    }

    /**
     * One entry per URL in list order. An empty URL yields "" in its slot, so indexes stay aligned
     * with medalUrls.
     */
    public static List<CharSequence> buildSpanTexts(TextView tv, List<String> medalUrls, int width, int height) {
        if (tv == null || medalUrls == null || medalUrls.isEmpty()) {
            return Collections.emptyList();
        }
        List<CharSequence> texts = new ArrayList<>(medalUrls.size());
        for (String url : medalUrls) {
            texts.add(SpanUtils.buildUriSpanSized(tv, url, width, height));
        }
        return texts;
    }

    @DrawableRes
    public static int getGenderIcon(int gender) {
        if (gender == 1) {
            return R.drawable.moe_boy;
        } else if (gender == 0) {
            return R.drawable.moe_girl;
        } else {
            return 0;
        }
    }

    /**
     * Levels of 3 or more share the level-3 icon, so 5 gives identity_camerist_lv3, and 0 or a
     * negative level returns defaultRes. getCoserLevelIcon follows the same rule.
     */
    public static int getCameristLevelIcon(int camerist, boolean isSmallIcon, @DrawableRes int defaultRes) {
        if (camerist == 1) {
            return isSmallIcon ? R.drawable.identity_camerist_lv1 : R.drawable.identity_camerist_lv1_big;
        } else if (camerist == 2) {
            return isSmallIcon ? R.drawable.identity_camerist_lv2 : R.drawable.identity_camerist_lv2_big;
        } else if (camerist >= 3) {
            return isSmallIcon ? R.drawable.identity_camerist_lv3 : R.drawable.identity_camerist_lv3_big;
        } else {
            return defaultRes;
        }
    }

    public static int getCoserLevelIcon(int coser, boolean isSmallIcon, @DrawableRes int defaultRes) {
        if (coser == 1) {
            return isSmallIcon ? R.drawable.identity_coser_lv1 : R.drawable.identity_coser_lv1_big;
        } else if (coser == 2) {
            return isSmallIcon ? R.drawable.identity_coser_lv2 : R.drawable.identity_coser_lv2_big;
        } else if (coser >= 3) {
            return isSmallIcon ? R.drawable.identity_coser_lv3 : R.drawable.identity_coser_lv3_big;
        } else {
            return defaultRes;
        }
    }

    /**
     * Turns a medal category into a one-icon span. SparseIntArray.get returns 0 for an absent key,
     * which gives "". Otherwise the drawable is bounded to a size by size square, and
     * buildDrawableSpan keeps those bounds. The application context is captured once, at
     * construction.
     */
    private static class MedalSpanProvider implements Function1<Integer, CharSequence> {
        private final SparseIntArray medals;
        private final Context context = MyApplication.getContext();
        private final int size;

        MedalSpanProvider(SparseIntArray medals, int size) {
            this.medals = medals;
            this.size = size;
        }

        @Override
        public CharSequence invoke(Integer category) {
            @DrawableRes final int medal = medals.get(category);
            if (medal == 0) {
                return "";
            }
            final Drawable drawable = ContextCompat.getDrawable(context, medal);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            return SpanUtils.buildDrawableSpan(drawable, false);
        }
    }
}
