/*
 * Nav fragment that loads a list of block descriptions from its nav document's source loader and
 * passes it to a BlocksFragmentView, which builds the blocks on screen. The first load also themes
 * the view, while a reload only rebuilds it. Destroying the view removes the blocks, and
 * unregistering from changes also releases each block's bindings.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.ui.views.BlocksFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.ArrayList;
import java.util.List;

public class BlocksNavFragment extends NavFragment<BlocksFragmentView> {

    protected static final String TAG = BlocksNavFragment.class.getSimpleName();
    /**
     * Created in onCreateView, so onDestroyView, unregisterFromChanges and reloads need that call
     * to have run first.
     */
    protected BlocksFragmentView mView;

    public List<BlockCreator> blockCreators = new ArrayList<>();

    /**
     * No nav menu is set up for this fragment.
     */
    @Override
    public void setNavMenu() {

    }

    public BlocksNavFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup layout = (ViewGroup)inflateFragmentView(inflater, container, R.layout.fragment_blocks_nav);

        mView = new BlocksFragmentView(this, getNavDoc(), layout);

        // Once loaded, the block list is set first, then views are built, then the theme is
        // applied; this order needs the built views to exist before theming.
        getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {},
                new TypedSourceConsumer<List<BlockInfo>>() {
                    @Override
                    public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                        mView.setBlockInfos(blockInfos);
                        mView.setupViews();
                        mView.themeViews();
                    }

                });

        return mView.getView();
    }

    @Override
    public void onDestroyView() {

        // remove all blocks
        mView.removeAllBlocksFromScreen();

        // Blocks are removed before the base class tears down the view.
        super.onDestroyView();
    }

    @Override
    protected void unregisterFromChanges() {
        // take care off removing the bindings
        super.unregisterFromChanges();
        // The blocks' bindings are released after the base class unregisters its own.
        mView.unregisterBlocksFromChanges();
    }

    @Override
    protected ReloadTriggers getReloadTriggers() {
        // Uses the same reload triggers as the base nav fragment.
        return super.getReloadTriggers();
    }

    @Override
    protected void onReloadTriggered() {
        getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {},
                new TypedSourceConsumer<List<BlockInfo>>() {
                    @Override
                    public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                        // A reload rebuilds the blocks from the new list but does not call
                        // themeViews again as the first load does.
                        mView.setBlockInfos(blockInfos);
                        mView.setupViews();
                    }

                });
    }
}
