/*
 * Shows a small dot at the top-right whenever any of its badge keys is marked shown by
 * BadgeManager. The keys come from the comma-separated fx_redPointConfig attribute and from
 * setConfigs. While attached, the view is registered on the default EventBus, and each BadgeEvent
 * whose key it holds triggers a recheck. Attaching also rechecks, so changes made while detached
 * are picked up.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.badge.event.BadgeEvent;
import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;

public class RedPointEventView extends View {
    private boolean visible = false;
    private Paint paint;
    private int radius;
    private int offsetX;
    private int offsetY;
    /**
     * When false, BadgeEvents are ignored and the dot keeps whatever state it had.
     */
    private boolean enabled = true;

    /**
     * The badge keys this view watches; duplicates collapse.
     */
    private HashSet<String> redPointConfigs = new HashSet();

    public RedPointEventView(Context context) {
        this(context, null);
    }

    public RedPointEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(-65536);
        this.paint.setTextSize(8.0F * getResources().getDisplayMetrics().scaledDensity);

        this.offsetX = DisplayUtils.dip2px(getContext(), 4.0F);
        this.offsetY = DisplayUtils.dip2px(getContext(), 3.0F);
        this.radius = DisplayUtils.dip2px(getContext(), 3.0F);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FXRedPointView, defStyleAttr, 0);
        String value = a.getString(R.styleable.FXRedPointView_fx_redPointConfig);
        if (!TextUtils.isEmpty(value)) {
            // An attribute value such as "a,,b" yields the keys a and b, because empty pieces are
            // skipped below.
            String[] configs = value.split(",");
            for (String cfg : configs) {
                if (!TextUtils.isEmpty(cfg))
                    this.redPointConfigs.add(cfg);
            }
        }
        a.recycle();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.visible) {
            int w = getWidth();
            int x = w - this.offsetX;
            int y = this.offsetY;
            canvas.drawCircle(x, y, this.radius, this.paint);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits event delivery to the time the view
        // is attached.
        EventBus.getDefault().register(this);

        refreshRedPoint();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds to the existing keys instead of replacing them, and rechecks even when the view is
     * disabled.
     */
    public void setConfigs(List<String> cfgs) {
        this.redPointConfigs.addAll(cfgs);
        refreshRedPoint();
    }

    /**
     * EventBus calls this on the main thread because of its method name. It skips events for keys
     * this view does not track, and all events while disabled.
     */
    public void onEventMainThread(BadgeEvent event) {
        if (this.redPointConfigs.isEmpty()) {
            return;
        }
        if (!this.redPointConfigs.contains(event.key))
            return;
        if (!this.enabled) {
            return;
        }
		refreshRedPoint();
    }

    /**
     * The dot is visible if at least one key is shown. The redraw and the statistics report happen
     * only when visibility flips, so repeated refreshes with no change cost nothing.
     */
    private void refreshRedPoint() {
        boolean preVisible = this.visible;
        boolean shown = false;
        for (String cfg : this.redPointConfigs) {
            if (BadgeManager.getInstance().isShown(cfg)) {
                shown = true;
                break;
            }
        }

        if (preVisible != shown) {
            this.visible = shown;
            invalidate();
            // Reports the display event only on a hidden-to-visible change, and only when the
            // update_sv_main_rect key is both tracked and shown.
            if ((this.visible) && (BadgeManager.getInstance().isShown("update_sv_main_rect")) && (this.redPointConfigs.contains("update_sv_main_rect"))) {
                StatisticsReporter.onEvent("dk_hpr_tab_red_show");
            }
        }
    }

    /**
     * Re-enabling rechecks at once, so events missed while disabled are caught up.
     */
    public void setEnableRedDot(boolean enable) {
        this.enabled = enable;
        if (this.enabled)
            refreshRedPoint();
    }
}
