// Stand-in for the SenseTime SenseAR SDK class SenseArCptMaterial (the SDK is not served by any
// registry): an ad material a broadcaster shows for a minimum time, from a start time on.
package com.sensetime.sensear;

import java.util.Date;

public class SenseArCptMaterial extends SenseArMaterial {

    public Date adStartTime;
    /** The minimum show time, in seconds. */
    public long adMinShowTime;
    /** Set once the ad was shown for its minimum time. */
    public boolean completed;
}
