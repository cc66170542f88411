// Working replacement for Walle's channel reader (not served): reads the channel that a packer wrote
// into the installed APK's signing block, in the ID-value pair 0x71777777, as a JSON object.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;

    public static String getChannel(Context context, String defaultChannel) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readValue(apk, CHANNEL_ID);
            return json == null ? defaultChannel : new JSONObject(json).optString("channel", defaultChannel);
        } catch (Exception e) {
            return defaultChannel;
        }
    }

    /** The value of the ID-value pair {@code id} of the APK Signing Block, or null when there is none. */
    private static String readValue(RandomAccessFile apk, int id) throws IOException {
        int tail = (int) Math.min(apk.length(), 0xFFFF + 22);
        ByteBuffer end = read(apk, apk.length() - tail, tail);
        int eocd = tail - 22;
        while (eocd >= 0 && end.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirectory = end.getInt(eocd + 16) & 0xFFFFFFFFL;
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
            return null;
        }
        long size = footer.getLong(0);
        ByteBuffer pairs = read(apk, centralDirectory - size, (int) (size - 24));
        while (pairs.remaining() >= 12) {
            int length = (int) pairs.getLong();
            int pairId = pairs.getInt();
            if (pairId == id) {
                return new String(pairs.array(), pairs.position(), length - 4, StandardCharsets.UTF_8);
            }
            pairs.position(pairs.position() + length - 4);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
