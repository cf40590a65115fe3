// Stand-in for the MagicIndicator library (net.lucode.hackware): CommonNavigator2, the second
// navigator the app's helper builds (clip titles over a sliding drawable). It lays out and moves
// like CommonNavigator, with the indicator drawn behind the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;

public class CommonNavigator2 extends CommonNavigator {

    public CommonNavigator2(Context context) {
        super(context);
    }
}
