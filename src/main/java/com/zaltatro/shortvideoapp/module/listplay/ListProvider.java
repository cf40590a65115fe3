package com.zaltatro.shortvideoapp.module.listplay;

import java.util.List;

/**
 * The list that a {@link ListPlayManager} plays in: hands out the items that can play now, the
 * first one being the one to play.
 */
public interface ListProvider {

    List<ListItem> getListItems(boolean force);
}
