package com.mobile.promkitti.impactapp.valueobjects;

import com.mobile.promkitti.impactapp.Constants;

/**
 * A promotion of the Promotions tab.
 */
public class Promotion extends Event {

    public Promotion() {
        super(Constants.PREFIX_PROMOTION);
    }
}
