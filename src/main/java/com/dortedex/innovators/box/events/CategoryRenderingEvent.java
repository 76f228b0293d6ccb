/*
 * Bundles the arguments of a tab-background paint call so that bus listeners can see where and how
 * a category tab is drawn. Every field is fixed at construction except the end flag, which
 * listeners may change before the painter checks it. The nested record carries the same values for
 * the tab-border paint step but has no such flag.
 */
package com.dortedex.innovators.box.events;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * 分类选项卡背景绘制事件
 * <p>
 * A listener that marks the event as ended with {@link #setEnd(boolean)} takes over painting the
 * tab background, and the default fill is skipped.
 */
public class CategoryRenderingEvent {
    private final BasicTabbedPaneUI ui;
    private final Graphics graphics;
    private final int tabPlacement;
    private final int tabIndex;
    /**
     * The tab's rectangle, in the tabbed pane's own coordinates, as the UI passes it to the paint
     * call.
     */
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final boolean isSelected;
    /**
     * Starts false, so the default fill runs unless some listener sets it; one listener can also
     * set it back to false after an earlier one set it true.
     */
    private boolean end;

    public CategoryRenderingEvent(BasicTabbedPaneUI ui, Graphics graphics, int tabPlacement, int tabIndex,
                                  int x, int y, int w, int h, boolean isSelected) {
        this.ui = ui;
        this.graphics = graphics;
        this.tabPlacement = tabPlacement;
        this.tabIndex = tabIndex;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.isSelected = isSelected;
    }

    public BasicTabbedPaneUI getUi() {
        return ui;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public int getTabPlacement() {
        return tabPlacement;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * Can be called by any listener the bus delivers to, and only the value left after all of them
     * have run counts.
     */
    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * 选项卡边框绘制事件, with the same values.
     */
    public record paintTabBorder(BasicTabbedPaneUI ui, Graphics graphics, int tabPlacement, int tabIndex,
                                 int x, int y, int w, int h, boolean isSelected) {
    }
}
