/*
 * Holds the API base address inherited by NetworkManager.
 */
package com.brivivan.mobile.network;

public class BaseNetwrokConst {

    public static final String BASE_API_URL = "http://m.shop.example";
}
