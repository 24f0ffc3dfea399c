package com.pelvibex.like.domain;

/**
 * An entry of the search history. The search screens hold lists of it but read nothing from it
 * (their rows come from the recommended tags and users), so it has no fields yet.
 */
public class SearchData {
}
