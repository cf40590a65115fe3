package com.zaltatro.moe.widget.richmodule.txt_img;

import com.zaltatro.moe.widget.richmodule.view.RichEdittext;

/**
 * The layout that holds a group of RichEdittext boxes, so that topic highlights and the text
 * limit are counted over the whole group.
 */
public interface SubjectCountInterface {

    /** Number of topics in the boxes above edittext. */
    int getTextCountBefore(RichEdittext edittext);

    /** Lets the box after edittext count its topics again after edittext changed. */
    void refreshNextEditText(RichEdittext edittext);

    /** Text length of the whole group. */
    int getTxtCount();

    /** The last box of the group, which enforces the text limit. */
    RichEdittext getLastRichEditText();
}
