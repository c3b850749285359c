/*
 * Callbacks that turn web back handling on or off and trigger back.
 */
package com.renvivex.cc.function.web;

public interface IH5BackListener {
    void onWebBackSwitch(boolean isOn);
    void onBackAction();
}
