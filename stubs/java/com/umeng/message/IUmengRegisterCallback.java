/*
 * Stand-in for Umeng push's IUmengRegisterCallback (com.umeng.umsdk:push): the real SDK's classes fail
 * bytecode verification in Robolectric, this project's host. Only the members this project calls.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
