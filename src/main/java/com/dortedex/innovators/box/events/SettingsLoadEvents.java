package com.dortedex.innovators.box.events;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 设置加载事件: posted before the settings dialog is shown, so listeners can fill its content.
 */
public record SettingsLoadEvents(JDialog dialog, JPanel content) {
}
