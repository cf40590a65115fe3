/*
 * Fills one RecyclerView either with an album's media or, in sentence mode, with the kinds from
 * MaterialLocationManager. onActivityCreated reads the album back from the arguments, registers on
 * the provider's selected MediaSelection, and either starts loader 0 or shows the kinds;
 * onDestroyView undoes both. Album rows come from the loader's cursor and go to the
 * AlbumMediaAdapter as a list, and in sentence mode the same adapter gets a kind's items when its
 * row is tapped. Selection changes reach the grid through onUpdate, which redraws every cell.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumMediaLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumMediaAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.MaterialLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The media grid of one album. In sentence mode it lists the intelligent kinds instead: a tap on a
 * kind opens its items (the detail, left by {@link #exitDetail()}), and its "use" mark hands the
 * whole kind to {@link SelectionProvider#onKindSelected}.
 */
public class MediaSelectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MediaSelection.SelectionListener {
    /**
     * This is the arguments key for the album, so a fragment the system recreates gets the album
     * back.
     */
    private static final String EXTRA_ALBUM = "extra_album";

    private Album album;
    private RecyclerView recyclerView;
    private AlbumMediaAdapter mediaAdapter;
    private MediaSelection selection;

    public static MediaSelectionFragment newInstance(Album album) {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        album = getArguments().getParcelable(EXTRA_ALBUM);
        SelectionSpec spec = SelectionSpec.getInstance();
        SelectionProvider provider = spec.selectionProvider;
        // Without a provider the selection is null, and the adapter is then built with null.
        selection = provider == null ? null : provider.getSelectedCollection();
        if (selection != null) {
            // This is matched by removeListener in onDestroyView, so a destroyed view gets no more
            // updates.
            selection.addListener(this);
        }
        mediaAdapter = new AlbumMediaAdapter(album, selection);
        // GridLayoutManager rejects a span count below 1, so a spec of 0 still gives one column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, spec.spanCount)));
        if (spec.isSentenceMode()) {
            showKinds();
        } else {
            recyclerView.setAdapter(mediaAdapter);
            // Loader id 0 is the same id that onDestroyView destroys.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /** Leaves a kind's items for the list of kinds. */
    public void exitDetail() {
        // There is no view before onCreateView, and outside sentence mode the grid has no detail
        // to leave.
        if (recyclerView != null && SelectionSpec.getInstance().isSentenceMode()) {
            showKinds();
        }
    }

    private void showKinds() {
        // Each call builds a fresh adapter from the kinds list as it stands now.
        recyclerView.setAdapter(new KindAdapter(MaterialLocationManager.getInstance().getKinds()));
    }

    private void showDetail(MaterialKind kind) {
        SelectionProvider provider = SelectionSpec.getInstance().selectionProvider;
        if (provider != null) {
            provider.onEnterDetail(kind.addressStr);
        }
        // This is the same adapter as the album grid, now holding only this kind's items.
        mediaAdapter.setItems(kind.mMaterialItems);
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return AlbumMediaLoader.createAlbumLoader(getContext(), album, SelectionSpec.getInstance().capturable);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<MaterialItem> items = new ArrayList<>();
        // Every row is read from the first, and a null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                items.add(MaterialItem.valueOf(cursor));
            } while (cursor.moveToNext());
        }
        mediaAdapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is going away, so its rows are dropped.
        mediaAdapter.setItems(null);
    }

    /**
     * This is left empty because the grid redraws from onUpdate instead.
     */
    @Override
    public void onSelect(MaterialItem item, boolean isSelect) {
    }

    @Override
    public void onUpdate() {
        // The listener is added before the adapter is built, so an early update can find the
        // adapter null.
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (selection != null) {
            selection.removeListener(this);
        }
        getLoaderManager().destroyLoader(0);
    }

    /** One row a kind: its place and item count, and a "use" mark at the end. */
    private class KindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<MaterialKind> kinds;

        KindAdapter(List<MaterialKind> kinds) {
            // A null kinds list shows as no rows.
            this.kinds = kinds == null ? new ArrayList<MaterialKind>() : kinds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            android.widget.LinearLayout row = new android.widget.LinearLayout(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            title.setTextColor(Color.parseColor("#1F1F1F"));
            // Width 0 with weight 1 makes the title take all free width, which pushes the mark to
            // the end of the row.
            row.addView(title, new android.widget.LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView use = new TextView(context);
            use.setText("使用");
            use.setTextColor(Color.parseColor("#FF9900"));
            row.addView(use);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty subclass is needed.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MaterialKind kind = kinds.get(position);
            // Children are found by index, 0 for the title and 1 for the mark, in the order
            // onCreateViewHolder added them.
            android.widget.LinearLayout row = (android.widget.LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(kind.addressStr + " (" + kind.mMaterialItems.size() + ")");
            // Listeners are set on every bind because recycled rows move between kinds.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail(kind);
                }
            });
            // The mark has its own click listener, so a tap on it goes to the provider and does
            // not open the kind.
            row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectionProvider provider = SelectionSpec.getInstance().selectionProvider;
                    if (provider != null) {
                        provider.onKindSelected(kind);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return kinds.size();
        }
    }

    /** What the hosting page hands this grid: its selections and what to do with a kind. */
    public interface SelectionProvider {
        /**
         * This is the selection the grid marks and listens to; null is allowed.
         */
        MediaSelection getSelectedCollection();

        MediaSelection getIntelligentCollection();

        void onKindSelected(MaterialKind kind);

        /**
         * This is called with the kind's addressStr just before the kind's items are shown.
         */
        void onEnterDetail(String text);
    }
}
