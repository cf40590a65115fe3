/*
 * Renders the rows of the account-choice list. Each row inflates one item layout and binds an
 * SvKgMultiAccountEntity. It prefers the attached profile when one was merged in, and otherwise
 * falls back to the entity's own picture and nickname. Row taps go to the listener that the base
 * holder provides, which gets the tapped row's current adapter position. The dialog in the same
 * package turns that position back into an entity.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;

public class MultiAccountAdapter extends DelegateViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public MultiAccountViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied to the row.
        return new MultiAccountViewHolder(View.inflate(parent.getContext(), R.layout.sv_multi_account_item_view, null));
    }

    /**
     * Finds the four views once in the constructor, so bind only sets content and visibility.
     */
    static class MultiAccountViewHolder extends BaseCallback.ItemHolder<SvKgMultiAccountEntity> {

        ImageView userLogoView;
        TextView nicknameView;
        ImageView richLevelView;
        ImageView starLevelView;

        public MultiAccountViewHolder(View itemView) {
            super(itemView);
            userLogoView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_userlogo);
            nicknameView = (TextView) itemView.findViewById(R.id.fx_multi_account_item_nickname);
            richLevelView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_richlevel);
            starLevelView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_starlevel);

        }

        @Override
        public void bind(final SvKgMultiAccountEntity data) {
            if (data != null) {
                // In the profile branch a level view shows only when its level is above zero:
                // starLevel 0 hides the star view, while richLevel 3 shows the rich view. The
                // fallback branch always hides both, since the raw entity carries no levels.
                if (data.isFxAccount()) {
                    SvFxMultiAccountEntity fxEntity = data.getFxMultiAccountEntity();
                    // Both branches request a 200x200 image URL and use the circular default
                    // avatar as the placeholder.
                    AppContext.getImageLoader().displayImageQuietly(ImageUrlBuilder.build(fxEntity.getUserLogo(), "200x200"), userLogoView, R.drawable.fx_default_user_circle);
                    nicknameView.setText(fxEntity.getNickName());
                    if (fxEntity.getStarLevel() > 0) {
                        starLevelView.setVisibility(View.VISIBLE);
                    } else {
                        starLevelView.setVisibility(View.GONE);
                    }
                    if (fxEntity.getRichLevel() > 0) {
                        richLevelView.setVisibility(View.VISIBLE);
                    } else {
                        richLevelView.setVisibility(View.GONE);
                    }
                } else {
                    AppContext.getImageLoader().displayImageQuietly(ImageUrlBuilder.build(data.getPic(), "200x200"), userLogoView, R.drawable.fx_default_user_circle);
                    nicknameView.setText(data.getNickname());
                    starLevelView.setVisibility(View.GONE);
                    richLevelView.setVisibility(View.GONE);
                }
                // A new listener is set on each bind. getAdapterPosition is read at click time, so
                // the reported position stays current after the list shifts.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseCallback.ItemClickListener listener = getListener();
                        if (listener != null) {
                            listener.onItemClick(v, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
