/*
 * Holds one Instagram-style profile for display and can also carry collections of other profiles:
 * the full list, a search list and three category lists. The five display fields come only from
 * the five-argument constructor and have no setters. Type, flags, JSON text, sort strings and
 * lists are set afterwards through setters. GetInsList reads the category lists and the full list
 * off a loaded item and copies them into shared lists on Constant.
 */
package net.dorvodex.android.dorvodex.instagram.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 *
 * ins社区用户信息类
 */

public class InsItem implements Serializable{

    // 用户昵称
    private String name;
    // 用户自我描述
    private String desc;
    // 用户粉丝数
    private long fans;
    // instagram 个人信息地址
    private String url;
    // 用户头像URL
    private String imageUrl;

    //用户类型：极品美女：0，女王范儿：1，小清新：2
    private int type;
    //是否搜索模式
    private boolean isSearchData;
    //是否推荐
    private boolean important;

    //InsItem json
    private String json;

    /**
     * Set and read only through its accessors; nothing in this class fills it or derives it from
     * the name.
     */
    private String pinyin;
    private String letters;
    //所有实例化实体
    private List<InsItem> mAllList;
    //搜索中实例化实体
    private List<InsItem> mSearchList;

    /**
     * Category lists that parallel the type codes; GetInsList passes the MM list through
     * DorvodexUtil.filledData before sharing it, but copies the WH and XQ lists unchanged.
     */
    private List<InsItem> mInsMMList;
    private List<InsItem> mInsWHList;
    private List<InsItem> mInsXQList;

    /**
     * Leaves every reference null, fans at 0 and type at 0, so an item built this way reads as
     * type 0 until setType is called.
     */
    public InsItem(){

    }

    /**
     * Type stays 0, both flags stay false and all lists stay null until their setters are called.
     */
    public InsItem(String name, String desc, long fans, String url, String imageUrl){
        this.name = name;
        this.desc = desc;
        this.fans = fans;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public List<InsItem> getSearchList() {
        return mSearchList;
    }

    public void setSearchList(List<InsItem> searchList) {
        mSearchList = searchList;
    }

    public boolean getImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isSearchData() {
        return isSearchData;
    }

    public void setSearchData(boolean searchData) {
        isSearchData = searchData;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public List<InsItem> getAllList() {
        return mAllList;
    }

    public void setAllList(List<InsItem> mAllList) {
        this.mAllList = mAllList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public List<InsItem> getInsMMList() {
        return mInsMMList;
    }

    public void setInsMMList(List<InsItem> insMMList) {
        mInsMMList = insMMList;
    }

    public List<InsItem> getInsWHList() {
        return mInsWHList;
    }

    public void setInsWHList(List<InsItem> insWHList) {
        mInsWHList = insWHList;
    }

    public List<InsItem> getInsXQList() {
        return mInsXQList;
    }

    public void setInsXQList(List<InsItem> insXQList) {
        mInsXQList = insXQList;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public long getFans() {
        return fans;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // Covers only the five constructor fields; type, flags, json and the lists are left out,
        // and fans is printed in quotes like the strings.
        return "InsItem{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", fans='" + fans + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
