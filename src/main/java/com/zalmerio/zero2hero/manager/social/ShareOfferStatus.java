package com.zalmerio.zero2hero.manager.social;

/**
 * State of a session's share offer. Sessions store the ordinal, so the order must not change.
 */
public enum ShareOfferStatus {
    DISABLED,
    READY,
    ENABLED,
    ACCEPTED_VK,
    ACCEPTED_FB
}
