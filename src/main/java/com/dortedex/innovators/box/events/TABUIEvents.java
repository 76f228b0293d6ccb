package com.dortedex.innovators.box.events;

import javax.swing.JComponent;
import javax.swing.JPanel;

import java.awt.Graphics;

/**
 * TAB界面加载事件: posted when a tool card's UI is installed.
 */
public record TABUIEvents(JPanel card, JComponent component) {

    /**
     * TAB界面更新事件: posted on each update of a tool card, with the Graphics it paints with.
     */
    public record update(Graphics graphics, JComponent component) {
    }
}
