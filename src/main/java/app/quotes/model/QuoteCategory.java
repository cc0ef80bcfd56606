/*
 * Ten strings describing the app are set once by the constructor and exposed only through getters.
 * These are its name, logo URL, about text, version, company, contact details, website, privacy
 * policy and license.
 */
package app.quotes.model;

import java.io.Serializable;

/**
 * The app details record of get_app_details (name, logo, about text, version, company ...).
 */
public class QuoteCategory implements Serializable {
    /**
     * There are no setters, so a changed value needs a new instance. Being Serializable, a whole
     * instance can be put into an Intent or Bundle extra.
     */
    private String appName, logoUrl, aboutHtml, version, company, contact, email, website, privacyPolicy, license;

    public QuoteCategory(String appName, String logoUrl, String aboutHtml, String version, String company,
                         String contact, String email, String website, String privacyPolicy, String license) {
        this.appName = appName;
        this.logoUrl = logoUrl;
        this.aboutHtml = aboutHtml;
        this.version = version;
        this.company = company;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.license = license;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAboutHtml() {
        return aboutHtml;
    }

    public String getVersion() {
        return version;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getLicense() {
        return license;
    }
}
