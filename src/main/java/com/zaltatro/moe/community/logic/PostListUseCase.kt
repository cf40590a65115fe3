/*
 * Wraps the community API's related-posts request as a use case: buildObservable passes the post
 * id from PostIdParams to getRelatedPosts and returns that Observable unchanged.
 */
package com.zaltatro.moe.community.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.Post
import io.reactivex.Observable

class PostListUseCase(private val api: CommunityApi): BaseUseCase<ResponseWrapper<List<Post>>, PostListUseCase.PostIdParams>() {

    override fun buildObservable(params: PostIdParams): Observable<ResponseWrapper<List<Post>>> = api.getRelatedPosts(params.postId)

    class PostIdParams(val postId: Int)

}
