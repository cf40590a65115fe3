/*
 * Edit text that rewrites its own content into styled rich items and treats each item as one unit
 * for the cursor and for backspace. A watcher installed by bindCounter keeps a plain copy of the
 * accepted text, which toString returns and all item lookups read, and rebuilds the styled text
 * through RichRuleManager. Selection changes are snapped to item edges, and backspace right after
 * an item selects or skips it. Soft-keyboard single-character deletes are turned into DEL key
 * events so that the backspace handling also applies to them. An optional SubjectCountInterface
 * links several editors for the topic highlight cap and a shared 2000-character limit.
 */
package com.zaltatro.moe.widget.richmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.utils.DiffTextUtils;
import com.zaltatro.moe.widget.richmodule.rule.RichRule;
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager;
import com.zaltatro.moe.widget.richmodule.rule.TopicRule;
import com.zaltatro.moe.widget.richmodule.txt_img.SubjectCountInterface;

import java.util.ArrayList;
import java.util.List;

public class RichEdittext extends AppCompatEditText implements View.OnKeyListener {

    /**
     * Plain copy of the last accepted content; it starts as "" and changes only in the bindCounter
     * watcher, so before bindCounter is called, toString and item lookups see an empty string.
     */
    private CharSequence text;
    private Context context;
    private DelKeyListener delKeyListener;
    /**
     * When false, edits pass through DiffTextUtils, backspace jumps over valid topics, and
     * inserted topics are not reformatted.
     */
    private boolean canDelOrAddTopic = true;

    public void setSubjectCountInterface(SubjectCountInterface subjectCountInterface) {
        this.subjectCounter = subjectCountInterface;
    }

    private SubjectCountInterface subjectCounter;

    private String placeholder = "";
    private CharSequence previousText;
    /**
     * Filled by DiffTextUtils on each pass; only the first entry is read, as the amount to move
     * the saved cursor back.
     */
    final List<Integer> removedPositions = new ArrayList<>();
    private int savedSelStart;
    /**
     * adjustedStart and adjustedEnd hold the selection this view last set itself, so the change
     * that call triggers is recognised and not adjusted again.
     */
    private int lastSelStart, lastSelEnd, adjustedStart, adjustedEnd;

    public void setCanDelOrAddTopic(boolean canDelOrAddTopic) {
        this.canDelOrAddTopic = canDelOrAddTopic;
    }

    public RichEdittext(Context context) {
        this(context, null);
        this.context = context;
    }

    public RichEdittext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RichEdittext(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.text = "";

        this.context = context;
        // If the layout gives no value for the first attribute of appcompat's ViewBackgroundHelper
        // styleable, the view gets a white background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewBackgroundHelper);
        try {
            if (!typedArray.hasValue(0)) {
                int white = 0xFFFFFFFF;
                this.setBackgroundColor(white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
        // Registering itself as key listener routes both hardware and converted DEL events to
        // onKey.
        this.setOnKeyListener(this);
    }

    /**
     * The styled rebuild and the counter run only once this is called; maxLength feeds just the
     * remaining-count display and does not block input.
     */
    public void bindCounter(final TextView textView, final int maxLength) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // The setText below re-enters this callback with content equal to text, and this
                // check stops that second pass.
                if (!TextUtils.equals(text, content)) {
                    if (!canDelOrAddTopic) {
                        removedPositions.clear();
                        // With topics locked, the new content and the text captured in
                        // beforeTextChanged go to DiffTextUtils, whose result becomes the accepted
                        // text while it records positions into removedPositions.
                        text = DiffTextUtils.stripHashFromDiff(previousText.toString(), content.toString(), removedPositions);
                    } else {
                        text = content;
                    }

                    if (subjectCounter != null) {
                        // Seeds the shared TopicRule counter with the value the interface reports
                        // for this editor, or 0 without one, before the rebuild highlights topics.
                        TopicRule.highlightCount = subjectCounter.getTextCountBefore(RichEdittext.this);
                    } else {
                        TopicRule.highlightCount = 0;
                    }

                    // Read before setText moves the cursor, so restoreSelection can place the
                    // cursor relative to where the user was.
                    savedSelStart = getSelectionStart();

                    if (subjectCounter != null && subjectCounter.getLastRichEditText() == RichEdittext.this) {
                        int txtCount = subjectCounter.getTxtCount();
                        // Only the last linked editor enforces the limit, and the excess (for
                        // example 2005 - 2000 = 5) is passed to DiffTextUtils along with the
                        // previous text.
                        if (txtCount > 2000) {
                            removedPositions.clear();
                            text = DiffTextUtils.trimTrailingDiff(previousText.toString(), text.toString(), txtCount - 2000, removedPositions);
                            ToastUtils.show(getContext(), String.format("客官，人家只能容纳%s个字呢", 2000));
                            // With topics unlocked this is the only restore; with them locked, the
                            // restore after the rebuild handles it.
                            restoreSelection(canDelOrAddTopic && removedPositions.size() > 0);
                        }
                    }

                    SpannableStringBuilder builder = RichRuleManager.getInstance().buildRichText(getContext(), text.toString());
                    // Replacing the content fires this watcher again, which the equality check at
                    // the top ignores.
                    RichEdittext.this.setText(builder);
                    // 根据删除位置计算新的 selection
                    restoreSelection(!canDelOrAddTopic && removedPositions.size() > 0);

                    if (subjectCounter != null) {
                        subjectCounter.refreshNextEditText(RichEdittext.this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textView != null) {
                    // The remaining count is maxLength minus the current length, for example 100 -
                    // 103 = -3, shown in red when negative.
                    int deltaValue = maxLength - getText().length();
                    String text = String.valueOf(deltaValue);
                    textView.setText(text);
                    if (deltaValue < 0) {
                        textView.setTextColor(getResources().getColor(com.zaltatro.moe.R.color.red2));
                    } else {
                        textView.setTextColor(getResources().getColor(com.zaltatro.moe.R.color.text4));
                    }
                }
            }
        });
    }

    /**
     * No-op unless hasRemoved; otherwise it moves the cursor back from savedSelStart by the first
     * removed position, for example 10 - 3 = 7, and skips negative results.
     */
    private void restoreSelection(boolean hasRemoved) {
        if (!hasRemoved) {
            return;
        }
        // Posting makes this run after the current callback and the setText inside it have
        // returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int newSel = savedSelStart - removedPositions.get(0);
                    if (newSel < 0) {
                        return;
                    }
                    RichEdittext.this.setSelection(newSel);
                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }, 5);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Acts only for a collapsed cursor right after an item; for example, "hi #ab#" with
            // the cursor at 7 finds "#ab#" starting at 3.
            if (isCursorAfterRichItem() && getSelectionStart() == getSelectionEnd()) {
                int currentCursor = getSelectionStart();
                String pre = this.toString().substring(0, currentCursor);
                String item = RichRuleManager.getInstance().getLastRichText(pre);

                int itemLength = item.length();
                // Locked mode moves the cursor in front of a valid topic so it is not deleted.
                // Otherwise the item is selected, and since this DEL is consumed, the next one
                // deletes the whole selection.
                if (!canDelOrAddTopic && isValidTopic(item)) {
                    setSelection(currentCursor - itemLength);
                } else {
                    clearFocus();
                    requestFocus();
                    setSelection(currentCursor - itemLength, currentCursor);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A valid topic is non-empty, narrower than 27 in display width, and matched by the topic
     * pattern.
     */
    private boolean isValidTopic(String txt) {
        if (TextUtils.isEmpty(txt)) return false;
        if (StringUtils.displayWidth(txt) >= 27) return false;
        TopicRule rule = new TopicRule();
        rule.setInput(txt);
        if (rule.hasMatch()) {
            return true;
        }
        return false;
    }


    public boolean isCursorAfterRichItem() {
        int currentCursor = getSelectionStart();
        // Guards the substring when the cursor lies beyond the cached text, which can differ from
        // the displayed text.
        if (currentCursor > this.toString().length()) {
            return false;
        }

        String pre = this.toString().substring(0, currentCursor);

        if (!RichRuleManager.getInstance().hasRule(pre)) {
            return false;
        }
        String item = RichRuleManager.getInstance().getLastRichText(pre);
        // The last item counts only when it ends exactly at the cursor, so "#ab# x" with the
        // cursor at the end fails.
        return pre.endsWith(item);
    }

    @Override
    public void setSelection(int start, int stop) {
        try {
            // Out-of-range requests are ignored instead of throwing, and any other exception is
            // swallowed and printed only when KGLog reports debug.
            if (start < 0 || stop > getText().toString().length()) {
                return;
            }
            super.setSelection(start, stop);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        try {
            adjustSelection(selStart, selEnd);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }


    private void adjustSelection(int selStart, int selEnd) {
        if (getText().toString().length() == 0) {
            adjustedStart = 0;
            adjustedEnd = 0;
        }
        // 系统首次触发调整光标 or 手动调整光标
        if ((selStart == 0 && selEnd == 0) || (selStart == adjustedStart && selEnd == adjustedEnd)) {
            lastSelStart = selStart;
            lastSelEnd = selEnd;
            return;
        }

        // Each end is snapped independently, and -1 means the position is not inside an item, so
        // it is kept.
        int newStart = findRichItemBoundary(selStart);
        newStart = newStart == -1 ? selStart : newStart;
        int newEnd = findRichItemBoundary(selEnd);
        newEnd = newEnd == -1 ? selEnd : newEnd;

        lastSelStart = selStart;
        lastSelEnd = selEnd;
        adjustedStart = newStart;
        adjustedEnd = newEnd;
        this.setSelection(newStart, newEnd);
    }


    //  根据规则找到最近的边界
    private int findRichItemBoundary(int curPos) {
        // Returns the nearer edge of an item that straddles curPos, or -1 if there is none. Any
        // displayable item found between the end of the last item before the cursor and the start
        // of the first item after it must cross the cursor. For example, "ab #xy# cd" with curPos
        // 5 has no item on either side, so the whole text yields "#xy#" from 3 to 7; both
        // distances are 2, and the tie returns 7.
        String text = this.toString();
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        // 本次可能是非法移动的两部分，以光标位置分界

        //前一半：
        // 找到以curPos作为结尾的规则
        String leftPart = text.substring(0, curPos);
        String preMatch = RichRuleManager.getInstance().getLastRichText(leftPart);
        int leftEdge = 0;
        if (!TextUtils.isEmpty(preMatch)) {
            leftEdge = leftPart.lastIndexOf(preMatch) + preMatch.length();
        }

        // 后一半：
        // 找到光标之后的第一个规则
        String rightPart = text.substring(curPos);
        String postMatch = RichRuleManager.getInstance().getFirstRichText(rightPart);
        int rightEdge = text.length();
        if (!TextUtils.isEmpty(postMatch)) {
            // Adding leftPart.length() converts the index within rightPart back to a text index.
            rightEdge = leftPart.length() + rightPart.indexOf(postMatch);
        }


        //最终的文本范围
        text = text.substring(leftEdge, rightEdge);
        // Short matches are used, so a topic at or above the TopicRule width limit is never
        // snapped to.
        String edge = RichRuleManager.getInstance().getFirstRichTextDisplay(text);
        if (TextUtils.isEmpty(edge)) {
            return -1;
        }

        int start = leftEdge + text.indexOf(edge);
        int end = start + edge.length();
        return curPos - start < end - curPos ? start : end;
    }

    public void insertRichItem(String item, RichRule rule, boolean hasAtSuffix) {
        if (rule == null) {
            return;
        }
        String raw = this.toString();
        // hasAtSuffix drops the final character of the cached text and puts the cursor at the new
        // end before inserting.
        if (hasAtSuffix && !TextUtils.isEmpty(raw)) {
            raw = raw.substring(0, raw.length() - 1);
            this.setText(raw);
            this.setSelection(raw.length());
        }
        int editPos = this.getSelectionStart();
        String left = "", right = "";
        if (editPos != 0) {
            left = raw.substring(0, editPos);
        }
        if (editPos != raw.length()) {
            right = raw.substring(editPos);
        }

        if (!canDelOrAddTopic && (rule instanceof TopicRule)) {
        } else {
            item = rule.formatMatch(item);
        }
        // left and right come from the cached text, while editPos comes from the live selection.
        String text = left + item + right;
        this.setText(text);
        this.setSelection(editPos + item.length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfte) {
        super.onTextChanged(text, start, lengthBefore, lengthAfte);
    }

    /**
     * Returns the cached accepted text rather than the displayed Editable, and every lookup in
     * this class relies on that.
     */
    @Override
    public String toString() {
        if (text == null) {
            return "";
        } else {
            return text.toString();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wrapping the connection lets soft-keyboard deletions reach the DEL handling.
        InputConnection ic = new RichInputConnection(super.onCreateInputConnection(outAttrs), true);
        return ic;
    }

    private class RichInputConnection extends InputConnectionWrapper {

        public RichInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // delKeyListener is told of every DEL press, regardless of how onKey handles it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (delKeyListener != null) {
                    delKeyListener.onDelKey();
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Because of &&, the key-up is sent only if the key-down was accepted.
            if (beforeLength == 1 && afterLength == 0) {
                // 单字符删除转成 DEL 按键事件
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public void setDelKeyEventListener(DelKeyListener delKeyListener) {
        this.delKeyListener = delKeyListener;
    }

    public interface DelKeyListener {
        void onDelKey();
    }
}
