/*
 * Holds a user's certification levels per category, as read from JSON by Gson, along with a
 * comma-separated list of the medals the user displays. Any level above zero counts as certified,
 * and the aggregate checks OR those flags together. isMedalShowing splits and sorts the medal
 * string into a cached array for binary search. setShowedMedals drops that cache when the string
 * changes. bigLevel is never read from JSON; MoeUserEntity.getIdentity sets it.
 */
package com.zaltatro.moe.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.moe.base.BaseEntity;

import java.io.Serializable;
import java.util.Arrays;

public class IdentityEntity implements BaseEntity, Serializable {

    @SerializedName("coser_level")
    private int coser;

    @SerializedName("camerist")
    private int camerist;

    @SerializedName("jk_cert")
    private int jk;

    @SerializedName("dk_cert")
    private int dk;

    @SerializedName("hanfu_cert")
    private int hanfu;

    @SerializedName("logirl_cert")
    private int lolita;

    @SerializedName("dancing_cert")
    private int dance;

    @SerializedName("show_medal")
    private String showedMedals;

    /**
     * Transient, so Gson and Java serialization both skip it. After Java deserialization it is 0,
     * not -1, because field initializers do not run then; getIdentity resets it on each call.
     */
    private transient int bigLevel = -1;
    /**
     * Sorted cache of showedMedals entries, built on first lookup; null means not built yet.
     */
    private transient String[] medalIDs;

    public int getBigLevel() {
        return bigLevel;
    }

    public void setBigLevel(int bigLevel) {
        this.bigLevel = bigLevel;
    }

    public int getCoser() {
        return coser;
    }

    public int getCamerist() {
        return camerist;
    }

    public int getDK() {
        return dk;
    }

    public int getJK() {
        return jk;
    }

    public int getHanfu() {
        return hanfu;
    }

    public int getLolita() {
        return lolita;
    }

    public boolean isCoser() {
        return coser > 0;
    }

    public boolean isCamerist() {
        return camerist > 0;
    }

    public boolean isJK() {
        return jk > 0;
    }

    public boolean isDK() {
        return dk > 0;
    }

    public boolean isHanFu() {
        return hanfu > 0;
    }

    public boolean isLolita() {
        return lolita > 0;
    }

    public boolean isDance() {
        return dance>0;
    }

    /**
     * True if at least one of the seven category levels is above zero.
     */
    public boolean isIdentified() {
        return isCoser() || isCamerist() || isJK() || isDK() || isHanFu() || isLolita() || isDance();
    }

    /**
     * Same check as isIdentified, but a camerist level alone does not count.
     */
    public boolean isIdentifiedNotCamerist() {
        return isCoser() || isJK() || isDK() || isHanFu() || isLolita() || isDance();
    }

    /**
     * Entries must be bare decimal ids with no spaces. For example, "3,1" splits to ["3","1"] and
     * sorts to ["1","3"], so id 3 (as "3") is found. Sorting and searching use the same String
     * ordering, so "10" sorting before "2" does no harm.
     */
    public boolean isMedalShowing(@MedalID int id) {
        if (TextUtils.isEmpty(showedMedals)) {
            return false;
        }
        if (medalIDs == null) {
            medalIDs = showedMedals.split(",");
            Arrays.sort(medalIDs);
        }
        return Arrays.binarySearch(medalIDs, String.valueOf(id)) >= 0;
    }

    /**
     * TextUtils.equals treats two nulls as equal. The cache is cleared only on a real change, so
     * the next lookup re-splits the new string.
     */
    public void setShowedMedals(String showedMedals) {
        if (!TextUtils.equals(this.showedMedals, showedMedals)) {
            this.showedMedals = showedMedals;
            this.medalIDs = null;
        }
    }

    public String getShowedMedals() {
        return showedMedals;
    }
}
