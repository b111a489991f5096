// Stand-in for the WebRTC fork's software decoder factory (org.webrtcncg.SoftwareVideoDecoderFactory),
// which is not served. The Java stand-in has no decoders to offer.
package org.webrtcncg;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
