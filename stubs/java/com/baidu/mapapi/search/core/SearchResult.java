/*
 * Stand-in for the Baidu search SDK's SearchResult (not served by any registry): the base of the
 * search results, carrying the error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
