/*
 * Shows a nav's blocks by turning each BlockInfo into a BlockCreator and adding the creator's view
 * to the blocks container. setBlockInfos must be called before setupViews, which iterates the
 * stored list. The fragment's blockCreators list is the shared state: setupViews fills it,
 * themeViews themes each entry, and removeAllBlocksFromScreen unregisters each creator before
 * emptying it.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;

import java.util.List;

/**
 * View of a blocks nav: the blocks of its source, one under the other. The fragment's
 * blockCreators hold the blocks shown.
 */
public class BlocksFragmentView extends NavFragmentView<BlocksNavFragment> {

    private final NavFragmentViewHolder mHolder;
    private final ViewGroup mBlocks;
    private List<BlockInfo> mBlockInfos;

    public BlocksFragmentView(BlocksNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        mHolder = new NavFragmentViewHolder(view);
        mBlocks = (ViewGroup) view.findViewById(R.id.blocks);
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return mHolder;
    }

    /**
     * Replaces the blocks shown by those of the block infos.
     */
    @Override
    public void setupViews() {
        // Clearing first keeps a repeated setupViews from stacking a second set of blocks, and
        // releases the old creators' listeners.
        removeAllBlocksFromScreen();
        for (BlockInfo info : mBlockInfos) {
            BlockCreator creator = BlockCreator.forBlock(info);
            // The creator is kept in the fragment's list so that themeViews and
            // unregisterBlocksFromChanges can reach it later.
            getNavFragment().blockCreators.add(creator);
            mBlocks.addView(creator.createView(mBlocks));
        }
    }

    @Override
    public void themeViews() {
        super.themeViews();
        for (BlockCreator creator : getNavFragment().blockCreators) {
            creator.theme(getNavThemeDirectives());
        }
    }

    public void setBlockInfos(List<BlockInfo> blockInfos) {
        mBlockInfos = blockInfos;
    }

    public void removeAllBlocksFromScreen() {
        // Unregistering has to come before the clear, because once the list is cleared the
        // creators to release are no longer reachable.
        unregisterBlocksFromChanges();
        getNavFragment().blockCreators.clear();
        mBlocks.removeAllViews();
    }

    /**
     * Releases each block's own change listeners.
     */
    public void unregisterBlocksFromChanges() {
        for (BlockCreator creator : getNavFragment().blockCreators) {
            creator.unregisterFromChanges();
        }
    }
}
