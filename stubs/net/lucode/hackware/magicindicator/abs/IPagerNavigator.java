// Stand-in for the MagicIndicator library (net.lucode.hackware): IPagerNavigator, what a
// MagicIndicator shows and hands the pager's callbacks to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
