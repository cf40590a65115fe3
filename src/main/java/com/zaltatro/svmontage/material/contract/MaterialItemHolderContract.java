package com.zaltatro.svmontage.material.contract;

import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;

/**
 * A material cell that can host the shared preview player.
 */
public interface MaterialItemHolderContract {

    /** Puts the player into this cell; the player must have no parent. */
    void attachPlayerView(MaterialPlayerView playerView);
}
