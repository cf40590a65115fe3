/*
 * Feeds a wheel widget the type names of a list of IdentityTypeEntity objects, and getTypeIndex
 * maps wheel positions one to one onto list indices. The entry at selectedIndex is returned as
 * HTML-styled black text and every other entry as its plain name; setTypes swaps the list and
 * notifies the wheel.
 */
package com.zaltatro.fanxing.modul.auth.identity;

import android.content.Context;
import android.text.Html;

import com.zaltatro.fanxing.core.widget.wheel.BaseWheelTextAdapter;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class IdentityTypeAdapter extends BaseWheelTextAdapter {

    private List<IdentityTypeEntity> types;

    /**
     * Starts at 1, so the second entry is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = 1;

    public IdentityTypeAdapter(Context context) {
        super(context, R.layout.fx_common_wheel_list_item, 0);
        setItemTextResource(R.id.name);
    }

    public void setTypes(List<IdentityTypeEntity> types) {
        this.types = types;
        notifyDataChanged();
    }

    @Override
    public int getItemsCount() {
        // A null list reports zero items, so getItemText is not reached before setTypes.
        if (types != null) {
            return types.size();
        }
        return 0;
    }

    @Override
    protected CharSequence getItemText(int i) {
        if (selectedIndex == getTypeIndex(i)) {
            return Html.fromHtml("<font color=\"#000000\">"
                    + types.get(getTypeIndex(i)).getTypeName() + "</font>");
        } else {
            return types.get(getTypeIndex(i)).getTypeName();
        }
    }

    public int getTypeIndex(int formatId) {
        return formatId;
    }

    public void setSelectedIndex(int formatId) {
        selectedIndex = formatId;
    }
}
