/*
 * Declares a favorite-folder content adapter that inherits all list behaviour from
 * CommunityPostAdapter for Post items.
 */
package com.zaltatro.moe.favorite.adapter

import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.adapter.CommunityPostAdapter
import com.zaltatro.moe.community.entity.Post
import java.util.ArrayList

class FavoriteInfoAdapter(path: SourcePath, dataList: ArrayList<Post>) : CommunityPostAdapter(path, dataList)
