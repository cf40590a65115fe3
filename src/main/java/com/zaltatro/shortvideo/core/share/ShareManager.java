package com.zaltatro.shortvideo.core.share;

import java.util.List;

/**
 * Makes the share targets of one activity.
 */
public interface ShareManager {

    /** The targets of the given types, in that order; a list the caller may add to. */
    List<ShareTarget> getShareTargets(int... types);

    /** Every target this manager knows, in the panels' default order. */
    List<ShareTarget> getAllShareTargets();

    /** The target of that type, or null for a type it does not know. */
    ShareTarget getShareTarget(int type);

    /** Whether sharing can start from the activity now. */
    boolean isAvailable();
}
