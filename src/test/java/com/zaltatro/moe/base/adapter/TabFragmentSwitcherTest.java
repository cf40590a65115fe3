/*
 * Builds the real main layout in a bare FragmentActivity and drives TabFragmentSwitcher through
 * its radio group. Constructing the switcher shows the first of four fragments. A tab click adds
 * its fragment on first use, shows it, hides the one shown before, and reports the tab position to
 * the extra listener, whose reports the tests record.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.zaltatro.moe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's four tabs, switched by TabFragmentSwitcher in the main screen's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabFragmentSwitcherTest {

    private FragmentActivity activity;
    private RadioGroup tabs;
    private List<Fragment> fragments;
    /**
     * Positions reported by the extra listener, in order.
     */
    private final List<Integer> positions = new ArrayList<>();
    private TabFragmentSwitcher switcher;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        tabs = activity.findViewById(R.id.main_tab_group);
        fragments = Arrays.asList(new Fragment(), new Fragment(), new Fragment(), new Fragment());
        switcher = new TabFragmentSwitcher(activity, fragments, R.id.main_fragment_container, tabs);
        // The listener is set after construction, so showing the first tab at start is not
        // recorded.
        switcher.setExtraListener((group, checkedId, position) -> positions.add(position));
    }

    @Test
    public void firstTabShowsAtStartAndEachTabShowsItsFragment() {
        assertTrue(fragments.get(0).isAdded());
        // A fragment is added only when its tab is first chosen.
        assertFalse(fragments.get(2).isAdded());

        activity.findViewById(R.id.main_tab_three).performClick();
        assertTrue(fragments.get(2).isAdded());
        assertFalse(fragments.get(2).isHidden());
        // The earlier fragment is hidden, not removed.
        assertTrue(fragments.get(0).isHidden());

        activity.findViewById(R.id.main_tab_one).performClick();
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(2).isHidden());
        assertEquals(Arrays.asList(2, 0), positions);
    }

    @Test
    public void anIdThatIsNoTabSwitchesNothing() {
        // tab_mid_btn is a view of the layout that maps to none of the four tabs. Nothing is
        // hidden, nothing is reported, and the second fragment never gets a view.
        switcher.onCheckedChanged(tabs, R.id.tab_mid_btn);
        assertFalse(fragments.get(0).isHidden());
        assertTrue(positions.isEmpty());
        assertNull(fragments.get(1).getView());
    }
}
