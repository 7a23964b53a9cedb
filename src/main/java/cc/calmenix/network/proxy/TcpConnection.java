/*
 * Per-connection state for one side of a proxied TCP flow: the socket channel, its selection key,
 * a 512-byte direct buffer, byte counters, the last read time and a flag bit set. fillReadBuffer
 * copies data in and marks it uncached; setCached(TRUE) clears the buffer again, so callers
 * alternate between the two. isIdle measures from the last successful read only, so writes alone
 * do not keep a connection alive. toString reports the counters for logging.
 */
package cc.calmenix.network.proxy;

import java.io.IOException;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import cc.calmenix.util.DebugLog;

public final class TcpConnection
{
    /**
     * Single-bit flags OR'd into flags; each mark method only ever sets bits, and none clears
     * them.
     */
    private static final Integer FLAG_APP_SIDE       = (1 << 0);
    private static final Integer FLAG_PROXY_SIDE     = (1 << 1);
    private static final Integer FLAG_READ_PENDING   = (1 << 2);
    private static final Integer FLAG_WRITE_PENDING  = (1 << 3);
    private static final Integer FLAG_INPUT_CLOSED   = (1 << 4);
    private static final Integer FLAG_OUTPUT_SHUT    = (1 << 5);

    private Integer srcPort;
    private SocketChannel channel;
    private SelectionKey key = null;
    private ByteBuffer readBuffer;
    /**
     * TRUE means the buffer holds no data waiting to be sent; it starts that way.
     */
    private Boolean cached = Boolean.TRUE;
    private Integer flags = 0x0;

    private int uid = 0;

    private long bytesRead = 0;
    private long bytesWritten = 0;
    /**
     * Set at construction and refreshed by every read of more than zero bytes.
     */
    private long lastActivity;
    private long pendingWrites = 0;

    public TcpConnection(Integer sp, SocketChannel sc)
    {
        this.srcPort = sp;
        this.channel = sc;
        this.readBuffer = ByteBuffer.allocateDirect(SocketUtils.BUFFER_SIZE);
        this.lastActivity = System.currentTimeMillis();
    }

    public final boolean isIdle(long curTime)
    {
        // Idle means more than 60000 ms since the last read. Example: last read at 1000 and
        // curTime 61001 gives 60001, so idle; exactly 60000 is not idle.
        return ((curTime - lastActivity) > (1000L * 60));
    }

    public final SocketChannel getChannel()
    {
        return channel;
    }

    public final Integer getSrcPort()
    {
        return srcPort;
    }

    public final void recordRead(long readBytes)
    {
        // A zero or negative count, such as the -1 a channel read returns at end of stream,
        // changes neither the counter nor the timestamp.
        if (readBytes > 0)
        {
            bytesRead += readBytes;
            lastActivity = System.currentTimeMillis();
        }
    }

    public final void recordWrite(long writtenBytes)
    {
        if (writtenBytes > 0)
        {
            bytesWritten += writtenBytes;
        }
    }

    public final void setUid(int uid)
    {
        this.uid = uid;
    }

    public final void markAppSide()
    {
        // FLAG_APP_SIDE & ~FLAG_PROXY_SIDE is 1 & ~2, which is 1, so this only sets the app bit.
        // Calling both mark methods leaves both bits set, and toString then reports App Side.
        this.flags |=  (FLAG_APP_SIDE & ~FLAG_PROXY_SIDE);
    }

    public final void markProxySide()
    {
        this.flags |=  (FLAG_PROXY_SIDE & ~FLAG_APP_SIDE);
    }

    public final void cancelKey()
    {
        if (this.key != null)
        {
            key.cancel();
            // Nulled so that a repeated call does not cancel again.
            key = null;
        }
    }

    /**
     * Half-closes the output once. A SocketException is logged but still marks the output as shut.
     * Any other IOException returns without marking it, so a later call tries again.
     */
    public final void shutdownOutput2()
    {
        if (!((this.flags & FLAG_OUTPUT_SHUT) != 0))
        {
            try
            {
                channel.socket().shutdownOutput();
            }
            catch (SocketException e)
            {
                DebugLog.logException();
            }
            catch (IOException e)
            {
                DebugLog.logException();
                return;
            }
            this.flags |= FLAG_OUTPUT_SHUT;
        }
    }

    public final void setKey(SelectionKey k)
    {
        this.key = k;
    }

    public final void markReadPending()
    {
        this.flags |= FLAG_READ_PENDING;
    }

    public final void markWritePending()
    {
        this.flags |= FLAG_WRITE_PENDING;
    }

    public final void markInputClosed()
    {
        this.flags |= FLAG_INPUT_CLOSED;
    }

    public final Boolean isInputClosed()
    {
        return ((this.flags & FLAG_INPUT_CLOSED) != 0);
    }

    public final Boolean isWritePending()
    {
        return ((this.flags & FLAG_WRITE_PENDING) != 0);
    }

    /**
     * Copies every remaining byte of buffer, advancing its position; more than 512 bytes throws
     * BufferOverflowException. After the flip, data is readable from 0 up to the copied count. The
     * casts to Buffer call the base-class clear and flip rather than ByteBuffer's covariant
     * overrides, which newer JDKs add.
     */
    public final void fillReadBuffer(ByteBuffer buffer)
    {
        ((Buffer) this.readBuffer).clear();
        this.readBuffer.put(buffer);
        ((Buffer) this.readBuffer).flip();
        setCached(Boolean.FALSE);
    }

    public final Boolean getCached()
    {
        return cached;
    }

    public final void setCached(Boolean cached)
    {
        this.cached = cached;
        // Unboxes, so a null argument throws NullPointerException; TRUE also discards the buffer's
        // contents.
        if (this.cached)
        {
            ((Buffer) this.readBuffer).clear();
        }
    }

    public final void incrementPendingWrites()
    {
        // Only ever increases; toString reports it as write waiting.
        this.pendingWrites++;
    }

    public final ByteBuffer getReadBuffer()
    {
        return readBuffer;
    }

    @Override
    public final String toString()
    {
        // Only the app bit picks the App Side label; an unmarked connection reports Proxy Side.
        // Input prints true while input is open, and Cached prints true while data is waiting,
        // because both values are negated.
        if ((this.flags & FLAG_APP_SIDE) != 0)
        {
            return new StringBuilder(" [TcpConnection Statistic][App Side] ")
                    .append("UID:")            .append(uid).append(", ")
                    .append("Src Port:")       .append(srcPort).append(", ")
                    .append("Input:")          .append(!isInputClosed()).append(", ")
                    .append("Cached:")         .append(!cached).append(", ")
                    .append("Read:")           .append(bytesRead).append(", ")
                    .append("Write:")          .append(bytesWritten).append(", ")
                    .append("write waiting:")  .append(pendingWrites).append(" ")
                    .toString();
        }
        else
        {
            return new StringBuilder(" [TcpConnection Statistic][Proxy Side] ")
                    .append("UID:")            .append(uid).append(", ")
                    .append("Src Port:")       .append(srcPort).append(", ")
                    .append("Input:")          .append(!isInputClosed()).append(", ")
                    .append("Cached:")         .append(!cached).append(", ")
                    .append("Read:")           .append(bytesRead).append(", ")
                    .append("Write:")          .append(bytesWritten).append(", ")
                    .append("write waiting:")  .append(pendingWrites).append(" ")
                    .toString();
        }
    }
}
