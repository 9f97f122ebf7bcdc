/*
 * Stands in for the pass SDK's helper library (cn.base.lib), which no registry serves: the body of
 * the NFC request, which SessionFrame then frames.
 */
package cn.base.lib.net;

public class PayloadBuilder {
	private byte[] payload;

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] build() {
		return payload == null ? new byte[0] : payload.clone();
	}
}
