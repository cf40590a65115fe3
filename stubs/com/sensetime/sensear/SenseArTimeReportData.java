// Stand-in for the SenseTime SenseAR SDK class SenseArTimeReportData (the SDK is not served by any
// registry): the engine's report of how long it showed a material; the stand-in engine sends none.
package com.sensetime.sensear;

public class SenseArTimeReportData {
}
