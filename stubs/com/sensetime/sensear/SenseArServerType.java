// Stand-in for the SenseTime SenseAR SDK enum SenseArServerType (the SDK is not served by any
// registry): which of the SDK's servers the clients talk to.
package com.sensetime.sensear;

public enum SenseArServerType {
    DomesticServer,
    InternationalServer,
    DomesticTestServer
}
