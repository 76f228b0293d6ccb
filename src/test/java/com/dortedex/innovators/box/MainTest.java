/*
 * Starts the real program through Main.main and checks what it builds and how it reacts, finding
 * components by walking BorderLayout regions and the scroll-pane views inside the tabs. The tests
 * watch behaviour through events on the global bus, through images painted off-screen, and through
 * real or synthetic mouse input. Every listener goes through listen, so that close can unregister
 * it and dispose all windows. This keeps one test's listeners and windows out of the next. The
 * helpers assume a header at NORTH and a tabbed pane at CENTER of the main panel, with each tab
 * being a scroll pane whose view holds one card per tool.
 */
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
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the program as {@link Main} starts it, under a display (Xvfb in CI).
 */
class MainTest {
    /**
     * The listeners this test registered, so they can be removed from the shared static bus
     * afterwards.
     */
    private final List<Object> listeners = new ArrayList<>();

    @AfterEach
    void close() throws Exception {
        // The bus is static, so a listener left registered would also receive every later test's
        // events.
        listeners.forEach(GlobalEventBus.EVENT_BUS::unregister);
        // Disposing runs on the event thread and finishes before the next test starts.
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
        // An atomic reference because the value is set on the event thread and read on the test
        // thread.
        AtomicReference<MainWindowEvents.initialize> posted = new AtomicReference<>();
        listen(new Object() {
            @Subscribe
            public void on(MainWindowEvents.initialize event) {
                posted.set(event);
            }
        });
        // The pointer starts off the window, so only a test's own events reach the cards.
        new Robot().mouseMove(0, 0);
        Main.main(new String[0]);
        // The event is posted before the main panel is added, so the test also waits for the
        // window to actually show.
        waitFor(() -> posted.get() != null && posted.get().window().isShowing());
        return posted.get();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), then fails; an exception thrown by
     * the condition propagates at once.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Returns null if nothing sits at that constraint, and throws ClassCastException if the panel
     * does not use BorderLayout.
     */
    static Component region(JPanel panel, String constraint) {
        return ((BorderLayout) panel.getLayout()).getLayoutComponent(constraint);
    }

    static JPanel toolsPanel(JTabbedPane tabs, int index) {
        // Each tab's content is a scroll pane whose viewport view is the panel holding the cards.
        return (JPanel) ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }

    static JPanel firstCard(MainWindowEvents.initialize started) {
        return (JPanel) toolsPanel((JTabbedPane) region(started.mainPanel(), BorderLayout.CENTER), 0).getComponent(0);
    }

    static void mouse(JPanel card, int id) throws Exception {
        // Dispatches a synthetic event at (10, 10) inside the card, bypassing the real pointer;
        // invokeAndWait makes sure the handlers have run before the method returns.
        SwingUtilities.invokeAndWait(() -> card.dispatchEvent(
                new MouseEvent(card, id, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
    }

    static BufferedImage paint(JPanel panel) throws Exception {
        // The image matches the panel's current size; a panel with zero width or height would make
        // BufferedImage throw.
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> panel.paint(image.createGraphics()));
        return image;
    }

    @Test
    void startBuildsOneTabPerCategoryAndOneCardPerTool() throws Exception {
        MainWindowEvents.initialize event = start();

        // These expected values come from what Main builds: two categories, with four and two
        // tools.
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

        // invokeLater rather than invokeAndWait, because the dialog is modal and doClick would
        // block until it closed.
        SwingUtilities.invokeLater(settings::doClick);
        // The label appears only once the listener has added it to the dialog content and the
        // dialog is showing.
        waitFor(added::isShowing);
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(added);
        assertEquals("系统设置", dialog.getTitle());
        assertTrue(dialog.isModal());
    }

    @Test
    void endedCategoryRenderingEventStopsTheDefaultTabFill() throws Exception {
        JTabbedPane tabs = (JTabbedPane) region(start().mainPanel(), BorderLayout.CENTER);
        int selectedColor = 0xFFB7CADD; // the default fill of a selected tab

        // Checking that the colour is present first ensures that the later count of zero means the
        // fill was skipped, not that the colour never appeared.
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
        // Painting and reading the bounds in one event-thread task keeps the rectangle in step
        // with the frame that was painted.
        SwingUtilities.invokeAndWait(() -> {
            tabs.paint(image.createGraphics());
            bounds.set(tabs.getBoundsAt(0));
        });
        int count = 0;
        Rectangle tab = bounds.get();
        for (int y = tab.y; y < tab.y + tab.height; y++) {
            for (int x = tab.x; x < tab.x + tab.width; x++) {
                // Counts exact ARGB matches only, so antialiased edge pixels in blended shades are
                // not counted.
                if (image.getRGB(x, y) == rgb) count++;
            }
        }
        return count;
    }

    @Test
    void tabUiEventReachesAListenerForEachCard() throws Exception {
        List<JPanel> cards = new ArrayList<>();
        // Registered before start so that every install event is caught.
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
        // List equality checks order as well as contents, so each card must be posted exactly
        // once, in tab order and then card order.
        assertEquals(shown, cards);
    }

    @Test
    void pressOnTheDescriptionRunsTheToolAndBlursTheWindowUntilItFades() throws Exception {
        MainWindowEvents.initialize started = start();
        // Inside the card's centre panel, component 0 is the title label and component 2 is the
        // description area.
        JPanel text = (JPanel) region(firstCard(started), BorderLayout.CENTER);
        String title = ((JLabel) text.getComponent(0)).getText();
        JTextArea description = (JTextArea) text.getComponent(2);
        JLayeredPane layers = started.window().getLayeredPane();

        // A real Robot press is used here because the press must land on the description area
        // itself, which getLocationOnScreen can locate only while it is showing.
        Point on = description.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(on.x + description.getWidth() / 2, on.y + description.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

        // The press is followed by exactly one component appearing in the modal layer: the
        // overlay.
        waitFor(() -> layers.getComponentsInLayer(JLayeredPane.MODAL_LAYER).length == 1);
        JPanel blur = (JPanel) layers.getComponentsInLayer(JLayeredPane.MODAL_LAYER)[0];
        Set<Integer> alphas = new TreeSet<>();
        waitFor(() -> {
            // Each poll paints the overlay and keeps its centre pixel's alpha (the top byte, taken
            // unsigned with >>> 24) until the overlay is removed.
            alphas.add(paint(blur).getRGB(blur.getWidth() / 2, blur.getHeight() / 2) >>> 24);
            return layers.getComponentsInLayer(JLayeredPane.MODAL_LAYER).length == 0;
        });
        // At least one alpha strictly between 0 and 255 shows the overlay passed through partial
        // transparency rather than simply vanishing.
        assertTrue(alphas.stream().anyMatch(alpha -> alpha > 0 && alpha < 255), "faded through " + alphas);
        // The placeholder action then opens a dialog titled with the tool's name.
        waitFor(() -> List.of(Window.getWindows()).stream().anyMatch(window ->
                window.isShowing() && window instanceof JDialog dialog && title.equals(dialog.getTitle())));
    }

    @Test
    void pressedCardShrinksAboutItsCentre() throws Exception {
        JPanel card = firstCard(start());
        mouse(card, MouseEvent.MOUSE_PRESSED);
        // The sleep lets the card's response to the press settle before it is painted.
        Thread.sleep(400);

        BufferedImage image = paint(card);
        int x = image.getWidth() / 2;
        // Scans the centre column from the top, and then from the bottom, for the first opaque
        // white pixel; if the column had none, getRGB would throw once the scan ran past the
        // image.
        int top = 0;
        while (image.getRGB(x, top) != 0xFFFFFFFF) top++;
        int bottom = 0;
        while (image.getRGB(x, image.getHeight() - 1 - bottom) != 0xFFFFFFFF) bottom++;
        assertTrue(top > 5, "the card shrank");
        // The offset is truncated to whole pixels and the fill's edge is antialiased.
        assertTrue(Math.abs(top - bottom) <= 2, top + " above, " + bottom + " below");
    }

    @Test
    void enteringACardRaisesItAndLeavingBringsItBack() throws Exception {
        JPanel card = firstCard(start());
        AtomicReference<Double> scale = new AtomicReference<>();
        listen(new Object() {
            @Subscribe
            public void on(TABUIEvents.update event) {
                // Records the horizontal scale of the card's paint transform each time the card is
                // updated.
                if (event.component() == card) scale.set(((Graphics2D) event.graphics()).getTransform().getScaleX());
            }
        });

        mouse(card, MouseEvent.MOUSE_ENTERED);
        Thread.sleep(400);
        // Painting is what triggers the update event that sets the scale.
        paint(card);
        assertEquals(1.05, scale.get(), 0.001);

        mouse(card, MouseEvent.MOUSE_EXITED);
        Thread.sleep(400);
        paint(card);
        assertEquals(1, scale.get(), 0.001);
    }
}
