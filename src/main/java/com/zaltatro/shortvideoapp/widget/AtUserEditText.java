package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that mentions users: typing "@" asks for users to mention, and each picked user is
 * written into the text as "@name ". A mention whose text is deleted is dropped.
 */
public class AtUserEditText extends EditText {

    public interface TextTriggerListener {
        void onTrigger();
    }

    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers = new ArrayList<>();
    private TextTriggerListener textTrigger;

    public AtUserEditText(Context context) {
        this(context, null);
    }

    public AtUserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textTrigger != null && count == 1 && s.charAt(start) == '@') {
                    textTrigger.onTrigger();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextTrigger(TextTriggerListener textTrigger) {
        this.textTrigger = textTrigger;
    }

    /**
     * Writes each user not yet mentioned at the cursor. An "@" just before the cursor, the one
     * that asked for the users, becomes the first mention's.
     */
    public void addAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        if (users == null) {
            return;
        }
        getAtList();
        Editable text = getText();
        int cursor = Math.max(getSelectionStart(), 0);
        if (cursor > 0 && text.charAt(cursor - 1) == '@') {
            text.delete(cursor - 1, cursor);
            cursor--;
        }
        StringBuilder mentions = new StringBuilder();
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : users) {
            if (user != null && indexOf(user) < 0) {
                atUsers.add(user);
                mentions.append(mention(user)).append(' ');
            }
        }
        // The trigger listens for a typed "@", not for mentions written here.
        TextTriggerListener trigger = textTrigger;
        textTrigger = null;
        text.insert(cursor, mentions);
        textTrigger = trigger;
        setSelection(cursor + mentions.length());
    }

    /** The users still mentioned in the text. */
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtList() {
        String text = getText().toString();
        for (int i = atUsers.size() - 1; i >= 0; i--) {
            if (!text.contains(mention(atUsers.get(i)))) {
                atUsers.remove(i);
            }
        }
        return new ArrayList<>(atUsers);
    }

    /** The mentioned users, for the picker to show them as picked. */
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedList() {
        return getAtList();
    }

    /**
     * The mentions that the given content no longer holds, for instance because it was cut to
     * length, so that every mentioned user still goes out with it.
     */
    public String getAtSuffix(String content) {
        StringBuilder suffix = new StringBuilder();
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : getAtList()) {
            String mention = mention(user);
            if (content == null || !content.contains(mention)) {
                suffix.append(' ').append(mention);
            }
        }
        return suffix.toString();
    }

    private int indexOf(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        for (int i = 0; i < atUsers.size(); i++) {
            if (atUsers.get(i).kugou_id == user.kugou_id) {
                return i;
            }
        }
        return -1;
    }

    private static String mention(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        return "@" + user.nick_name;
    }
}
