/*
 * Builds the toolbox window on the Swing event thread, fills it with two categories of placeholder
 * tools, and then calls initUI and shows the window. Both categories are added before initUI, the
 * point at which bus listeners are expected to be registered already.
 */
package com.dortedex.innovators.box;

import com.dortedex.innovators.box.gui.MainWindow;
import com.dortedex.innovators.box.gui.MainWindow.ToolCategory;
import com.dortedex.innovators.box.gui.MainWindow.ToolItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 程序入口
 * <p>
 * The tools added here are placeholders for the toolbox's own tools, which this source does not
 * hold: each one's action only names its tool.
 */
public class Main {
    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so main returns at once
        // and the window appears later, which is why the tests wait for it to show.
        SwingUtilities.invokeLater(() -> {
            MainWindow window = new MainWindow();

            ToolCategory system = new ToolCategory("系统工具", "system.png", "系统维护与检查");
            system.addTool(placeholder(window, "进程管理", "查看并结束正在运行的进程", 1));
            system.addTool(placeholder(window, "启动项管理", "管理开机时自动运行的程序", 2));
            system.addTool(placeholder(window, "磁盘清理", "清理临时文件，释放磁盘空间", 3));
            system.addTool(placeholder(window, "系统信息", "查看硬件与操作系统信息", 4));
            window.addToolCategory(system);

            ToolCategory network = new ToolCategory("网络工具", "network.png", "网络检测与诊断");
            network.addTool(placeholder(window, "端口扫描", "检查主机上开放的端口", 5));
            network.addTool(placeholder(window, "网络测速", "测量网络的延迟与速度", 6));
            window.addToolCategory(network);

            window.initUI();
            window.setVisible(true);
        });
    }

    /**
     * Every card gets the same tool.png icon, and the id passed in is handed on unchanged; the
     * action is named after the tool, and its message dialog is parented to the window.
     */
    private static ToolItem placeholder(MainWindow window, String title, String description, int id) {
        return new ToolItem(title, "tool.png", description, id, new AbstractAction(title) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(window, "已运行工具：" + title, title, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
