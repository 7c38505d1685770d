/*
 * Stand-in for the vendor framework class android.debug.AudioDebugInfo, which the host
 * (Robolectric's Android) lacks. On the phone, getDebugInformation() has the audio service write
 * its dump to /data/audio_dumplog.txt, which AudioInfoQuery then reads. There is no audio service
 * here, so the stand-in writes nothing and leaves that file as the device holds it.
 */
package android.debug;

public class AudioDebugInfo {
    public void getDebugInformation() {
    }
}
