package com.prirero.android.adapters.recyclerviews;

import com.prirero.android.models.Invitation;
import com.prirero.android.models.PrireRoEvent;

import java.util.Comparator;

/**
 * Rows of the events and invitations lists.
 */
public class EventAdapter {

    public static EventRowInfo preCalculateRowInfoForEvent(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public static EventRowInfo preCalculateRowInfoForInvitation(Invitation invitation) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * What an event or invitation row shows, worked out once.
     */
    public static class EventRowInfo {
    }

    public static class EventRowComparator implements Comparator<EventRowInfo> {

        @Override
        public int compare(EventRowInfo lhs, EventRowInfo rhs) {
            throw new UnsupportedOperationException("gap");
        }
    }
}
