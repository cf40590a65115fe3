package com.zaltatro.moe.user;

import java.io.Serializable;

/**
 * The user's place on the daily coser list: rank (0 or less when not on the list), the repute
 * value shown beside it and the url of the whole list.
 */
public class UserCoserRankEntity implements Serializable {

    private int rank;
    private String repute_value;
    private String url;
    private String rank_str;

    public int getRank() {
        return rank;
    }

    public String getRepute_value() {
        return repute_value;
    }

    public String getUrl() {
        return url;
    }

    public String getRank_str() {
        return rank_str;
    }
}
