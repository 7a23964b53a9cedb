/*
 * Callback contract that hands the listener an object, an int position and a string.
 */
package net.dorvodex.android.dorvodex.tasks.domain.model;

public interface CallBack {
    void notify(Object target, int position, String pairs);
}
