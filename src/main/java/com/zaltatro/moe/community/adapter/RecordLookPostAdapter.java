/*
 * Community post adapter that is preconfigured to tag its posts with the record-look from-page
 * value.
 */
package com.zaltatro.moe.community.adapter;

import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;

public class RecordLookPostAdapter extends CommunityPostAdapter {

    public RecordLookPostAdapter(SourcePath SourcePath, ArrayList<Post> data) {
        super(SourcePath, data);
        setFromPage("FROM_RECORD_LOOK_POST");
    }

}
