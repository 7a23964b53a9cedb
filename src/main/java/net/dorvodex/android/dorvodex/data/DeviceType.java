/*
 * Device kinds; their declaration order sets the ordinals 0 to 4.
 */
package net.dorvodex.android.dorvodex.data;

public enum DeviceType {
    //device type ,............Android=0,iOS=1,Mac=2,PC=3,Other=4

    Android,
    iOS,
    Mac,
    PC,
    Other

}
