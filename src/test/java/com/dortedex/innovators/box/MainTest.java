package com.dortedex.innovators.box;

import com.dortedex.innovators.box.events.CategoryRenderingEvent;
import com.dortedex.innovators.box.events.GlobalEventBus;
import com.dortedex.innovators.box.events.MainWindowEvents;
import com.dortedex.innovators.box.events.SettingsLoadEvents;
import com.dortedex.innovators.box.events.TABUIEvents;
import com.google.common.eventbus.Subscribe;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the program as {@link Main} starts it, under a display (Xvfb in CI).
 */
class MainTest {
    private final List<Object> listeners = new ArrayList<>();

    @AfterEach
    void close() throws Exception {
        listeners.forEach(GlobalEventBus.EVENT_BUS::unregister);
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) window.dispose();
        });
    }

    /** Registers a listener on the global bus until the test ends. */
    void listen(Object listener) {
        GlobalEventBus.EVENT_BUS.register(listener);
        listeners.add(listener);
    }

    /** Starts the program as its main does and returns the event its window posted. */
    MainWindowEvents.initialize start() throws Exception {
        AtomicReference<MainWindowEvents.initialize> posted = new AtomicReference<>();
        listen(new Object() {
            @Subscribe
            public void on(MainWindowEvents.initialize event) {
                posted.set(event);
            }
        });
        Main.main(new String[0]);
        waitFor(() -> posted.get() != null && posted.get().window().isShowing());
        return posted.get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static Component region(JPanel panel, String constraint) {
        return ((BorderLayout) panel.getLayout()).getLayoutComponent(constraint);
    }

    static JPanel toolsPanel(JTabbedPane tabs, int index) {
        return (JPanel) ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }

    @Test
    void startBuildsOneTabPerCategoryAndOneCardPerTool() throws Exception {
        MainWindowEvents.initialize event = start();

        assertEquals("轴创工具箱 v1.0", event.window().getTitle());
        assertEquals(1200, event.window().getWidth());
        JTabbedPane tabs = (JTabbedPane) region(event.mainPanel(), BorderLayout.CENTER);
        assertEquals(2, tabs.getTabCount());
        assertEquals("系统工具", tabs.getTitleAt(0));
        assertEquals("网络工具", tabs.getTitleAt(1));
        assertNotNull(tabs.getIconAt(0));
        assertEquals(4, toolsPanel(tabs, 0).getComponentCount());
        assertEquals(2, toolsPanel(tabs, 1).getComponentCount());
    }

    @Test
    void settingsDialogShowsWhatAListenerAdds() throws Exception {
        JLabel added = new JLabel("主题");
        listen(new Object() {
            @Subscribe
            public void on(SettingsLoadEvents event) {
                event.content().add(added);
            }
        });
        JPanel header = (JPanel) region(start().mainPanel(), BorderLayout.NORTH);
        JButton settings = (JButton) region(header, BorderLayout.EAST);

        SwingUtilities.invokeLater(settings::doClick);
        waitFor(added::isShowing);
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(added);
        assertEquals("系统设置", dialog.getTitle());
        assertTrue(dialog.isModal());
    }

    @Test
    void endedCategoryRenderingEventStopsTheDefaultTabFill() throws Exception {
        JTabbedPane tabs = (JTabbedPane) region(start().mainPanel(), BorderLayout.CENTER);
        int selectedColor = 0xFFB7CADD; // the default fill of a selected tab

        assertTrue(countInFirstTab(tabs, selectedColor) > 0);

        listen(new Object() {
            @Subscribe
            public void on(CategoryRenderingEvent event) {
                event.setEnd(true);
            }
        });
        assertEquals(0, countInFirstTab(tabs, selectedColor));
    }

    static int countInFirstTab(JTabbedPane tabs, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(tabs.getWidth(), tabs.getHeight(), BufferedImage.TYPE_INT_ARGB);
        AtomicReference<Rectangle> bounds = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            tabs.paint(image.createGraphics());
            bounds.set(tabs.getBoundsAt(0));
        });
        int count = 0;
        Rectangle tab = bounds.get();
        for (int y = tab.y; y < tab.y + tab.height; y++) {
            for (int x = tab.x; x < tab.x + tab.width; x++) {
                if (image.getRGB(x, y) == rgb) count++;
            }
        }
        return count;
    }

    @Test
    void tabUiEventReachesAListenerForEachCard() throws Exception {
        List<JPanel> cards = new ArrayList<>();
        listen(new Object() {
            @Subscribe
            public void on(TABUIEvents event) {
                cards.add(event.card());
            }
        });
        JTabbedPane tabs = (JTabbedPane) region(start().mainPanel(), BorderLayout.CENTER);

        List<Component> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.addAll(List.of(toolsPanel(tabs, i).getComponents()));
        }
        assertEquals(shown, cards);
    }
}
