package com.dradario.custoppromos;

public interface OnInitializedListener {

    void onInitializeSuccessful();

    void onInitializeFailed();
}
