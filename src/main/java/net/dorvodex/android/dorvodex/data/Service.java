package net.dorvodex.android.dorvodex.data;

/**
 * Service offer (service.htm: "flow" list = NORMAL, "monthly" list = MONTHLY;
 * item {"sid", "name", "desc", "value", "flow", "icon", "special": {"icon", "color", "name"}}).
 */
public class Service {

    private ServiceType type;
    // title of the group (flow / monthly)
    private String title;
    // sid
    private int id;
    private String name;
    // desc
    private String description;
    // price in coins
    private int value;
    // bytes
    private long flow;
    // icon font glyph
    private String iconString;
    // special.icon
    private String flagIconString;
    // special.color
    private int flagColor;
    // special.name
    private String flagName;

    public enum ServiceType {
        NORMAL, MONTHLY
    }

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    public String getFlagIconString() {
        return flagIconString;
    }

    public void setFlagIconString(String flagIconString) {
        this.flagIconString = flagIconString;
    }

    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }
}
