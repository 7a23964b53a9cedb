package net.dorvodex.android.dorvodex.tasks;

/**
 * Leaves the given space in pixels below every task row, and above the first one: the message
 * centre's decoration under the name this package uses.
 */
public class SpacesItemDecoration extends net.dorvodex.android.dorvodex.messagecenter.SpaceItemDecoration {

    public SpacesItemDecoration(int space) {
        super(space);
    }
}
