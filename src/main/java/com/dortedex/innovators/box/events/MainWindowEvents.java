package com.dortedex.innovators.box.events;

import com.dortedex.innovators.box.gui.MainWindow;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 主窗口事件
 */
public class MainWindowEvents {
    /**
     * Posted by initUI before the main panel is added to the window.
     */
    public record initialize(MainWindow window, JPanel mainPanel) {
    }

    /**
     * Posted before the window's normal update, on the same Graphics.
     */
    public record update(MainWindow window, Graphics graphics) {
    }
}
