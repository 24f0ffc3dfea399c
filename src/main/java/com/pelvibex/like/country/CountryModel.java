/*
 * Holds one country entry: name, number, sort key and an optional drawable.
 */
package com.pelvibex.like.country;

import android.graphics.drawable.Drawable;

public class CountryModel {

    public String countrySortKey;
    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber, String sortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = sortKey;

        if (countryNumber != null) {
            // Strips every hyphen and whitespace character, so "+86 10-2" becomes "+86102"; with a
            // null number this field stays null.
            this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }
}
