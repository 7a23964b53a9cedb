/*
 * Tracks one side of a proxied TCP connection: its socket channel, its selector registration, a
 * status bit mask, traffic counters and a single write cache buffer. The owner marks the
 * connection as app side or proxy side (the two flags exclude each other), then sets the connected
 * and shutdown bits as the stream progresses. When a write can't finish, cacheOutputData copies
 * the leftover bytes into the cache and marks the connection unwritable, and setWritable(true)
 * later empties that cache. Read and write counters both refresh the idle timestamp that
 * isReadTimeout checks.
 */
package net.dorvodex.android.sdk;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class TcpConnection {
	private SocketChannel   mSocketChannel = null;
	private SelectionKey    mSelKey = null;
	/**
	 * False while mWriteCache holds bytes not yet sent; starts true, meaning the cache is empty.
	 */
	private Boolean         mIsWriteable = true;
	/**
	 * Direct buffer of TCP_BUF_SIZE (512) bytes; ByteBuffer.put throws BufferOverflowException if
	 * a source holds more than that.
	 */
	private ByteBuffer      mWriteCache;

	private static final Integer TC_STATUS_APP = 0x01;
	private static final Integer TC_STATUS_PROXY = 0x02;
	private static final Integer TC_STATUS_PASSIVE_CONNECT = 0x04;
	private static final Integer TC_STATUS_CONNECTED = 0x08;
	private static final Integer TC_STATUS_INPUT_SHUTDOWN = 0x10;
	private static final Integer TC_STATUS_OUTPUT_SHUTDOWN = 0x20;

	/**
	 * Combines TC_STATUS_* flags; for example, a connected app-side connection with its input
	 * closed holds 0x01|0x08|0x10 = 0x19.
	 */
	private Integer mStatus = 0;

	private int     mAppUid = 0;
	private Integer mAppSrcPort;
	private long    mReadBytes = 0;
	private long    mWriteBytes = 0;
	private long    mWriteWaitCount = 0;
	/**
	 * Refreshed by positive read or write deltas, so it measures time since any traffic, not only
	 * reads.
	 */
	private long    mLastReadTime;    // milliseconds

	public TcpConnection(Integer port, SocketChannel sc) {
		mAppSrcPort = port;
		mSocketChannel = sc;
		mWriteCache = ByteBuffer.allocateDirect(TcpProxyHelper.TCP_BUF_SIZE);
		mLastReadTime = System.currentTimeMillis();
	}

	public void setSelKey(SelectionKey selKey) {
		mSelKey = selKey;
	}

	/**
	 * Drops the key after cancelling so repeated calls do nothing.
	 */
	public void cancelSelect() {
		if (mSelKey != null){
			mSelKey.cancel();
			mSelKey = null;
		}
	}

	public void setAppUid(int uid) {
		mAppUid = uid;
	}

	public Integer getAppSrcPort() {
		return mAppSrcPort;
	}

	public SocketChannel getSocketChannel() {
		return mSocketChannel;
	}

	public Boolean isAppConnection() {
		return ((mStatus & TC_STATUS_APP) != 0) ? true : false;
	}

	public Boolean isProxyConnection() {
		return ((mStatus & TC_STATUS_PROXY) != 0) ? true : false;
	}

	public void setAsAppConnection() {
		// Sets the app bit and clears the proxy bit; for example, 0x0A becomes 0x09, with the
		// other bits kept.
		mStatus = ((mStatus | TC_STATUS_APP) & ~TC_STATUS_PROXY);
	}

	public void setAsProxyConnection() {
		mStatus = ((mStatus | TC_STATUS_PROXY) & ~TC_STATUS_APP);
	}

	public void setPassiveConnect() {
		mStatus = (mStatus | TC_STATUS_PASSIVE_CONNECT);
	}

	public void setConnected() {
		mStatus = (mStatus | TC_STATUS_CONNECTED);
	}

	public void setInputShutdown() {
		mStatus = mStatus | TC_STATUS_INPUT_SHUTDOWN;
	}

	public Boolean isInputShutdown() {
		return ((mStatus & TC_STATUS_INPUT_SHUTDOWN) != 0) ? true : false;
	}

	private void setOutputShutdown() {
		mStatus = mStatus | TC_STATUS_OUTPUT_SHUTDOWN;
	}

	private Boolean isOutputShutdown() {
		return ((mStatus & TC_STATUS_OUTPUT_SHUTDOWN) != 0) ? true : false;
	}

	/**
	 * The OUTPUT_SHUTDOWN bit makes this idempotent: once set, later calls return at once.
	 */
	public void shutdownOutputStream() {

		if (isOutputShutdown() == true) {
			return;
		}

		Boolean shutdownDone = false;

		try {
			mSocketChannel.socket().shutdownOutput();
			shutdownDone = true;
		} catch (SocketException e) {
			e.printStackTrace();
			// a SocketException still counts as shut down
			shutdownDone = true;
		} catch (IOException e) {
			// Other IOExceptions leave the bit clear, so a later call tries the shutdown again.
			e.printStackTrace();
		} finally {
			if (shutdownDone == true) {
				setOutputShutdown();
			}
		}

	}

	public Boolean isConnected() {
		return ((mStatus & TC_STATUS_CONNECTED) != 0) ? true : false;
	}

	public void setWritable(Boolean status) {

		mIsWriteable = status;

		// clear() resets position and limit, discarding any cached bytes that were still pending.
		if (status == true) {
			mWriteCache.clear();
		}

	}

	public Boolean isWritable() {
		return mIsWriteable;
	}

	public void addReadBytes(long delta) {
		// Zero or negative deltas are ignored and leave both the counter and the timestamp
		// unchanged.
		if (delta > 0) {
			mReadBytes += delta;
			mLastReadTime = System.currentTimeMillis();
		}
	}

	public void addWriteBytes(long delta) {
		if (delta > 0) {
			mWriteBytes += delta;
			mLastReadTime = System.currentTimeMillis();
		}
	}

	public void incWaitCount() {
		mWriteWaitCount++;
	}

	public boolean isReadTimeout(long now) {
		// With the last activity at 1000 and now at 62001, the gap is 61001 > 60000, so this
		// returns true; a gap of exactly 60000 returns false.
		return (now - mLastReadTime) > TcpProxyHelper.TC_INPUT_IDLE_TIME;
	}

	public void cacheOutputData(ByteBuffer buffer) {
		// put copies the source from its position to its limit and advances it; flip then sets the
		// limit to the copied length and the position to 0, ready for a write.
		mWriteCache.clear();
		mWriteCache.put(buffer);
		mWriteCache.flip();
		setWritable(false);
	}

	public ByteBuffer getOutputCache() {
		return mWriteCache;
	}

	@Override
	public String toString() {
		// The "Cached" field is true while bytes are waiting in the write cache.
		if (isAppConnection()) {
			return " [TcpConnection Statistic][App Side]"
					+ " UID:" + mAppUid
					+ ", Src Port:" + mAppSrcPort
					+ ", Input:" + !isInputShutdown()
					+ ", Cached:" + !isWritable()
					+ ", Read:" + mReadBytes
					+ ", Write:" + mWriteBytes
					+ ", write waiting:" + mWriteWaitCount
					+ " ";
		} else {
			return " [TcpConnection Statistic][Proxy Side]"
					+ " UID:" + mAppUid
					+ ", Src Port:" + mAppSrcPort
					+ ", Input:" + !isInputShutdown()
					+ ", Cached:" + !isWritable()
					+ ", Read:" + mReadBytes
					+ ", Write:" + mWriteBytes
					+ ", write waiting:" + mWriteWaitCount
					+ " ";
		}
	}

}
