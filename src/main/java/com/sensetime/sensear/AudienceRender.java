/*
 * Lets audience clients render only while their watching flag is set; any other client type never
 * renders.
 */
package com.sensetime.sensear;

class AudienceRender extends ClientRenderer {

    public AudienceRender(SenseArClient client) {
        super(client);
    }

    @Override
    public boolean canRender() {
        if (client instanceof SenseArAudienceClient) {
            return ((SenseArAudienceClient)client).watching;
        } else {
            return false;
        }
    }
}
