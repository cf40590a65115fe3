// Stand-in for the SenseTime SenseAR SDK class SenseArHotLinkClickResult (the SDK is not served
// by any registry): the material whose hot link a click hit, and the link.
package com.sensetime.sensear;

import java.net.URL;

public class SenseArHotLinkClickResult {

    public String clickMaterialId;
    public URL clickURL;
}
