/*
 * Lets broadcaster clients render only while their broadcasting flag is set; any other client type
 * never renders.
 */
package com.sensetime.sensear;

class BroadcasterRender extends ClientRenderer {

	public BroadcasterRender(SenseArClient client) {
		super(client);
	}

	@Override
	public boolean canRender() {
		if (client instanceof SenseArBroadcasterClient) {
			return ((SenseArBroadcasterClient)client).broadcasting;
		} else {
			return false;
		}
	}



}
