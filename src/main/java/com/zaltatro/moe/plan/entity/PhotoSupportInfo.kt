/*
 * Describes the photos of one purchasable item. The remaining count is -1 for a full set,
 * otherwise the image count, or 0 when images is null.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.community.entity.PaidMoeImage

class PhotoSupportInfo(val itemId:String , val cover:String? , val fullSet:Boolean , val price:Float , val images:Collection<PaidMoeImage>?){
    fun getRemainingCount() : Int {
       return if(fullSet) -1 else images?.size?:0
    }
}
