// Stand-in for the SenseTime SenseAR SDK class SenseArMaterial (the SDK is not served by any
// registry): a plain description of one AR material, with only the fields the app reads and sets.
package com.sensetime.sensear;

public class SenseArMaterial {

    /** One action (face or hand expression) that triggers the material, with its hint text. */
    public static class TriggerAction {
        public int actionId;
        public String actionTip;
    }

    public String id;
    public String name;
    public int type;
    public String thumbnail;
    public String materialFileId;
    /** Where the material's zip file is downloaded from. */
    public String materials;
    public String adLink;
    public TriggerAction[] triggerActions;
}
