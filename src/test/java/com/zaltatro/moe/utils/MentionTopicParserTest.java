/*
 * Checks that MentionTopicParser.parseContentAndTags lists the user ids of the @ mentions in a
 * text. Each test reads element 1 of the returned array as a comma-separated id string. The cases
 * are two mentions one space apart, and nicknames holding brackets, an asterisk, a dollar sign or
 * a backslash.
 */
package com.zaltatro.moe.utils;

import android.app.Application;

import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The @ mentions of a text to send are encoded, and their users' ids listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MentionTopicParserTest {

    /**
     * Only the id and nickname are set; each test writes the nickname after an @ in its text.
     */
    private static MoeUserEntity user(String id, String name) {
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId(id);
        user.setNickname(name);
        return user;
    }

    /**
     * Copies the varargs users into a list in the given order and passes an empty subject list, so
     * element 1 holds only mention ids.
     */
    private static String ids(String text, MoeUserEntity... users) {
        ArrayList<MoeUserEntity> list = new ArrayList<>();
        for (MoeUserEntity u : users) list.add(u);
        return MentionTopicParser.parseContentAndTags(text, list, new ArrayList<SubjectEntity>(), true)[1];
    }

    @Test
    public void twoMentionsOneSpaceApartAreBothTaken() {
        assertEquals("1,2", ids("hi @a @b ok", user("1", "a"), user("2", "b")));
        // The same users in reverse list order still give "1,2", so the ids follow the order of
        // the mentions in the text, not the order of the list.
        assertEquals("1,2", ids("hi @a @b ok", user("2", "b"), user("1", "a")));
    }

    @Test
    public void mentionOfANameWithBracketsIsTaken() {
        assertEquals("1", ids("hi @Ann(cos) ok", user("1", "Ann(cos)")));
    }

    @Test
    public void mentionOfANameWithAnAsteriskIsTaken() {
        assertEquals("1", ids("hi @a*b ok", user("1", "a*b")));
    }

    @Test
    public void mentionOfANameWithADollarOrABackslashIsTaken() {
        assertEquals("1", ids("hi @a$ ok", user("1", "a$")));
        // In Java source "\\(" is a single backslash, so the nickname starts with one backslash,
        // and the text uses the same escape.
        assertEquals("2", ids("hi @\\(^o^)/ ok", user("2", "\\(^o^)/")));
    }
}
