package com.mobile.promkitti.impactapp.valueobjects;

import com.mobile.promkitti.impactapp.Constants;

/**
 * The traffic news: a title, a short text for the Events tab and a long description for the
 * traffic screen.
 */
public class Traffic extends Event {
    private String longDesc;

    public Traffic() {
        super(Constants.PREFIX_TRAFFIC);
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }
}
