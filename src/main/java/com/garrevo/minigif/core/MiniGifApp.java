package com.garrevo.minigif.core;

import application.BaseApplication;

import config.DebugConfig;

import logging.Logger2;

public class MiniGifApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugConfig.isDebug()) {
            Logger2.enable();
        }
    }
}
