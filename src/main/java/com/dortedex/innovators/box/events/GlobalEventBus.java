package com.dortedex.innovators.box.events;

import com.google.common.eventbus.EventBus;

/**
 * 全局事件总线
 * <p>
 * Other code takes part by registering a listener with {@code @Subscribe} methods before
 * {@code MainWindow.initUI} is called.
 */
public class GlobalEventBus {
    public static final EventBus EVENT_BUS = new EventBus();
}
