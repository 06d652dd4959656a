package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.block.BlockInfo;

import java.util.List;

/**
 * View of a blocks nav: the blocks of its source, one under the other.
 */
public class BlocksFragmentView extends NavFragmentView<BlocksNavFragment> {

    public BlocksFragmentView(BlocksNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void themeViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void setBlockInfos(List<BlockInfo> blockInfos) {
        throw new UnsupportedOperationException("gap");
    }

    public void removeAllBlocksFromScreen() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Releases each block's own change listeners.
     */
    public void unregisterBlocksFromChanges() {
        throw new UnsupportedOperationException("gap");
    }
}
