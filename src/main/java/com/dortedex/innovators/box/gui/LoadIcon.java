package com.dortedex.innovators.box.gui;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 图标加载
 */
public class LoadIcon {
    /**
     * 从程序资源中加载图片，并缩放为 size×size 像素
     *
     * @param name 资源文件名
     * @param size 边长
     * @return 缩放后的图标
     */
    public static ImageIcon loadIcon(String name, int size) {
        ImageIcon icon = new ImageIcon(LoadIcon.class.getResource("/" + name));
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }
}
