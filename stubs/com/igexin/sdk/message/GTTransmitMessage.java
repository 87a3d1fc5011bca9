// Stand-in for the GeTui push SDK: a pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
