// Stand-in for the SenseTime SenseAR SDK interface RenderCallback (the SDK is not served by any
// registry): the per-client helper of SenseArMaterialRender, told of the render's life and of
// each frame so that it can time and report the ads it shows.
package com.sensetime.sensear;

interface RenderCallback {

    /** The render's GL resources were set up. */
    void onRenderStart();

    /** The render's GL resources were released. */
    void onRenderStop();

    void onClientStart();

    void onClientStop();

    void onMaterialChanged(SenseArMaterial material);

    /** Called before a frame with the material about to be rendered. */
    void forceDetect(SenseArMaterialRender render, SenseArMaterial material);

    /** Whether the frame in image may be rendered with the material. */
    boolean detectFace(SenseArMaterialRender render, byte[] image);

    void onRenderStatus(SenseArMaterialRender render, SenseArMaterialRender.RenderStatus status);

    /** The listener of the render for this helper's kind of ad. */
    void setListener(Object listener);

    void setActionInfos(SenseArActionInfo[] infos);
}
