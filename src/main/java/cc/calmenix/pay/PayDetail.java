/*
 * Reads a payment reply into a few numeric fields and turns them into an indented summary, one
 * line per field, for display. The constructor reads each key in its own try block, so a missing
 * or mistyped key leaves that field at zero without aborting the rest. buildDetailText then adds a
 * line for each positive value. The VIP and time lines also require bit 0 of flags.
 */
package cc.calmenix.pay;

import android.content.Context;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayDetail
{
    private int flags = 0;
    private int quota = 0;
    private long flowBytes = 0;
    private int vipDays = 0;
    private int vipLevel = 0;
    private int timeMinutes = 0;
    /**
     * Used to resolve string resources in buildDetailText.
     */
    private Context context;

    public PayDetail(Context context, JSONObject origin)
    {
        this.context = context;
        try
        {
            flags = origin.getInt("c");
        }
        catch (JSONException e)
        {
        }
        try
        {
            String version = origin.getString("v");
        }
        catch (JSONException e)
        {
        }
        try
        {
            quota = origin.getInt("d");
        }
        catch (JSONException e)
        {
        }
        try
        {
            long flow = origin.getLong("f");
        }
        catch (JSONException e)
        {
        }
        try
        {
            flowBytes = origin.getLong("b");
        }
        catch (JSONException e)
        {
        }
        try
        {
            int bonusBytes = origin.getInt("a");
        }
        catch (JSONException e)
        {
        }
        try
        {
            String extra = origin.getString("p");
        }
        catch (JSONException e)
        {
        }
        try
        {
            vipDays = origin.getInt("t");
        }
        catch (JSONException e)
        {
        }
        try
        {
            vipLevel = origin.getInt("e");
        }
        catch (JSONException e)
        {
        }
        try
        {
            timeMinutes = origin.getInt("m");
        }
        catch (JSONException e)
        {
        }
        try
        {
            int bandwith = origin.getInt("n");
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Returns an empty string when no field qualifies. Each line starts with a newline and eight
     * spaces, so non-empty text begins with a line break. Example: flowBytes=1048576 with
     * everything else zero yields one line from pay_detail_flow, filled with
     * AppUtils.formatFileSize of that value.
     */
    public final String buildDetailText()
    {
        String content = "";

        if(flowBytes > 0)
        {
            content += '\n';
            content += "        ";
            content += String.format(context.getString(R.string.pay_detail_flow), AppUtils.formatFileSize(flowBytes));
        }

        if(quota > 0)
        {
            content += '\n';
            content += "        ";
        }

        // Bit 0 of flags controls both the VIP and the time lines; when it is clear, both are left
        // out even if their values are positive.
        if((flags & 0x01) == 0x01)
        {
            // Needs both a nonzero level and a positive day count. Levels 1 to 3 pick their own
            // label, and any other nonzero level falls back to the free label. Example: vipLevel=2
            // and vipDays=30 format pay_detail_pc_vip with 30 and the pc_vip_vip text.
            if(vipLevel != 0 && vipDays > 0)
            {
                content += '\n';
                content += "        ";
                int levelRes;
                switch (vipLevel)
                {
                    case 0:
                        levelRes = R.string.pc_vip_free;
                        break;
                    case 1:
                        levelRes = R.string.pc_vip_web;
                        break;
                    case 2:
                        levelRes = R.string.pc_vip_vip;
                        break;
                    case 3:
                        levelRes = R.string.pc_vip_gvip;
                        break;
                    default:
                        levelRes = R.string.pc_vip_free;
                        break;
                }
                content += String.format(context.getString(R.string.pay_detail_pc_vip), vipDays, context.getString(levelRes));
            }

            // The minute count is passed as an integer into pay_detail_pc_time.
            if(timeMinutes > 0)
            {
                content += "\n";
                content += "        ";
                content += String.format(context.getString(R.string.pay_detail_pc_time), timeMinutes);
            }
        }
        return content;
    }
}
