// Stand-in for the SenseTime SenseAR SDK class SenseArClient (the SDK is not served by any
// registry): the base of the broadcaster, audience and short-video clients. It holds the client
// id, the material the client asks for and the listener told when the client starts and stops.
package com.sensetime.sensear;

public class SenseArClient {

    public interface ClientListener {
        void onStart();

        void onStop();
    }

    /** Told when a short-video recording of this client starts and stops. */
    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();
    }

    /** The kinds of client, each with the description the SDK's servers know it by. */
    public enum Type {
        Broadcaster("broadcaster"),
        Audience("audience"),
        ShortVideo("short_video"),
        MobilePhone("mobile_phone");

        private final String desc;

        Type(String desc) {
            this.desc = desc;
        }

        /** The description of client's kind, "" for no client. */
        public static String getClientDesc(SenseArClient client) {
            if (client instanceof SenseArBroadcasterClient) {
                return Broadcaster.desc;
            } else if (client instanceof SenseArAudienceClient) {
                return Audience.desc;
            } else if (client instanceof SenseArShortVideoClient) {
                return ShortVideo.desc;
            } else if (client instanceof SenseArMobilePhoneClient) {
                return MobilePhone.desc;
            }
            return "";
        }
    }

    public String id;
    /** The user's profile, sent to the server with the client's info. */
    public String uuid;
    public String name;
    public String birthday;
    public String gender;
    public String address;
    public double latitude;
    public double longitude;
    public int followCount;
    public int fansCount;
    public String tags;
    public String imeiMd5;
    public String androidId;
    public String androidIdMd5;
    public String channel;

    protected ClientRenderer clientRender;
    protected ClientListener clientListener;
    protected RecordListener recordListener;
    private SenseArMaterial currentMaterial;
    private long displayedFrames;

    public ClientListener getClientListener() {
        return clientListener;
    }

    public void setClientListener(ClientListener listener) {
        this.clientListener = listener;
    }

    /** The material this client asks the render to show, null for none. */
    public SenseArMaterial getCurrentMaterial() {
        return currentMaterial;
    }

    void setDisplayedFrames(long frames) {
        this.displayedFrames = frames;
    }

    /** Called by the render when it switched from one material to another. */
    void onMaterialChanged(SenseArMaterial oldMaterial, SenseArMaterial newMaterial) {
        currentMaterial = newMaterial;
    }

    /** Called with the actions detected in a frame while a material is shown. */
    void onActionDetected(SenseArActionInfo actionInfo, SenseArMaterial material) {
    }

    void onCancel() {
    }

    SenseArMaterial getNsAdMaterial() {
        return null;
    }

    public boolean canRender() {
        return clientRender != null && clientRender.canRender();
    }

    /** Asks for a fresh material match; the stand-in has no server to ask. */
    public void refresh() {
    }

    public void stop() {
        if (clientListener != null) {
            clientListener.onStop();
        }
    }
}
