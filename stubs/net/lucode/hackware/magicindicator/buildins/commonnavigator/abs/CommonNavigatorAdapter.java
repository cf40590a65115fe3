// Stand-in for the MagicIndicator library (net.lucode.hackware): CommonNavigatorAdapter, which
// makes a CommonNavigator's titles and indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    /** Tells the navigators that use this adapter to make their titles again. */
    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The share of the width the title at index takes in adjust mode; 1 by default. */
    public float getTitleWeight(Context context, int index) {
        return 1f;
    }

    /** May return null for no indicator. */
    public abstract IPagerIndicator getIndicator(Context context);
}
