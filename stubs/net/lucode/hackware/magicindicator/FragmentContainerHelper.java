// Stand-in for the MagicIndicator library (net.lucode.hackware): FragmentContainerHelper, here
// its position lookup for indicators and the page selection it passes to attached indicators.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {

    private final List<MagicIndicator> indicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void handlePageSelected(int index) {
        handlePageSelected(index, true);
    }

    /** Moves every attached indicator to the page; the stand-in does not animate the move. */
    public void handlePageSelected(int index, boolean smooth) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(index);
            indicator.onPageScrolled(index, 0f, 0);
        }
    }

    /**
     * The title box at index; past either end, the box of the end title moved along by whole
     * widths, so an indicator can slide out beyond the last title.
     */
    public static PositionData getImitativePositionData(List<PositionData> list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        PositionData reference;
        int steps;
        if (index < 0) {
            reference = list.get(0);
            steps = index;
        } else {
            reference = list.get(list.size() - 1);
            steps = index - list.size() + 1;
        }
        int shift = reference.width() * steps;
        PositionData result = new PositionData();
        result.mLeft = reference.mLeft + shift;
        result.mTop = reference.mTop;
        result.mRight = reference.mRight + shift;
        result.mBottom = reference.mBottom;
        result.mContentLeft = reference.mContentLeft + shift;
        result.mContentTop = reference.mContentTop;
        result.mContentRight = reference.mContentRight + shift;
        result.mContentBottom = reference.mContentBottom;
        return result;
    }
}
