package com.dradario.custoppromos;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
