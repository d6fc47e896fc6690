package com.zalmerio.zero2hero.view.base.dialog;

/**
 * Holds the kinds of offer an OfferProductSupply reports. Nothing is shown from this class.
 */
public final class OfferDialog {

    /**
     * The pack whose sale an offer stands for.
     */
    public enum Type {
        STARTER_PACK,
        UPGRADE_PACK
    }

    private OfferDialog() {
    }
}
