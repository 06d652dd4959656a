/*
 * Builds the view of one block of a blocks nav from its BlockInfo. forBlock picks the creator by
 * the block's type, createView inflates the shared row_block layout and fills in the title and
 * text, and the subclasses add an image or lines loaded from a data source. createView has to run
 * first, because text(), theme() and unregisterFromChanges all work on the view it stores in
 * mView. A list block keeps a local broadcast receiver registered until unregisterFromChanges is
 * called, so its owner needs to call that when the view is discarded.
 */
package com.prirero.android.models.block;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * Creates the view of one block of a blocks nav. This one shows a "text" block: its title and
 * text; the nested ones the other block types.
 */
public class BlockCreator {

    protected final BlockInfo mInfo;
    /**
     * Null until createView runs; each call replaces it.
     */
    protected View mView;

    BlockCreator(BlockInfo info) {
        mInfo = info;
    }

    /**
     * The creator for the block's type; unknown types show as text blocks.
     */
    public static BlockCreator forBlock(BlockInfo info) {
        // Matching is exact and case-sensitive: "Image" or a null type falls through to the text
        // creator.
        if ("image".equals(info.type)) {
            return new ImageBlockCreator(info);
        }
        return "list".equals(info.type) ? new ListBlockCreator(info) : new BlockCreator(info);
    }

    public View createView(ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view itself.
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_block, parent, false);
        text(R.id.title).setText(mInfo.title);
        text(R.id.text).setText(mInfo.text);
        return mView;
    }

    protected TextView text(int id) {
        // Looks up in mView, so calling it before createView throws NullPointerException.
        return (TextView) mView.findViewById(id);
    }

    public void theme(JsonNode directives) {
        Themer.themeTextView("block_title", text(R.id.title), directives);
        Themer.themeTextView("block_text", text(R.id.text), directives);
    }

    /**
     * Releases the block's own change listeners; a text block has none.
     */
    public void unregisterFromChanges() {
    }

    static class ImageBlockCreator extends BlockCreator {

        ImageBlockCreator(BlockInfo info) {
            super(info);
        }

        @Override
        public View createView(ViewGroup parent) {
            // Keeps the base title and text, then shows the photo view; ImageLoader fetches
            // mInfo.image and sets it later, so this returns before the image appears.
            super.createView(parent);
            ImageView image = (ImageView) mView.findViewById(R.id.photo);
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mInfo.image, image);
            return mView;
        }
    }

    /**
     * Shows the rows of the block's own data source, each rendered with its template on a line,
     * and loads them again when the source's reload triggers fire.
     */
    static class ListBlockCreator extends BlockCreator {

        private BroadcastReceiver mReceiver;

        ListBlockCreator(BlockInfo info) {
            super(info);
        }

        @Override
        public View createView(ViewGroup parent) {
            super.createView(parent);
            // The first load starts right away; later loads come only from the receiver below,
            // when a broadcast matches the data source's reload triggers.
            load();
            mReceiver = new SimpleDelayedAppReloadReceiver() {
                @Override
                protected void onReloadTriggered() {
                    load();
                }
            };
            // LocalBroadcastManager keeps one instance per application, so registering through the
            // parent's context and unregistering through mView's context reach the same manager.
            LocalBroadcastManager.getInstance(parent.getContext()).registerReceiver(mReceiver,
                    new AppReloadFilter(mInfo.dataSource.getReloadTriggers()));
            return mView;
        }

        private void load() {
            // Each load builds a new loader tagged "block/<title>" for its error log.
            SourceLoader.forDataSource(mInfo.dataSource, "block/" + mInfo.title).loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> rows) {
                    StringBuilder lines = new StringBuilder();
                    for (Map<String, Object> row : rows) {
                        // Puts "\n" only between rendered rows: rows rendering to "A" and "B" give
                        // "A\nB", and no rows give empty text.
                        lines.append(lines.length() > 0 ? "\n" : "").append(MustacheHelper.execute(mInfo.template, new RenderValues(row)));
                    }
                    text(R.id.text).setText(lines);
                }
            });
        }

        @Override
        public void unregisterFromChanges() {
            // The null check and reset make a second call, or a call on a view whose createView
            // never ran, do nothing.
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }
}
