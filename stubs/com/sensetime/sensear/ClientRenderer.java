// Stand-in for the SenseTime SenseAR SDK class ClientRenderer (the SDK is not served by any
// registry): decides for its client whether materials may be rendered now.
package com.sensetime.sensear;

abstract class ClientRenderer {

    protected final SenseArClient client;

    ClientRenderer(SenseArClient client) {
        this.client = client;
    }

    public abstract boolean canRender();
}
