// Stand-in for the SenseTime SenseAR SDK class SenseArMobilePhoneClient (the SDK is not served by
// any registry): the client of a plain phone camera, with no broadcast or recording of its own.
package com.sensetime.sensear;

public class SenseArMobilePhoneClient extends SenseArClient {
}
