package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.StornogrundEditFragment;

/**
 * Configuration screen host whose content is always a new StornogrundEditFragment instance.
 */
public class MenuStornogrundEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuStornogrundEingabeActivity", "onMenuCreate()");
        return new StornogrundEditFragment();
    }
}
