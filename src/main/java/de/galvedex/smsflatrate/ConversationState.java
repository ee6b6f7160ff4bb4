package de.galvedex.smsflatrate;

import java.util.Date;

/**
 * Keeps a date and a flag alongside the owning ConversationListFragment.
 */
class ConversationState {
    Date date;
    boolean flag;
    final ConversationListFragment owner;

    ConversationState(ConversationListFragment fragment) {
        super();
        owner = fragment;
    }
}
