// Stand-in for the SenseTime SenseAR SDK class ShortVideoRenderer (the SDK is not served by any
// registry): lets a short-video client's materials render only while it records.
package com.sensetime.sensear;

class ShortVideoRenderer extends ClientRenderer {

    ShortVideoRenderer(SenseArShortVideoClient client) {
        super(client);
    }

    @Override
    public boolean canRender() {
        return ((SenseArShortVideoClient) client).recording;
    }
}
