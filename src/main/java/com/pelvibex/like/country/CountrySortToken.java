/*
 * Holds three spelling fields, each set to an empty string so none starts null.
 */
package com.pelvibex.like.country;

public class CountrySortToken {
    public String simpleSpell;
    public String wholeSpell;
    public String chName;

    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
}
