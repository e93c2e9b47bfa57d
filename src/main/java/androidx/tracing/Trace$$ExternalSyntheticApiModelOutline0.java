/*
 * Static helpers that each wrap one Android framework constructor call or one field write on a
 * BitmapFactory.Options. Nothing is shared between calls: each method either returns a new object
 * or changes the options it is given.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.MediaCodec;
import android.media.PlaybackParams;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The flags value goes unchanged into the TriggerContentUri.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static AudioFocusRequest.Builder m(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * The new builder starts from the settings of the given request.
     */
    public static AudioFocusRequest.Builder m(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    /**
     * Argument order matters: (1, 9) encrypts one block and then skips nine.
     */
    public static MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static PlaybackParams m() {
        return new PlaybackParams();
    }

    /**
     * Purposes is a KeyProperties bitmask, such as encrypt combined with decrypt.
     */
    public static KeyGenParameterSpec.Builder m(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static void m_2() {
    }

    /**
     * Changes the caller's options object in place; a null options throws NullPointerException.
     */
    public static void m(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void m$1() {
    }

    /**
     * Writes the output colour-space field, unlike the preferred-input field set above.
     */
    public static void m$1(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
