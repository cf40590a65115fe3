package com.zaltatro.moe.pay.alipay

/**
 * The result map that the Alipay SDK's payV2 returns. A null map, or a missing key, gives null.
 */
class PayResult(rawResult: Map<String, String>?) {

    /**
     * 9000 paid, 8000 and 6004 still pending, anything else failed.
     */
    val resultStatus: String? = rawResult?.get("resultStatus")
}
