/*
 * Data holder for one promotion entry, tagged with a language type, that builds its promotion
 * link.
 */
package cc.calmenix.share;

import android.content.Context;
import android.text.TextUtils;

import cc.calmenix.util.AccountGenerator;

public final class ShareItem {

	public int id;
	public int type;
	public String name;
	public String description;
	
	public ShareItem(int id, int type, String name, String description) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * 获取推广链接
	 */
	public final String getUrl(Context context){
		String url = "http://m.promo.example/";
		
		// A non-empty description is appended as the path.
		if(!TextUtils.isEmpty(description))
			url += description;
		
		AccountGenerator generator = AccountGenerator.getInstance(context);
		// The query is the formatted user name when registered, else 0; for example, description
		// abc while unregistered ends in abc?0.
		if(generator.isRegistered()){
			url = url +"?" + generator.getFormattedUserName();
		}else{
			url  = url + "?0";
		}
		return url;
	}
}
