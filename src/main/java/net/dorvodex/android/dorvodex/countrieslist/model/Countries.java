package net.dorvodex.android.dorvodex.countrieslist.model;

import java.io.Serializable;

/**
 * One entry of assets/country.json: the server's country number, the dial code (digits only),
 * the ISO name ("cn", "us" ...), the names in English and Chinese, and the index letter the
 * country list groups it under. Passed between screens as the Intent extra "country".
 */
public class Countries implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryNumber;
    private String countryPrefixCode;
    private String countryPrefixName;
    private String countryEngName;
    private String countryChineseName;
    private String countrySortLetter;

    public String getCountryNumber() {
        return countryNumber;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public String getCountryPrefixCode() {
        return countryPrefixCode;
    }

    public void setCountryPrefixCode(String countryPrefixCode) {
        this.countryPrefixCode = countryPrefixCode;
    }

    public String getCountryPrefixName() {
        return countryPrefixName;
    }

    public void setCountryPrefixName(String countryPrefixName) {
        this.countryPrefixName = countryPrefixName;
    }

    public String getCountryEngName() {
        return countryEngName;
    }

    public void setCountryEngName(String countryEngName) {
        this.countryEngName = countryEngName;
    }

    public String getCountryChineseName() {
        return countryChineseName;
    }

    public void setCountryChineseName(String countryChineseName) {
        this.countryChineseName = countryChineseName;
    }

    public String getCountrySortLetter() {
        return countrySortLetter;
    }

    public void setCountrySortLetter(String countrySortLetter) {
        this.countrySortLetter = countrySortLetter;
    }
}
