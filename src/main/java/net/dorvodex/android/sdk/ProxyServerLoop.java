/*
 * Runs a single-threaded NIO selector loop for a TCP proxy on its own thread. The loop passes each
 * ready key to an accept, connect, read or write handler, and all four share one TcpConnManager of
 * connection pairs keyed by app source port. start launches the loop. stop clears the running
 * flag, wakes the selector, then blocks until the loop has destroyed every pair and closed the
 * selector. Each pass first drops finished or timed-out pairs, then selects with a timeout.
 */
package net.dorvodex.android.sdk;

import android.content.Context;
import android.net.VpnService;
import android.os.ConditionVariable;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/** 
 * Main process of proxy server
 *
 */
public class ProxyServerLoop implements Runnable {

	/**
	 * Select timeout in milliseconds, which bounds how long a pass waits before stale pairs are
	 * trimmed again.
	 */
	private final static Integer SELECT_TIMEOUT = 10000;

	/**
	 * Volatile because stop writes it on another thread while the loop thread reads it on every
	 * pass and for every key.
	 */
	private volatile Boolean mLoopRunning = true;
	private Context mAppContext = null;

	private Selector mSelector;

	private SelectionKeyHandler mAcceptHandler;
	private SelectionKeyHandler mReadHandler;
	private SelectionKeyHandler mWriteHandler;
	private SelectionKeyHandler mConnectHandler;

	private TcpConnManager mTcpConnManager;
	/**
	 * Opened by the loop thread after cleanup. stop blocks on it, so calling stop on the loop
	 * thread itself, or before start, waits forever.
	 */
	private ConditionVariable mLoopFinished;

	public ProxyServerLoop(Selector sel, VpnService vpnService) {
		mSelector = sel;
		mAppContext = vpnService.getApplicationContext();

        mTcpConnManager = new TcpConnManager();

        mAcceptHandler = new ProxyAcceptHandler(vpnService, mTcpConnManager);
        mConnectHandler = new ProxyConnectHandler(mTcpConnManager);
        mReadHandler = new ProxyReadHandler(mTcpConnManager);
        mWriteHandler = new ProxyWriteHandler(mTcpConnManager);
        
        mLoopFinished = new ConditionVariable();
	}

    public void start() {
    	Log.debug("Starting proxy...");
        Thread thread = new Thread(this);
        thread.setName("tloop");
        thread.start();
    }
    
	public void stop() {
    	Log.debug("Stopping proxy...");

    	mLoopRunning = false;
		Log.debug("Watch point 1 mLoopRunning:" + mLoopRunning);

		try {
        	// wakeup makes a blocked select return at once, so the loop sees the cleared flag
        	// instead of waiting out the 10 second timeout.
        	mSelector.wakeup();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//wait for the select thread to end
		Log.debug("wakeup finished:");
        mLoopFinished.block();
    }

    public void run() {
    	tcpProxyMainLoop();
    }
    
    private void tcpProxyMainLoop() {
        int selKeyCount;
        
        while (mLoopRunning) {
			// Trimming here, on the selector thread, keeps changes to the connection map on the
			// same thread as the handlers' map calls.
			mTcpConnManager.tcpTrimConnectionTimeout();

			selKeyCount = 0;

			try {
                selKeyCount = mSelector.select(SELECT_TIMEOUT);
			} catch (ClosedSelectorException e) {
				Log.debug("Selector closed, quit loop.");
				break;
			} catch (IOException e) {
				Log.debug(e.getMessage());
				break;
			} catch (CancelledKeyException e) {
				Log.debug("CancelledKeyException .... : mLoopRunning:" + mLoopRunning);
			}

			// Zero comes from a timeout, a wakeup or a caught CancelledKeyException; the 100 ms
			// sleep stops a busy spin when select keeps returning at once.
			if (selKeyCount <= 0) {
				Log.debug("Select.select returns:" + selKeyCount + ", mLoopRunning:" +mLoopRunning);
				try{
					Thread.sleep(100, 0);
				} catch (InterruptedException e) {
				}
			} else  {
				tcpIOHandler();
			}
        }

        // Order matters: close every pair first, then the selector, and only after that release
        // the thread waiting in stop.
        mTcpConnManager.destroy();

		Log.debug("Watch point 2 mLoopRunning:" + mLoopRunning);
        TcpProxyHelper.closeSelector(mSelector);

        Log.debug("Selection thread quit now");
        mLoopFinished.open();
    }
    
    private void tcpIOHandler() {
    	SelectionKey selKey;
    	Set<SelectionKey> keys = mSelector.selectedKeys();

    	if (keys == null || keys.size() == 0) {
    		// maybe error, just skip
			Log.debug("Selector return empty keys, maybe error");
			return;
    	}

		Iterator<SelectionKey> keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
        	selKey = keyIterator.next();
            // The key must be removed from the selected set, because NIO never clears it and would
            // report the key again on the next select.
            keyIterator.remove();

			// Checked for every key, so a stop request abandons the rest of the batch instead of
			// handling more events.
			if (!mLoopRunning) {
				return;
			}
            
            // isValid is re-tested before each handler because an earlier handler in the same pass
            // may have cancelled the key. One key can reach several handlers, for example connect
            // and then read.
            if (selKey.isValid() && selKey.isAcceptable()) {
				mAcceptHandler.handleSelectionKey(selKey);
            }
            
            if (selKey.isValid()  && selKey.isConnectable()) {
            	mConnectHandler.handleSelectionKey(selKey);
            }
            
            if (selKey.isValid() && selKey.isReadable()) {
				mReadHandler.handleSelectionKey(selKey);
            }
            
            if (selKey.isValid() && selKey.isWritable()) {
				mWriteHandler.handleSelectionKey(selKey);
            }
        }
    }
}
