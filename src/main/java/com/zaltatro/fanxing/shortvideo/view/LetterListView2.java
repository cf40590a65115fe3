/*
 * Draws letters in equal-height cells stacked top to bottom and maps a finger's y position to one
 * of those cells. setLetters supplies the array, and onTouchEvent picks a letter and stores it as
 * selectedLetter, so onDraw paints it red and the rest grey. The listener hears each change and
 * the release.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of letters. Touching or dragging over it reports the letter under the finger;
 * the selected letter is drawn highlighted.
 */
public class LetterListView2 extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchingLetterReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    private String selectedLetter;
    private OnTouchingLetterChangedListener listener;

    public LetterListView2(Context context) {
        this(context, null);
    }

    public LetterListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled by scaledDensity, so the letters follow the user's font size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        // A null array becomes empty, so onTouchEvent and onDraw can rely on letters being
        // non-null; with no letters, touches are not consumed.
        this.letters = letters != null ? letters : new String[0];
        invalidate();
    }

    public void setSelectedLetter(String letter) {
        selectedLetter = letter;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        // The release is reported but the selection is kept, so the letter stays highlighted.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onTouchingLetterReleased();
            }
            return true;
        }
        // The y position is scaled to a cell index: with a height of 260 and 26 letters, y = 130
        // gives 130 / 260 * 26 = 13. The clamp keeps a drag above or below the view on the first
        // or last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        String letter = letters[index];
        // A down always reports, even on the letter already selected; a move reports only when the
        // finger enters another letter.
        if (action == MotionEvent.ACTION_DOWN || !letter.equals(selectedLetter)) {
            setSelectedLetter(letter);
            if (listener != null) {
                listener.onTouchingLetterChanged(letter);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float cell = (float) getHeight() / letters.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(letters[i].equals(selectedLetter) ? Color.RED : Color.GRAY);
            // Subtracting the mean of descent and ascent (ascent is negative) moves the baseline
            // so the glyph is centred in its cell: with cell 10, ascent -9 and descent 3, letter 0
            // gets baseline 5 + 3 = 8.
            canvas.drawText(letters[i], x, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
