/*
 * Gives a lyric view a fixed look and draws each repainted row as plain text with a drop shadow.
 * initStyle runs from every constructor. It sets text size, colors, a two-row limit, fade mode and
 * the shadow, puts the view in a software layer, and keeps the parent's paint in a field.
 * onRowDraw then draws with that paint while its shader is cleared, and canSlide turns sliding
 * off.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;

public class SvShaderLyricView extends NewLyricView {
    private int shadowColor;
    private Paint paint;

    public SvShaderLyricView(Context context) {
        this(context, null);
    }

    public SvShaderLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvShaderLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    /**
     * This shadow goes on the parent's paint, but onRowDraw sets its own fixed shadow on every
     * repaint, so rows drawn there replace whatever is set here.
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        getmPaint().setShadowLayer(radius, dx, dy, color);
    }

    private void initStyle(Context context) {
        // 文字信息
        setTextSize(DisplayUtils.dip2px(context, 17.0f));
        setFrontColor(ContextCompat.getColor(context, R.color.dk_c_ffdd22));
        fontScaleFactor = 1.3f;
        setIsPlayingCellFontBig(true);
        setBackgroundColor(Color.WHITE);

        setLayerType(View.LAYER_TYPE_SOFTWARE, getmPaint());
        setMaxRows(2);
        setNormalFadeMode(true);
        setNormalFadeModeColor(0xCBFFFFFF);
        setCellMargin(0);
        setCellRowMargin(10.0f);
        setSlideLyricRowMargin(0);
        setNotPlayColor(Color.WHITE); // 未播放部分文字的填充色
        setIsShowDynamicLyricFirstRow(true);
        setIsDismissPlayedLyric(false);
        setScrollTimeNoticeDelay(1500);
        setLanguage(Language.Origin);
        shadowColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.sv_black_40);
        setShadow(3, 1, 1, shadowColor);
        // The same paint object the parent styles is kept, so onRowDraw draws with those settings.
        paint = getmPaint();
    }

    // Draws the row with the shadow only, temporarily removing the paint's shader
    @Override
    public void onRowDraw(Canvas canvas, String aLine, long downLoc, long duration, int currentTimePos, float x, float y, boolean needRepaint) {
        // Rows not flagged for repaint draw nothing here.
        if (needRepaint) {
            if (LogUtil.DEBUG){
                LogUtil.debug("SvShaderLyricView","onRowDraw: "+aLine);
            }
            // The shader is saved and cleared so the text is filled with the paint's plain color.
            // It is put back after drawing, so later drawing with this shared paint still has it.
            Shader shader = paint.getShader();
            paint.setShader(null);
            paint.setShadowLayer(3, 1, 1, shadowColor);
            canvas.drawText(aLine, x, y, paint);
            paint.setShader(shader);
        }
    }

    @Override
    protected boolean canSlide() {
        return false;
    }
}
