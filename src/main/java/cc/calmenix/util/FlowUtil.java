package cc.calmenix.util;

/**
 * Estimates of the traffic and time the firewall saved from blocked connections, and the byte
 * text shown for them. A blocked connection is weighed as AppUtils.calcWeight does.
 */
public final class FlowUtil
{
    /** Time one blocked connection is taken to save, in milliseconds. */
    private static final long SAVED_MS_PER_BLOCK = 500;

    private FlowUtil()
    {
    }

    public static long estimateSavedBytes(int blockCount)
    {
        return blockCount <= 0 ? 0 : AppUtils.calcWeight(blockCount);
    }

    public static long estimateTotalSavedBytes(int totalBlockCount)
    {
        return estimateSavedBytes(totalBlockCount);
    }

    public static long estimateTotalSavedTime(int totalBlockCount)
    {
        return totalBlockCount <= 0 ? 0 : totalBlockCount * SAVED_MS_PER_BLOCK;
    }

    public static String formatBytes(long bytes)
    {
        return AppUtils.formatFileSize(bytes);
    }
}
