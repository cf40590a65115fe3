// Stand-in for the MagicIndicator library (net.lucode.hackware): IPagerIndicator, the mark that a
// CommonNavigator draws under or around the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The titles' boxes, after each layout of the navigator. */
    void onPositionDataProvide(List<PositionData> dataList);
}
