/*
 * Supplies the rows of the purchase list, one for each entry in the activity's serviceTypes list.
 * Each getView call builds a new PurchaseItemHolder around the row view, sets the activity as its
 * listener, binds it, and stores it by position so releaseItem can later toggle that row's detail.
 * The type id list is read from the database once, at construction, and every holder shares it.
 */
package cc.calmenix.ui.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.ServiceTypeObject;

import java.util.List;

final class PurchaseServiceAdapter extends BaseAdapter
{
    private final PurchaseServiceActivity activity;
    private PurchaseItemHolder[] itemViews;
    private List<Integer> purchaseTypeIds;

    public PurchaseServiceAdapter(final PurchaseServiceActivity activity)
    {
        super();
        this.activity = activity;
        // The holder slots are sized from serviceTypes at construction, and the array is never
        // resized afterwards.
        this.itemViews = new PurchaseItemHolder[activity.serviceTypes.size()];
        this.purchaseTypeIds = DaoManager.getInstance(activity).getCDao().getTypeIds();
    }

    public final void releaseItem(final int position)
    {
        // Needs getView to have built a holder for this position already; until then the slot is
        // null.
        itemViews[position].toggleDetail();
    }

    @Override final public int getCount()
    {
        return this.activity.serviceTypes.size();
    }

    @Override final public Object getItem(final int position)
    {
        return this.activity.serviceTypes.get(position);
    }

    @Override final public long getItemId(final int position)
    {
        return position;
    }

    @Override final public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        PurchaseItemHolder holder;
        View view = convertView;
        if (convertView == null)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item, null);
        }
        holder = new PurchaseItemHolder(view, (ServiceTypeObject) this.activity.serviceTypes.get(position), purchaseTypeIds, position);
        holder.setListener(this.activity);
        holder.bind();
        // A later holder for the same position replaces the earlier one, so releaseItem acts on
        // the row that was bound most recently.
        this.itemViews[position] = holder;

        return view;
    }
}
