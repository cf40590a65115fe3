/*
 * Reports analytics events through BiDataReportUtil, with one method per event code. Each method
 * fixes an event id string and an action, either "click" or "exposure". Methods without parameters
 * call reportEvent. All others build a new map of named values and pass it to
 * reportEventWithParams. The object keeps no state between calls, so calls need no set order, and
 * each map is made fresh per call. The same keys recur across events: "fo", "xxid", "type",
 * "ivar1" and "ivar2". Which map type is used (HashMap or ArrayMap) differs by method.
 */
package com.zaltatro.moe.analytics

import android.util.ArrayMap
import com.zaltatro.moe.common.report.BiDataReportUtil

/**
 * A Kotlin object is a single shared instance. It declares no fields, so no method depends on an
 * earlier call or needs setup here.
 */
object StatsReporter {
    /**
     * A null fo still goes into the HashMap as a null value under "fo", rather than leaving the
     * key out. How a null is sent is up to BiDataReportUtil.
     */
    fun trackFoExposure20094(fo: String?) {
        BiDataReportUtil.reportEventWithParams("20094", "exposure", hashMapOf("fo" to fo))
    }

    /**
     * This event carries no parameters, so it uses reportEvent and builds no map.
     */
    fun trackClick20096() {
        BiDataReportUtil.reportEvent("20096", "click")
    }

    fun trackFoExposure20097(fo: String?) {
        BiDataReportUtil.reportEventWithParams("20097", "exposure", hashMapOf("fo" to fo))
    }

    /**
     * The nullable xxid is passed through unchanged. Calling with null gives a one-entry map
     * {"xxid"=null}.
     */
    fun trackXxidClick20098(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20098", "click", hashMapOf("xxid" to xxid))
    }

    fun trackClick20099() {
        BiDataReportUtil.reportEvent("20099", "click")
    }

    fun trackXxidClick20100(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20100", "click", hashMapOf("xxid" to xxid))
    }

    fun trackFoExposure20101(fo: String?) {
        BiDataReportUtil.reportEventWithParams("20101", "exposure", hashMapOf("fo" to fo))
    }

    fun trackXxidClick20102(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20102", "click", hashMapOf("xxid" to xxid))
    }

    fun trackXxidClick20103(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20103", "click", hashMapOf("xxid" to xxid))
    }

    /**
     * hashMapOf does not keep the written key order. Any ordering of "fo" and "xxid" in the sent
     * data comes from HashMap iteration or from the report utility.
     */
    fun trackFoXxidExposure20114(fo: String?, xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20114", "exposure",
            hashMapOf("fo" to fo, "xxid" to xxid)
        )
    }

    fun trackXxidClick20115(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20115", "click", hashMapOf("xxid" to xxid))
    }

    /**
     * Both values may be null and are stored as they come, so the map always has exactly the keys
     * "xxid" and "type".
     */
    fun trackXxidTypeClick20116(xxid: String?, type: String?) {
        BiDataReportUtil.reportEventWithParams("20116", "click", hashMapOf("xxid" to xxid, "type" to type))
    }

    fun trackFoXxidExposure20117(fo: String?, xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20117", "exposure",
            hashMapOf("fo" to fo, "xxid" to xxid)
        )
    }

    /**
     * The userId default is "" and not null, so leaving it out still sends "ivar2". For example,
     * trackXxidTypeUserClick20118("a", "b") sends xxid="a", type="b", ivar2="". Compare
     * trackXxidTypeUserClick20113, which leaves the key out when uid is null.
     */
    fun trackXxidTypeUserClick20118(xxid: String?, type: String?, userId: String? = "") {
        BiDataReportUtil.reportEventWithParams("20118", "click",
            hashMapOf("xxid" to xxid, "type" to type, "ivar2" to userId)
        )
    }

    fun trackFoExposure20120(fo: String?) {
        BiDataReportUtil.reportEventWithParams("20120", "exposure", hashMapOf("fo" to fo))
    }

    fun trackXxidClick20121(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20121", "click", hashMapOf("xxid" to xxid))
    }

    fun trackXxidClick20122(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20122", "click", hashMapOf("xxid" to xxid))
    }

    fun trackClick20018() {
        BiDataReportUtil.reportEvent("20018", "click")
    }

    fun trackFoExposure20019(fo: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20019", "exposure",
            hashMapOf("fo" to fo)
        )
    }

    /**
     * id is non-null in Kotlin. A Java caller passing null gets a NullPointerException from
     * Kotlin's parameter check before any report is made.
     */
    fun trackXxidClick20020(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20020",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    /**
     * The parameter is named extra, but its value is sent under the "xxid" key.
     */
    fun trackXxidClick20021(extra: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20021",
            "click",
            hashMapOf("xxid" to extra)
        )
    }

    fun trackXxidClick20022(extra: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20022",
            "click",
            hashMapOf("xxid" to extra)
        )
    }

    fun trackFoExposure20023(fo: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20023", "exposure",
            hashMapOf("fo" to fo)
        )
    }

    fun trackXxidClick20024(extra: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20024",
            "click",
            hashMapOf("xxid" to extra)
        )
    }

    fun trackXxidClick20025(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20025",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    /**
     * Positional callers pass the id first and fo second, even though the map lists "fo" first.
     * For example, trackFoXxidExposure20033("7", "home") sends xxid="7", fo="home".
     */
    fun trackFoXxidExposure20033(
        id: String,
        fo: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20033",
            "exposure",
            hashMapOf("fo" to fo, "xxid" to id)
        )
    }

    fun trackXxidClick20035(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20035",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackClick20036() {
        BiDataReportUtil.reportEvent(
            "20036",
            "click"
        )
    }

    /**
     * All three arguments are non-null. userId is sent under "ivar2", the same key the other
     * user-carrying events use.
     */
    fun trackXxidTypeUserClick20037(
        id: String,
        type: String,
        userId: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20037", "click",
            hashMapOf("xxid" to id, "type" to type, "ivar2" to userId)
        )
    }

    /**
     * This is an exposure event with no parameters, the counterpart of the parameterless click
     * methods.
     */
    fun trackExposure20039() {
        BiDataReportUtil.reportEvent(
            "20039",
            "exposure"
        )
    }

    fun trackClick20040() {
        BiDataReportUtil.reportEvent(
            "20040",
            "click"
        )
    }

    fun trackClick20041() {
        BiDataReportUtil.reportEvent(
            "20041",
            "click"
        )
    }

    fun trackClick20042() {
        BiDataReportUtil.reportEvent(
            "20042",
            "click"
        )
    }

    fun trackXxidClick20043(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20043",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackClick20044() {
        BiDataReportUtil.reportEvent(
            "20044",
            "click"
        )
    }

    fun trackClick20045() {
        BiDataReportUtil.reportEvent(
            "20045",
            "click"
        )
    }

    fun trackClick20046() {
        BiDataReportUtil.reportEvent(
            "20046",
            "click"
        )
    }

    fun trackXxidClick20047(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20047",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackClick20048() {
        BiDataReportUtil.reportEvent(
            "20048",
            "click"
        )
    }

    fun trackExposure20049() {
        BiDataReportUtil.reportEvent(
            "20049",
            "exposure"
        )
    }

    fun trackXxidClick20050(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20050",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackExposure20026() {
        BiDataReportUtil.reportEvent(
            "20026",
            "exposure"
        )
    }

    /**
     * Here ivar1 is a nullable String. trackValueTypeClick20126 puts a Float under the same key,
     * so the value type for "ivar1" depends on the event.
     */
    fun trackXxidIvar1Click20027(
        xxid: String?,
        ivar1: String?
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20027",
            "click",
            hashMapOf("xxid" to xxid, "ivar1" to ivar1)
        )
    }

    fun trackXxidClick20028(extra: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20028",
            "click",
            hashMapOf("xxid" to extra)
        )
    }

    fun trackXxidClick20029(extra: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20029",
            "click",
            hashMapOf("xxid" to extra)
        )
    }

    fun trackClick20030() {
        BiDataReportUtil.reportEvent(
            "20030",
            "click"
        )
    }

    fun trackClick20031() {
        BiDataReportUtil.reportEvent(
            "20031",
            "click"
        )
    }

    fun trackClick20032() {
        BiDataReportUtil.reportEvent(
            "20032",
            "click"
        )
    }

    fun trackXxidIvar1Click20034(
        xxid: String?,
        ivar1: String?
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20034",
            "click",
            hashMapOf("xxid" to xxid, "ivar1" to ivar1)
        )
    }

    /**
     * The only key sent is "ivar2". There is no "xxid" or "type", unlike the other methods that
     * take a user id.
     */
    fun trackUserClick20038(uid: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20038",
            "click",
            hashMapOf("ivar2" to uid)
        )
    }

    fun trackExposure20051() {
        BiDataReportUtil.reportEvent(
            "20051", "exposure"
        )
    }

    /**
     * type is non-null and is the only parameter, sent under "type".
     */
    fun trackTypeClick20052(type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20052",
            "click",
            hashMapOf("type" to type)
        )
    }

    fun trackClick20053() {
        BiDataReportUtil.reportEvent(
            "20053", "click"
        )
    }

    fun trackExposure20054() {
        BiDataReportUtil.reportEvent(
            "20054",
            "exposure"
        )
    }

    fun trackTypeClick20055(type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20055",
            "click",
            hashMapOf("type" to type)
        )
    }

    /**
     * The parameter from is sent under the "fo" key.
     */
    fun trackFoExposure20060(from: String) {
        BiDataReportUtil.reportEventWithParams(
            "20060",
            "exposure",
            hashMapOf("fo" to from)
        )
    }

    fun trackTypeClick20061(type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20061",
            "click",
            hashMapOf("type" to type)
        )
    }

    fun trackTypeClick20062(type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20062",
            "click",
            hashMapOf("type" to type)
        )
    }

    /**
     * The argument order is id then from. A positional call ("9", "feed") sends xxid="9",
     * fo="feed".
     */
    fun trackFoXxidExposure20063(
        id: String,
        from: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20063", "exposure",
            hashMapOf("fo" to from, "xxid" to id)
        )
    }

    fun trackXxidClick20064(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20064",
            "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackXxidClick20065(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20065", "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackXxidClick20066(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20066", "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackXxidClick20068(
        id: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20068", "click",
            hashMapOf("xxid" to id)
        )
    }

    fun trackXxidClick20069(id: String) {
        BiDataReportUtil.reportEventWithParams(
            "20069", "click",
            hashMapOf("xxid" to id)
        )
    }

    /**
     * The event id "20070" is also sent by trackXxidTypeUserClick20070. The two differ only in
     * whether "ivar2" is present.
     */
    fun trackXxidTypeClick20070(id: String, type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20070",
            "click",
            hashMapOf("xxid" to id, "type" to type)
        )
    }

    /**
     * Arguments go id, userId, type, while trackXxidTypeUserClick20037 takes id, type, userId. A
     * positional call ("1", "u5", "vip") here sends type="vip", ivar2="u5".
     */
    fun trackXxidTypeUserClick20070(
        id: String,
        userId: String,
        type: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20070",
            "click",
            hashMapOf("xxid" to id, "type" to type, "ivar2" to userId)
        )
    }

    fun trackClick20089() {
        BiDataReportUtil.reportEvent(
            "20089", "click"
        )
    }

    fun trackClick20090() {
        BiDataReportUtil.reportEvent(
            "20090", "click"
        )
    }

    fun trackClick20091() {
        BiDataReportUtil.reportEvent(
            "20091", "click"
        )
    }

    /**
     * planId is sent under "xxid", next to "fo". A positional call ("list", "p3") sends fo="list",
     * xxid="p3".
     */
    fun trackFoPlanExposure20071(
        fo: String,
        planId: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20071", "exposure",
            hashMapOf("xxid" to planId, "fo" to fo)
        )
    }

    /**
     * A null xxid is changed to "" before it goes into the map, so "xxid" never carries null for
     * this event. trackXxidTypeClick20116, by contrast, passes null through as-is.
     */
    fun trackXxidTypeUserClick20072(
        xxid: String?,
        type: String,
        userId: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20072", "click",
            hashMapOf("xxid" to (xxid ?: ""), "type" to type, "ivar2" to userId)
        )
    }

    /**
     * fo is non-null here, unlike the nullable fo in the earlier exposure methods.
     */
    fun trackFoExposure20073(fo: String) {
        BiDataReportUtil.reportEventWithParams(
            "20073", "exposure",
            hashMapOf("fo" to fo)
        )
    }

    fun trackXxidClick20074(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20074", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    fun trackXxidClick20075(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20075", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    fun trackXxidClick20076(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20076", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    fun trackXxidClick20077(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20077", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    fun trackFoExposure20078(
        fo: String
    ) {
        BiDataReportUtil.reportEventWithParams(
            "20078", "exposure",
            hashMapOf("fo" to fo)
        )
    }

    fun trackXxidClick20079(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20079", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    fun trackXxidClick20080(xxid: String) {
        BiDataReportUtil.reportEventWithParams(
            "20080", "click",
            hashMapOf("xxid" to xxid)
        )
    }

    /**
     * This is a click with no parameters, sent via reportEvent.
     */
    fun trackClick20085() {
        BiDataReportUtil.reportEvent(
            "20085", "click"
        )
    }

    fun trackClick20086() {
        BiDataReportUtil.reportEvent(
            "20086", "click"
        )
    }

    fun trackExposure20087() {
        BiDataReportUtil.reportEvent(
            "20087", "exposure"
        )
    }

    fun trackClick20088() {
        BiDataReportUtil.reportEvent(
            "20088", "click"
        )
    }

    fun trackClick20127() {
        BiDataReportUtil.reportEvent(
            "20127", "click"
        )
    }

    /**
     * The map is typed ArrayMap<String, Any?> so it can hold a Float next to a String. ivar1 is
     * stored as a boxed Float and not turned into text here, so 2.5f goes in as the number 2.5.
     */
    fun trackValueTypeClick20126(ivar1: Float, type: String) {
        BiDataReportUtil.reportEventWithParams(
            "20126", "click",
            ArrayMap<String, Any?>().apply {
                // ArrayMap keeps entries sorted by key hash, not by the order of the put calls.
                put("ivar1", ivar1)
                put("type", type)
            }
        )
    }

    fun trackExposure20125() {
        BiDataReportUtil.reportEvent(
            "20125", "exposure"
        )
    }

    fun trackClick20124() {
        BiDataReportUtil.reportEvent(
            "20124", "click"
        )
    }

    fun trackClick20123() {
        BiDataReportUtil.reportEvent(
            "20123", "click"
        )
    }

    /**
     * Either argument may be null. Each put stores the value as given, so both keys are always
     * present.
     */
    fun trackFoXxidExposure20119(fo: String?, xxid: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20119", "exposure",
            ArrayMap<String, Any?>().apply {
                put("fo", fo)
                put("xxid", xxid)
            }
        )
    }

    /**
     * uid defaults to null, and null means "ivar2" is left out entirely. For example, ("x", "t")
     * sends only xxid and type, while ("x", "t", "") also sends ivar2="".
     */
    fun trackXxidTypeUserClick20113(xxid: String?, type: String, uid: String? = null) {
        val params = ArrayMap<String, Any?>()
        // xxid may be null and is stored as a null value, not skipped. Only uid gets the presence
        // check.
        params["xxid"] = xxid
        params["type"] = type
        // Only a non-null uid adds "ivar2". An empty string still counts as present.
        if (uid != null) {
            params["ivar2"] = uid
        }
        // The map is complete before this single send, so every included key goes out in the same
        // event.
        BiDataReportUtil.reportEventWithParams("20113", "click", params)
    }

    /**
     * apply returns the ArrayMap after the put, so the whole one-entry map is built inside the
     * call argument.
     */
    fun trackXxidClick20112(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20112", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20111(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20111", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20110(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20110", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20109(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20109", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20108(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20108", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20107(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20107", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20106(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20106", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    fun trackXxidClick20105(xxid: String?) {
        BiDataReportUtil.reportEventWithParams("20105", "click", ArrayMap<String, Any?>().apply { put("xxid", xxid) })
    }

    /**
     * The argument order is xxid then fo, the reverse of trackFoXxidExposure20119. A positional
     * call ("5", "tab") sends xxid="5", fo="tab".
     */
    fun trackFoXxidExposure20104(xxid: String?, fo: String?) {
        BiDataReportUtil.reportEventWithParams(
            "20104", "exposure",
            ArrayMap<String, Any?>().apply {
                // The "fo" and "xxid" keys match those of the other fo/xxid exposure events, so
                // only the event id tells them apart.
                put("fo", fo)
                put("xxid", xxid)
            }
        )
    }
}
