/*
 * Checks that soundPlayer plays a clip to its end, using a WAV clip built byte by byte in memory
 * so the test needs no audio file.
 */
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SoundPlayerTest {

    @Test
    public void playsAWavClipToItsEnd() throws Exception {
        soundPlayer sound = new soundPlayer(wav(1600));
        CountDownLatch end = new CountDownLatch(1);
        // The latch opens only on END_OF_MEDIA, so a clip that starts but stops early still fails
        // the wait.
        sound.p.addPlayerListener((player, event, data) -> {
            if (PlayerListener.END_OF_MEDIA.equals(event)) {
                end.countDown();
            }
        });
        sound.play();
        assertTrue("the clip played to its end", end.await(5, TimeUnit.SECONDS));
    }

    /** A WAV clip of a 500 Hz tone: 8 kHz, 8-bit mono PCM. */
    private static byte[] wav(int samples) {
        // Builds the standard RIFF layout: a RIFF header, a 16-byte fmt chunk, then a data chunk
        // holding one byte per sample.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        // The RIFF size counts everything after this field: 4 bytes of "WAVE", 24 of fmt chunk and
        // 8 of data header make 36, plus the samples.
        int32(out, 36 + samples);
        for (char c : "WAVEfmt ".toCharArray()) {
            out.write(c);
        }
        int32(out, 16);
        // Two 16-bit fields packed into one little-endian int: format 1 in the low half, 1 channel
        // in the high half.
        int32(out, 1 | 1 << 16);   // PCM, mono
        int32(out, 8000);          // samples a second
        int32(out, 8000);          // bytes a second
        int32(out, 1 | 8 << 16);   // block size 1, 8 bits
        for (char c : "data".toCharArray()) {
            out.write(c);
        }
        int32(out, samples);
        for (int i = 0; i < samples; i++) {
            // Eight samples at 96, then eight at 160, repeat every 16 samples, so 8000 / 16 gives
            // 500 Hz; 1600 samples last 0.2 s.
            out.write(i % 16 < 8 ? 96 : 160);
        }
        return out.toByteArray();
    }

    /**
     * Writes value little-endian, low byte first, as RIFF requires; write keeps only each shift's
     * low 8 bits.
     */
    private static void int32(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }
}
