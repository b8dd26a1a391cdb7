package com.mobile.promkitti.impactapp.valueobjects;

import com.mobile.promkitti.impactapp.Constants;

/**
 * An ad of the ads list, with its web address and telephone once its details are loaded.
 */
public class Advertisement extends Event {
    private String url;
    private String telephone;

    public Advertisement() {
        super(Constants.PREFIX_ADVERTISEMENT);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
