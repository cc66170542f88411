/*
 * Resolves the install channel through WalleChannelReader, falling back to "defchannel" when the
 * context is null or the reader returns null or an empty string.
 */
package com.privonix.flutter_walle_plugin;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {
    public static String getChannelName(Context context) {
        if (context == null) {
            return "defchannel";
        }
        String channelName = WalleChannelReader.getChannel(context,"defchannel");
        if (channelName != null && channelName.length() != 0) {
            return channelName;
        }

        return "defchannel";
    }
}
