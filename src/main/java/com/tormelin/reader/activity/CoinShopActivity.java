package com.tormelin.reader.activity;

/**
 * The recharge page of accounts the server gives the coin shop (userShopType not 0): coin
 * bundles and cards (CoinBundleActivity) instead of the plain coin list.
 */
public class CoinShopActivity extends CoinBundleActivity {
}
