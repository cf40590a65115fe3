/*
 * Sends the beat catalog request for one module name to a fixed catalog address, with its config
 * key taken from ProtocolKeys and the result reported through the caller's ResponseHandler.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class BeatCatalogsProtocol extends FxProtocolClient {

    public BeatCatalogsProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.KADIAN_CATALOGS;
    }

    /**
     * The module is the only parameter sent, and putOpt skips a null value, so a null module sends
     * no module key. The ifcache flag is inverted before it reaches requestInBackground.
     */
    public void requestCatalogs(boolean ifcache, String module, ResponseHandler handler) {
        JSONObject baseUrl = new JSONObject();
        try {
            baseUrl.putOpt("module", module);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestInBackground(!ifcache, "http://api.service.example/mfx-shortvideo/kadian/catalogs", baseUrl, handler);
    }

    /**
     * Module names for requestCatalogs; BeatListPresenter passes kadian_store.
     */
    public @interface IModule {
        String index = "index";
        String kadian_store = "kadian_store";
    }
}
