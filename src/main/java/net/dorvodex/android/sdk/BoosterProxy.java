/*
 * Prepares and starts the native layer through Native for an Android Context. initBooster removes
 * three files from the app cache directory and writes three decoded asset files there. It then
 * calls Native.doInit with the cache path, the app version, Config.RED_IP_LIST and a port list.
 * connect passes two id strings to Native.doConnect as byte arrays.
 */
package net.dorvodex.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BoosterProxy {

    private Context mContext;

    public BoosterProxy(Context context) {
        mContext = context;
    }

    public boolean initBooster() {
        // Default setup: version 0, a fixed five-port list and port map 0.
        return initBooster(0, new int[]{80, 3724, 53, 8000, 4000}, 0);
    }

    public boolean initBooster(int appVer, int[] portList, int portMap) {
        String certPath;
        boolean ret;
        // Negative versions are clamped to 0.
        if (appVer <= 0) {
            appVer = 0;
        }
        certPath = mContext.getCacheDir().getAbsolutePath();
        // The deleted .crt/.key names differ from the .bin names that are written. Each decoded
        // file keeps its asset name, and ret comes only from Native.doInit.
        deleteFileFromCache(Config.OPEN_VPN_CA_FILE);
        deleteFileFromCache(Config.OPEN_VPN_CRT_FILE);
        deleteFileFromCache(Config.OPEN_VPN_KEY_FILE);
        decodeFileFromAssets(Config.OPEN_VPN_CA_BIN);
        decodeFileFromAssets(Config.OPEN_VPN_CRT_BIN);
        decodeFileFromAssets(Config.OPEN_VPN_KEY_BIN);
        ret = Native.doInit(certPath, appVer, Config.RED_IP_LIST, portList, portMap);

        return ret;
    }

    /**
     * The lengths are those of the byte arrays passed.
     */
    public void connect(String gearId, String regId) {
        // getBytes uses the platform default charset.
        byte[] gearBytes = gearId.getBytes();
        byte[] regBytes = regId.getBytes();
        Native.doConnect(gearBytes, gearBytes.length, regBytes, regBytes.length);
    }

    private void deleteFileFromCache(String filename) {
        File outFile = new File(mContext.getCacheDir().getAbsolutePath(), filename);

        try {
            // Only a regular file is removed, and a SecurityException is ignored. The debug line
            // is dropped at Log's default level.
            if (outFile.exists() && outFile.isFile()) {
                boolean isDeleted = outFile.delete();
                Log.debug("deleteFileFromCache: " + filename + " " + isDeleted);
            }
        } catch (SecurityException e) {
        }
    }


    private boolean decodeFileFromAssets(String filename) {
        File outFile = new File(mContext.getCacheDir().getAbsolutePath(), filename);

        FileOutputStream fout;
        String content;
        // An existing readable file is kept as it is and counts as success, so it is not
        // rewritten.
        if (outFile.exists() && outFile.canRead())
            return true;

        try {
            RsaDecoder decoder = new RsaDecoder(mContext);
            content = decoder.decodeAssetFile(filename);

            // Null or empty decoded text returns false without creating the file. An IOException
            // also returns false.
            if (!TextUtils.isEmpty(content)) {
                fout = new FileOutputStream(outFile);
                fout.write(content.getBytes(), 0, content.getBytes().length);
                fout.close();
                outFile.setReadable(true);
            } else {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
