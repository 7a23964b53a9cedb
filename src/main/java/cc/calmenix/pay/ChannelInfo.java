package cc.calmenix.pay;

/**
 * One row of channel: payment channel id (_id), description (_desc) and url (_url, may be null).
 */
public class ChannelInfo {
	private final int id;
	private final String description;
	private final String url;

	public ChannelInfo(int id, String description, String url) {
		this.id = id;
		this.description = description;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
