// Stand-in for Alibaba's networking library shipped with Umeng push (anet.channel): holds the application context
// it was started with (set by the PushAgent stand-in).
package anet.channel.util;

import android.content.Context;

public class Utils {

    public static Context context;
}
