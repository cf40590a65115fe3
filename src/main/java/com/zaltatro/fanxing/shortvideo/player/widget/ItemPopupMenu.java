package com.zaltatro.fanxing.shortvideo.player.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * A small popup row of actions for one list item. The menu type picks the items: type 1 is the
 * comment menu with a single delete item. A tap dismisses the popup and reports the item to the
 * listener with the position and anchor set on this menu.
 */
public class ItemPopupMenu extends PopupWindow {

    private final ItemMenuListener listener;
    private int position;
    private View anchorView;

    public ItemPopupMenu(Activity activity, ItemMenuListener listener, int menuType) {
        super(activity);
        this.listener = listener;
        // PopupMenu only serves to build real MenuItem objects; it is never shown.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        if (menuType == 1) {
            menu.add(Menu.NONE, R.id.fx_sv_comment_pop_rightmenu_delete, 0, "删除");
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xE6333333);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView itemView = new TextView(activity);
            itemView.setText(item.getTitle());
            itemView.setTextColor(Color.WHITE);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ItemPopupMenu.this.listener != null) {
                        ItemPopupMenu.this.listener.onMenuItemClick(item, position, anchorView);
                    }
                }
            });
            content.addView(itemView);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /** Above the anchor the popup grows in like a dialog; elsewhere it fades in like a toast. */
    public void setShowAbove(boolean showAbove) {
        setAnimationStyle(showAbove ? android.R.style.Animation_Dialog : android.R.style.Animation_Toast);
    }
}
