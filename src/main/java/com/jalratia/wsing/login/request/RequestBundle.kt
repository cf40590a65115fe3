package com.jalratia.wsing.login.request

import com.jalratia.wsing.api.ResponseCallback

/**
 * 发包封装数据类
 */
class RequestBundle(val keyOtherParams: String, val jsonCallbacks: List<ResponseCallback>)
