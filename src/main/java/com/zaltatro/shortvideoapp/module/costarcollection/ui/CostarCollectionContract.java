/*
 * Declares the two roles the list screen is split into: a view that can be asked to refresh its
 * data, and a listener that opens the player for a tapped item within a page.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;

public interface CostarCollectionContract {

	interface RefreshTarget extends PresenterView {
		void refresh(boolean load);
	}

	interface OpusListListener extends EventListener {

		void openPlayer(ArrayList<OpusInfo> list, int position, int currentPage);
	}

}
