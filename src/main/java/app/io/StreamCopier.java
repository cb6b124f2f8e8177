/*
 * Copies all bytes from a byte channel into a file channel, forces the written data to storage,
 * and closes both channels in finally, even when copying or forcing throws.
 */
package app.io;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import kotlin.jvm.internal.Intrinsics;

public abstract class StreamCopier {
    public static final void copy(ReadableByteChannel input, FileChannel output) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(output, "output");
        try {
            // At API level 23 and below, the channels are wrapped in streams and copied in
            // 4096-byte chunks; newer levels use transferFrom.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                InputStream fin = Channels.newInputStream(input);
                OutputStream fout = Channels.newOutputStream(output);
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = fin.read(buffer);
                    // -1 marks end of stream; a zero-length read also ends the loop.
                    if (len <= 0) {
                        break;
                    }
                    fout.write(buffer, 0, len);
                }
            } else {
                // Writes from file position 0, with Long.MAX_VALUE only as the upper bound on the
                // byte count.
                output.transferFrom(input, 0L, Long.MAX_VALUE);
            }
            // force(false) flushes file content but not metadata such as the modification time.
            output.force(false);
        } finally {
            input.close();
            output.close();
        }
    }
}
