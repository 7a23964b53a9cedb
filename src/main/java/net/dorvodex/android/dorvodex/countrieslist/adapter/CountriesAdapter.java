/*
 * Fills a sectioned country list, where each row shows the country name and its "+" dialing
 * prefix. The first row of each section also shows the section letter as a header. Section titles
 * and the start position of each section arrive as two parallel lists, and getSectionForPosition
 * binary-searches the start positions to find a row's section. As a scroll listener it passes the
 * first visible row to PinnedHeaderListView. That view then calls getPinnedHeaderState and
 * configurePinnedHeader to place its floating header.
 */
package net.dorvodex.android.dorvodex.countrieslist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.countrieslist.PinnedHeaderListView;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;

public class CountriesAdapter extends BaseAdapter implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    private List<Countries> mDatas;
    private Context context;
    /**
     * -1 means no position is marked; getPinnedHeaderState hides the header for a marked position
     * and otherwise clears the mark.
     */
    private int mLocationPosition = -1;//选中的位置

    //排序后的字符串首字母
    private List<String> mFriendsSections;
    //保存着每个首字母第一次出现的位置
    private List<Integer> mFriendsPositions;

    public CountriesAdapter(Context context, List<Countries> datas, List<String> friendsSections, List<Integer> friendsPositions) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        mDatas = datas;
        mFriendsSections = friendsSections;
        mFriendsPositions = friendsPositions;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);


        // Recycled row views are reused; only new rows are inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.countries_list_item, parent, false);
        }

        TextView mHeaderText = (TextView) convertView.findViewById(R.id.title_A);

        // The header shows only when this row starts its section. With starts [0, 5, 9], row 5
        // maps to section 1, whose start is 5, so the header shows mFriendsSections.get(1).
        if (getPositionForSection(section) == position) {
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(mFriendsSections.get(section));
        } else {
            mHeaderText.setVisibility(View.GONE);
        }

        TextView country_name = (TextView) convertView.findViewById(R.id.contry);
        TextView country_code = (TextView) convertView.findViewById(R.id.country_code);

        // Checks the default locale's country code, not its language: region "cn" gets the Chinese
        // name, any other region gets the English name.
        String lang = Locale.getDefault().getCountry().toLowerCase();
        if("cn".equalsIgnoreCase(lang)){
            country_name.setText(mDatas.get(position).getCountryChineseName());
        }else{
            country_name.setText(mDatas.get(position).getCountryEngName());
        }

        String code = "+" + mDatas.get(position).getCountryPrefixCode();
        country_code.setText(code);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        position = position - 0;
        // 0: 隐藏, 1: 可见, 2: 被下一个分组头推上去
        if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position)) {
            return 0;
        }
        mLocationPosition = -1;
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // State 2 means the header is pushed up by the next section. With starts [0, 5, 9], row 4
        // is in section 0 and the next section starts at 5, so 4 == 5 - 1 gives 2. In the last
        // section the next start is -1, so the result is 1.
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        position = position - 0;
        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
    }

    @Override
    public Object[] getSections() {
        return mFriendsSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        return section < 0 || section >= mFriendsSections.size() ? -1
                : mFriendsPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // A hit returns its index. A miss returns -(insertion point) - 1, and -index - 2 turns
        // that into insertion point - 1, the section that began before the row. With starts [0, 5,
        // 9], row 7 has insertion point 2, so index is -3 and the result is 1. Rows before the
        // first start give -1.
        int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }
}
