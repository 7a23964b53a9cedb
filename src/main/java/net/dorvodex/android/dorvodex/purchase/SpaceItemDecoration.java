package net.dorvodex.android.dorvodex.purchase;

/**
 * Leaves the given space in pixels below every item, and above the first one: the message
 * centre's decoration under the name this package uses.
 */
public class SpaceItemDecoration extends net.dorvodex.android.dorvodex.messagecenter.SpaceItemDecoration {

    public SpaceItemDecoration(int space) {
        super(space);
    }
}
