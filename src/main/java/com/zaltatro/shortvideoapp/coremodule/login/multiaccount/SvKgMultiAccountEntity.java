/*
 * One account from the login response, parsed in the dialog through JsonUtils with a Gson type
 * token. The dialog may later attach the matching profile through setFxMultiAccountEntity, and
 * isFxAccount tells the adapter which source to display.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SvKgMultiAccountEntity implements ImageMarker {
    private long userid;
    private String pic;
    private String nickname;
    private String username;
    private SvFxMultiAccountEntity fxMultiAccountEntity;

    public long getUserid() {
        return userid;
    }

    public void setFxMultiAccountEntity(SvFxMultiAccountEntity fxMultiAccountEntity) {
        this.fxMultiAccountEntity = fxMultiAccountEntity;
    }

    public boolean isFxAccount(){
        return fxMultiAccountEntity != null;
    }

    public SvFxMultiAccountEntity getFxMultiAccountEntity() {
        // Never returns null: without a profile it returns a fresh empty one, with zero levels and
        // empty strings.
        return fxMultiAccountEntity == null? new SvFxMultiAccountEntity() : fxMultiAccountEntity;
    }

    public String getPic() {
        return pic == null? "" : pic;
    }

    public String getNickname() {
        return nickname == null? "" : nickname;
    }

    public String getUsername() {
        // Unlike the other getters this one can return null; the dialog compares it with
        // TextUtils.equals, which accepts null.
        return username;
    }
}
