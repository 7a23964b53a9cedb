/*
 * Looks up, by local source port, a connection's destination address, destination port and app
 * uid. The native getRelationFromSrcPort call in the constructor fills the fields, and the getters
 * only read them.
 */
package net.dorvodex.android.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

class FWDestRelation {

    private int mSrcPort;
    private int mDestIp;
    private int mDestPort;
    private int mUid;

    public FWDestRelation(int srcPort) {
        mSrcPort = srcPort;
        getRelationFromSrcPort(mSrcPort);
    }

    public String getDestIp(){
        String destIp;
        // The lowest byte of mDestIp becomes the first octet, so 0x0201A8C0 gives 192.168.1.2.
        byte[] ip = new byte[]{
                (byte) mDestIp,
                (byte) (mDestIp >>> 8),
                (byte) (mDestIp >>> 16),
                (byte) (mDestIp >>> 24),
        };

        try {
            // subString -> '/' 소거
            destIp = InetAddress.getByAddress(ip).toString().substring(1);
            return destIp;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getDestPort(){
        return mDestPort;
    }

    public int getUID(){
        return mUid;
    }

    private native void getRelationFromSrcPort(int srcPort);
}
