/*
 * Binds a JSON list loader for RecommendCareUserEntity items to a URL and a logic callback; its
 * parse step returns a new empty list for any data, so no items reach the loader.
 */
package com.zaltatro.moe.self.feed

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.self.entity.RecommendCareUserEntity

class RecommendCareUserList(url: String?,callback: BaseLogic.LogicCallback) : JsonListLoader<RecommendCareUserEntity>(url,callback) {
    override fun parseItemsFromJson(data: String?, geter: UIGeter?): ArrayList<RecommendCareUserEntity> {
        // nothing is parsed from the response
        return ArrayList()
    }
}
