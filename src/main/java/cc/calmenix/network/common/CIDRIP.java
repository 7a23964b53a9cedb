/*
 * Holds an address string with a prefix length, printed as address/prefix and carried across
 * Parcels; the netmask constructor turns a dotted IPv4 mask into a prefix.
 */
package cc.calmenix.network.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class CIDRIP implements Parcelable {
	private String address;
	private int prefixLength;

	public CIDRIP(Parcel source) {
		address = source.readString();
		prefixLength = source.readInt();
	}

	public CIDRIP(String addr, int prefix) {
		prefixLength = prefix;
		address = addr;
	}

	public CIDRIP(String addr, String netmask) {
		address = addr;
		long val = 0;
		// Fewer than four octets or non-numeric parts throw.
		String[] octets = netmask.split("\\.");
		val += Long.parseLong(octets[0]) << 24;
		val += Integer.parseInt(octets[1]) << 16;
		val += Integer.parseInt(octets[2]) << 8;
		val += Integer.parseInt(octets[3]);
		val = val + (1L << 32);
		int offset = 0;
		while ((val & 0x1) == 0) {
			offset++;
			val = val >> 1;
		}

		if (val != (((1L << 33) - 1) >> offset))
			prefixLength = 32;
		else
			prefixLength = 32 - offset;
	}

	public String getAddress() {
		return address;
	}

	public int getPrefixLength() {
		return prefixLength;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeInt(prefixLength);
	}

	public static final Parcelable.Creator<CIDRIP> CREATOR = new CidripCreator();
}
