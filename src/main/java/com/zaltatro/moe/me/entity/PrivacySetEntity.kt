/*
 * Describes one privacy setting: the permissions it covers, its title, the title and URL of its
 * rule text, and whether it is set.
 */
package com.zaltatro.moe.me.entity

data class PrivacySetEntity(val permissionArr: Array<String>,
                            val title: String,
                            val ruleTitle: String,
                            val ruleUrl: String,
                            var seted: Boolean = false) {

    /**
     * Overridden because the generated data-class equality compares arrays by reference. Here
     * permissionArr is compared element by element, so two instances with equal permission lists
     * and equal other fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrivacySetEntity

        if (!permissionArr.contentEquals(other.permissionArr)) return false
        if (title != other.title) return false
        if (ruleTitle != other.ruleTitle) return false
        if (ruleUrl != other.ruleUrl) return false
        return seted == other.seted
    }

    /**
     * Hashes the same five fields that equals compares, with the array hashed by content, so equal
     * objects get equal hashes. Because seted is mutable, changing it also changes the hash.
     */
    override fun hashCode(): Int {
        var result = permissionArr.contentHashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + ruleTitle.hashCode()
        result = 31 * result + ruleUrl.hashCode()
        result = 31 * result + seted.hashCode()
        return result
    }
}
