/*
 * Mutable box carrying any value, such as a grid cell's AppItem, to selection listeners.
 */
package cc.calmenix.custom_control;

public final class ItemHolder {
    public Object value;
    
    public ItemHolder(Object value){
        this.value = value;
    }
}
