// Stand-in for the MagicIndicator library (net.lucode.hackware): IMeasurablePagerTitleView, a
// title that tells where its content (text) lies, in its parent's coordinates.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
