/*
 * Message type whose text form always reports camera 0 with status false.
 */
package obrevo.message;

public class RemoteCameraMsg {

    @Override
    public String toString() {
        return "RemoteCameraMsg{cameraId=0, status=false}";
    }
}
