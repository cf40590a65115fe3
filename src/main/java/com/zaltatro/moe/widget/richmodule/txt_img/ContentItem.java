package com.zaltatro.moe.widget.richmodule.txt_img;

import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.widget.richmodule.view.RichEdittext;

/**
 * One item of the rich editor in order: a text box, an image or a record (one of them is set).
 */
public class ContentItem {
    private final RichEdittext editText;
    private final MoeRichImageView image;
    private final RecordEntity record;

    public ContentItem(RichEdittext editText, MoeRichImageView image, RecordEntity record) {
        this.editText = editText;
        this.image = image;
        this.record = record;
    }

    public RichEdittext getEditText() {
        return editText;
    }

    public MoeRichImageView getImage() {
        return image;
    }

    public RecordEntity getRecord() {
        return record;
    }
}
