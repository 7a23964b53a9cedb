/*
 * Payment channels with numeric codes; toString gives the code, so WECHAT prints as "2".
 */
package net.dorvodex.android.dorvodex.payresult;

public enum  PayType {
	WECHAT(2), PAYPRL(3),ALIPAY(1);
	
	public int code;
	private PayType(int code) {
		this.code=code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
	/**
	 * Linear search over values(); an unknown code such as 9 falls back to WECHAT.
	 */
	public PayType getTypeByCode(int code){
		PayType types[]=PayType.values();
		for(int i=0;i<types.length;i++){
			if(types[i].code==code){
				return types[i];
			}
		}
		return WECHAT;
	}
}
