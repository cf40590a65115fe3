// Stand-in for the SenseTime SenseAR SDK class SenseArDetectResult (the SDK is not served by any
// registry): the faces the engine detected in a frame, handed to the native video effect. The
// stand-in engine detects none.
package com.sensetime.sensear.detectResult;

public class SenseArDetectResult {
}
