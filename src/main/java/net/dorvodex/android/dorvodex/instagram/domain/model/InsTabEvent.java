package net.dorvodex.android.dorvodex.instagram.domain.model;

/**
 * EventBus event: the Instagram tab at this position was selected.
 */
public class InsTabEvent {

    private final int position;

    public InsTabEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
