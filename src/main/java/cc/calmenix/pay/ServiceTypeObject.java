/*
 * Parcelable description of a purchasable service type: id, flags, flow quantity, price, type
 * code, display name and two JSON strings. The mapping JSON, an array of objects with int "i" and
 * "v", is parsed into a map on construction and after unparceling, and lookupMapping answers from
 * that map. The extra JSON is parsed into a JSONArray only by the main constructor, so after a
 * parcel round trip getJsonArray returns null. Equality and hashing use only flow, price, type
 * code and mapping JSON.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeObject implements Parcelable
{
    public static final Parcelable.Creator<ServiceTypeObject>
            CREATOR = new ServiceTypeObjectCreator();
    
    private int id;
    private int typeFlags;
    private int flowQuantity;
    private int price;
    private String typeCode;
    private String mappingJson;
    private HashMap<Integer,Integer> mappings;
    /**
     * Empty defaults, so a null or empty name or extraJson is stored as "".
     */
    private String name = "";
    private String extraJson = "";
    private String extraText = "";
    private JSONArray jsonArray = null;

    public ServiceTypeObject(int id, int flow, int price, String typeCode, String mappingJson, int flag, String name, String extraJson)
    {
        this.id = id;
        this.flowQuantity = flow;
        this.price = price;
        this.typeCode = typeCode;
        this.mappingJson = mappingJson;
        this.typeFlags = flag;

        if(!TextUtils.isEmpty(name)) {
            this.name = name;
        }

        if(!TextUtils.isEmpty(extraJson)) {
            this.extraJson = extraJson;
        }

        // Invalid mapping JSON makes construction fail with IllegalArgumentException.
        parseMappingJson();
        if(!TextUtils.isEmpty(this.extraJson)) {
            // Bad extra JSON is only logged and leaves jsonArray null.
            try {
                jsonArray = new JSONArray(this.extraJson);
            } catch (JSONException e) {
                DebugLog.logException();
            }
        }
    }

    public ServiceTypeObject(Parcel parcel)
    {
        // The read order must match writeToParcel exactly: four ints, then typeCode, name,
        // mappingJson, extraJson and extraText.
        id = parcel.readInt();
        typeFlags = parcel.readInt();
        flowQuantity = parcel.readInt();
        price = parcel.readInt();
        typeCode = parcel.readString();
        name = parcel.readString();
        mappingJson = parcel.readString();
        extraJson = parcel.readString();
        extraText = parcel.readString();
        parseMappingJson();
    }
    
    private void parseMappingJson()
    {
        // Builds a fresh map on each call; when "i" repeats, the last "v" wins.
        mappings = new HashMap<Integer, Integer>();
        
        try {
            JSONArray mappingList = new JSONArray(this.mappingJson);
            
            for(int i=0; i<mappingList.length(); i++)
            {
                JSONObject mapping = mappingList.getJSONObject(i);
                
                mappings.put(mapping.getInt("i"), mapping.getInt("v"));
            }
        } catch (JSONException e) {
            DebugLog.logException();
            throw new IllegalArgumentException("Invalid json format");
        }
    }
    
    public final int lookupMapping(int lookupVal)
    {
        // Answers -2 for a key that is not present. Example: with [{"i":3,"v":50}], lookup 3 gives
        // 50 and lookup 4 gives -2.
        if(mappings.containsKey(lookupVal))
        {
            return mappings.get(lookupVal);
        }
        else
        {
            return -2;
        }
    }
    
    public final String getPriceDescription(Context ctx)
    {
        // The price is divided by 10 and formatted to two places into the flow_rmb_desc string,
        // for example 125 to 12.5.
        return String.format(ctx.getString(R.string.flow_rmb_desc),
                AppUtils.formatFloat((float) price / 10, 2));
    }
    
    public final JSONArray getJsonArray() {
        return jsonArray;
    }
    
    public final String getTypeCode()
    {
        return typeCode;
    }
    
    public final int getFlowQuantity()
    {
        return flowQuantity;
    }
    
    public final int getPrice()
    {
        return price;
    }
    
    public final int getId()
    {
        return id;
    }
    
    public final String getMappingJson()
    {
        return mappingJson;
    }
    
    public int describeContents()
    {
        // No file descriptors are written to the parcel.
        return 0;
    }

    public final String getName()
    {
        return name;
    }

    public final String getExtraJson()
    {
        return extraJson;
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        out.writeInt(id);
        out.writeInt(typeFlags);
        out.writeInt(flowQuantity);
        out.writeInt(price);
        out.writeString(typeCode);
        out.writeString(name);
        out.writeString(mappingJson);
        out.writeString(extraJson);
        // Written even though only the parcel constructor ever sets it, so the field order stays
        // aligned.
        out.writeString(extraText);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        
        if(!(obj instanceof ServiceTypeObject))
        {
            return false;
        }
        
        ServiceTypeObject that = (ServiceTypeObject) obj;
        
        // Id, name, flags and the extra JSON are ignored, so objects that differ only in those
        // fields compare equal. A null typeCode or mappingJson on this object throws
        // NullPointerException.
        if((this.flowQuantity == that.flowQuantity) && (this.price == that.price)
                && (this.typeCode.equals(that.typeCode))
                && (this.mappingJson.equals(that.mappingJson)))
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        String hashContent = "";
        // Concatenated without separators, so flow 1 with price 23 and flow 12 with price 3 hash
        // alike. That is allowed, and it stays consistent with equals because the same four fields
        // are used.
        hashContent += "" + flowQuantity + price + typeCode + mappingJson;
        
        return hashContent.hashCode();
    }

    public final int getTypeFlags()
    {
        return this.typeFlags;
    }

    public final boolean isFlagOne()
    {
        // Tests bit 0x01 of typeFlags; isFlagTwo tests bit 0x02.
        return (this.typeFlags & 0x01) == 0x01;
    }

    public final boolean isFlagTwo()
    {
        return (this.typeFlags & 0x02) == 0x02;
    }

    // Names the purchase screens use for the members above.
    public final int getRequiredNb()
    {
        return getPrice();
    }

    public final int getChannelPrice(int channel)
    {
        // An unknown channel yields -2.
        return lookupMapping(channel);
    }

    public final CharSequence getPriceText(Context ctx)
    {
        // Returns the formatted price string as a CharSequence.
        return getPriceDescription(ctx);
    }

    public final String getDescription()
    {
        return getName();
    }

    public final JSONArray getSubItems()
    {
        return getJsonArray();
    }

    public final String getType()
    {
        return getTypeCode();
    }

    /** Bit 0x01 is set from the server's "b" entry (a bundle of sub items). */
    public final boolean isCompound()
    {
        return isFlagOne();
    }

    /** Bit 0x02 is set from the server's "p" entry. */
    public final boolean isPromotion()
    {
        return isFlagTwo();
    }
}
