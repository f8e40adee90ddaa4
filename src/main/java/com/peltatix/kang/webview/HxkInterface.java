/*
 * Declares the calls the H5 bridge offers. Only getToken and getActionBarHeight return a value to
 * the page; the other ten return nothing. The implementing class supplies every behavior.
 */
package com.peltatix.kang.webview;

/**
 * The JavaScript bridge that H5 pages reach as "hxk".
 */
public interface HxkInterface {
    String getToken();

    void back(String backMethod);

    void goBackOrForward(int position);

    void close();

    int getActionBarHeight();

    void selectAddress(String selectAddress, String address);

    void navigator(int nNum);

    void getNetWorkTypeInfo(String netCallback);

    void getBabyFoodProduct(String foodProduct);

    void getToFlutter(String routeName);

    void share(String shareType, String shareCallback, String shareTitle, String bitmapText);

    void getHtmlUMeng(String pointType, String callJson);
}
