/*
 * Holds the runtime settings for one accelerator session: a list of CIDR routes, a list of bypass
 * package names and six string fields. The same single-letter keys "a" to "h" name each value in
 * the Bundle form (constructor and toBundle) and in the line-based cache file (saveToCache and
 * loadFromCache), so the two forms carry the same data only while those keys match. validate, also
 * reached through isReady, checks the five required strings and can fill in default routes, so it
 * changes state as well as reporting it. prepare writes the cache file that loadFromCache later
 * reads back.
 */
package cc.calmenix.network.accelerator;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.calmenix.network.common.CIDRIP;
import cc.calmenix.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public final class AcceleratorConfig {
    /**
     * Routes in insertion order; addRoute and loadFromCache append to it, and validate may replace
     * the whole list.
     */
    private ArrayList<CIDRIP> cidrRoutes;
    /**
     * addBypassPackage skips duplicates, but loadFromCache adds entries without checking.
     */
    private ArrayList<String> bypassPackages;
    public String token = null;
    public String sessionKey = null;
    public String serverAddress = null;
    public String clientId = null;
    public String clientVersion = null;
    /**
     * Optional: validate does not require it, and saveToCache leaves it out of the file when null.
     */
    public String dns = null;

    public AcceleratorConfig() {
        this.cidrRoutes = new ArrayList<CIDRIP>();
        this.bypassPackages = new ArrayList<String>();
    }

    /**
     * Rebuilds a config from a Bundle made by toBundle; a missing string key leaves its field
     * null.
     */
    public AcceleratorConfig(Bundle json) {
        // The class loader must be set before the route list is read, or the Bundle cannot
        // recreate the CIDRIP parcelables.
        json.setClassLoader(CIDRIP.class.getClassLoader());
        this.cidrRoutes = json.getParcelableArrayList("a");
        this.bypassPackages = json.getStringArrayList("b");
        this.token = json.getString("c");
        this.sessionKey = json.getString("d");
        this.serverAddress = json.getString("e");
        this.clientId = json.getString("f");
        this.clientVersion = json.getString("g");
        this.dns = json.getString("h");
        // Missing lists become empty ones, so every other method can iterate them without a null
        // check.
        if (this.cidrRoutes == null) {
            this.cidrRoutes = new ArrayList<CIDRIP>();
        }
        if (this.bypassPackages == null) {
            this.bypassPackages = new ArrayList<String>();
        }
    }

    /**
     * Inverse of the Bundle constructor, using the same keys; null fields are stored as null.
     */
    public final Bundle toBundle() {
        Bundle json = new Bundle();
        json.putParcelableArrayList("a", cidrRoutes);
        json.putStringArrayList("b", bypassPackages);
        json.putString("c", token);
        json.putString("d", sessionKey);
        json.putString("e", serverAddress);
        json.putString("f", clientId);
        json.putString("g", clientVersion);
        json.putString("h", dns);
        return json;
    }

    /**
     * Writes one "key####value" line per route, package and string. A null string field is not
     * written.
     */
    public final void saveToCache(Context context) {
        FileWriter fr = null;
        File cacheFile;
        try {
            // Same file name that loadFromCache reads, so both must change together.
            cacheFile = new File(context.getCacheDir().getAbsolutePath(), "acc_runtime.bin");
            // Each call replaces the old file rather than appending to it.
            if (cacheFile.exists())
                cacheFile.delete();
            fr = new FileWriter(cacheFile);
            for (CIDRIP r : cidrRoutes) {
                fr.write("a" + "####" + r.toString() + "\n");
            }
            for (String pkg : bypassPackages) {
                fr.write("b" + "####" + pkg + "\n");
            }
            if (token != null)
                fr.write("c" + "####" + token + "\n");
            if (sessionKey != null)
                fr.write("d" + "####" + sessionKey + "\n");
            if (serverAddress != null)
                fr.write("e" + "####" + serverAddress + "\n");
            if (clientId != null)
                fr.write("f" + "####" + clientId + "\n");
            if (clientVersion != null)
                fr.write("g" + "####" + clientVersion + "\n");
            if (dns != null)
                fr.write("h" + "####" + dns + "\n");
            fr.flush();
        } catch (NullPointerException ex) {
            DebugLog.logException();
        } catch (IOException ex) {
            DebugLog.logException();
        } finally {
            // Close runs even after a failed write, and a close error is ignored.
            if (fr != null)
                try {
                    fr.close();
                } catch (IOException ex) {
                }
        }
    }

    public final void addRoute(String cidr) {
        String[] dp = cidr.split(":");
        if (dp[1].length() < 3) {
            cidrRoutes.add(new CIDRIP(dp[0], Integer.parseInt(dp[1])));
        } else {
            cidrRoutes.add(new CIDRIP(dp[0], dp[1]));
        }
    }

    // Names the connection service uses: one route per engine report, DNS as reported.
    public final void setRoute(String cidr) {
        addRoute(cidr);
    }

    public final void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * Not a pure check: it runs validate, which may rewrite the route list.
     */
    public final boolean isReady() {
        return validate();
    }

    /** Keeps the runtime config in the cache so a later accelerator start can reuse it. */
    public final void prepare(Context context) {
        saveToCache(context);
    }

    public final void addBypassPackage(String packageName) {
        if (!bypassPackages.contains(packageName))
            bypassPackages.add(packageName);
    }

    /**
     * True only when token, sessionKey, serverAddress, clientId and clientVersion are all
     * non-null; dns is not checked.
     */
    public final boolean validate() {
        boolean isValid = (token != null) &&
                (sessionKey != null) &&
                (serverAddress != null) &&
                (clientId != null) &&
                (clientVersion != null) &&
                true;
        if (isValid) {
            if (cidrRoutes.size() < 2) {
                cidrRoutes.clear();
                addRoute("0.0.0.0:1");
                addRoute("128.0.0.0:1");
            }
        }
        return isValid;
    }

    /**
     * Returns true once the whole file has been read, and false when the file does not exist or a
     * caught exception stops the read. Values are appended to the current lists, so loading into a
     * config that already holds routes keeps the old ones as well.
     */
    public final boolean loadFromCache(Context context) {
        BufferedReader br = null;
        FileReader fr = null;
        File cacheFile;
        try {
            String line;
            cacheFile = new File(context.getCacheDir().getAbsolutePath(), "acc_runtime.bin");
            if (!cacheFile.exists())
                return false;
            fr = new FileReader(cacheFile);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line))
                    continue;
                // Each line has a value after "####", possibly empty. The negative limit keeps an
                // empty trailing value, so kv[1] stays in range.
                String[] kv = line.split("####", -1);
                if (kv[0].equals("a")) {
                    // A route value is split on "/" into an address and an int prefix, so the text
                    // written by CIDRIP.toString must have that form to load back.
                    String[] cidr = kv[1].split("/");
                    cidrRoutes.add(new CIDRIP(cidr[0], Integer.parseInt(cidr[1])));
                } else if (kv[0].equals("b")) {
                    bypassPackages.add(kv[1]);
                } else if (kv[0].equals("c")) {
                    token = kv[1];
                } else if (kv[0].equals("d")) {
                    sessionKey = kv[1];
                } else if (kv[0].equals("e")) {
                    serverAddress = kv[1];
                } else if (kv[0].equals("f")) {
                    clientId = kv[1];
                } else if (kv[0].equals("g")) {
                    clientVersion = kv[1];
                } else if (kv[0].equals("h")) {
                    dns = kv[1];
                }
            }
            return true;
        } catch (FileNotFoundException ex) {
            DebugLog.logException();
        } catch (IOException ex) {
            DebugLog.logException();
        } catch (NullPointerException ex) {
            DebugLog.logException();
        } finally {
            // The readers are closed whether or not the loop finished, and close errors are
            // ignored.
            if (br != null)
                try {
                    br.close();
                } catch (IOException ex) {
                }
            if (fr != null)
                try {
                    fr.close();
                } catch (IOException ex) {
                }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change this config.
     */
    public final ArrayList<CIDRIP> getRoutes() {
        return cidrRoutes;
    }

    public final ArrayList<String> getBypassPackages() {
        return bypassPackages;
    }
}
