/*
 * Lays out a row of edit functions from a list of VideoFunEntity, each showing its icon and name
 * and passing taps to an OnFunctionClickListener. Item widths are derived from the item count, and
 * disabled entries are dimmed. The setTypeXEnabled methods switch the first entry of a given type
 * on or off and redraw only when the value actually changes. setTypeTwoEnabled also applies the
 * same value to type 9.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.app.R;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

public class FunctionListAdapter extends RecyclerView.Adapter {

    private OnFunctionClickListener clickListener;

    /**
     * Held by reference, not copied; the enable setters change these entities in place.
     */
    private List<VideoFunEntity> items;

    private Context context;

    public FunctionListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list without notifying, so the caller must refresh the view.
     */
    public void setItems(List<VideoFunEntity> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FunctionHolder) holder, position);
    }

    public FunctionHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new FunctionHolder(view);
    }

    public void bindHolder(FunctionHolder holder, final int position) {

        // Exactly two items get a fixed 90dp each, and any other count splits the screen evenly,
        // e.g. 1080px with 4 items gives 270px each. An empty list never binds, so the division
        // never sees zero.
        int width = (getItemCount()==2)?DisplayUtils.dip2px(context, 90f):DisplayUtils.getScreenWidth(context)/getItemCount();

        holder.itemView.getLayoutParams().width = width;

        // Captured as final so that the click callback reports the entity bound here.
        final VideoFunEntity entity = items.get(position);

        holder.icon.setImageResource(entity.iconRes);
        holder.name.setText(entity.name);

        // Android delivers no taps to a disabled view, and 0.3 alpha marks it as disabled; the
        // listener stays attached and works again once the entry is enabled.
        holder.itemView.setEnabled(entity.isEnabled);
        holder.itemView.setAlpha(entity.isEnabled ? 1.0f : 0.3f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFunctionClick(entity);
                }
            }
        });
    }

    public void setOnFunctionClickListener(OnFunctionClickListener l) {
        this.clickListener = l;
    }

    /**
     * A null list skips straight to type 9, which returns at once; otherwise type 2 is updated and
     * type 9 always follows with the same value.
     */
    public void setTypeTwoEnabled(boolean enabled) {
        if (items == null) {
            setTypeNineEnabled(enabled);
            return;
        }
        for (VideoFunEntity entity : items) {
            // Only the first entry of this type is changed; the break ends the search even when
            // nothing changed.
            if (entity.type == 2) {
                if (entity.isEnabled != enabled) {
                    entity.isEnabled = enabled;
                    notifyDataSetChanged();
                }
                break;
            }
        }
        setTypeNineEnabled(enabled);
    }

    public void setTypeNineEnabled(boolean enabled) {
        if (items == null) {
            return;
        }
        for (VideoFunEntity entity : items) {
            if (entity.type == 9) {
                // notifyDataSetChanged runs only on a real change, so repeated calls with the same
                // value cause no redraw.
                if (entity.isEnabled != enabled) {
                    entity.isEnabled = enabled;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void setTypeFourEnabled(boolean enabled) {
        if (items == null) {
            return;
        }
        for (VideoFunEntity entity : items) {
            if (entity.type == 4) {
                if (entity.isEnabled != enabled) {
                    entity.isEnabled = enabled;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Same rule as the other setters, applied to the first entry of type 6.
     */
    public void setTypeSixEnabled(boolean isProEnabled) {
        if (items == null) {
            return;
        }
        for (VideoFunEntity entity : items) {
            if (entity.type == 6) {
                if (entity.isEnabled != isProEnabled) {
                    entity.isEnabled = isProEnabled;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    class FunctionHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sv_video_eidt_option_icon);
            name = (TextView) itemView.findViewById(R.id.sv_video_eidt_option_name);
        }
    }

    public interface OnFunctionClickListener {
        void onFunctionClick(VideoFunEntity entity);
    }
}
