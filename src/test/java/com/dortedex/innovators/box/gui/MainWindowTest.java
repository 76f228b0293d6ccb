/*
 * Tests MainWindow's Gaussian and motion blur methods on small images, using a window that is
 * never shown and is disposed after each test. One test checks that blurring a single-colour
 * picture leaves its size and colour unchanged, to within one level per channel, across even, odd
 * and large radii. The other checks that a motion blur spreads a single dot only along the given
 * angle.
 */
package com.dortedex.innovators.box.gui;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainWindowTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own window.
     */
    private final MainWindow window = new MainWindow();

    @AfterEach
    void close() {
        window.dispose();
    }

    @Test
    void blursTakeEvenOddAndCappedRadiiAndKeepAUniformPictureUniform() {
        BufferedImage uniform = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < uniform.getHeight(); y++) {
            for (int x = 0; x < uniform.getWidth(); x++) uniform.setRGB(x, y, 0x3366CC);
        }
        // Radii 4 and 5 cover the even and odd cases, and 150 exceeds the image's 120-pixel
        // height.
        for (int radius : new int[]{4, 5, 150}) {
            for (BufferedImage blurred : new BufferedImage[]{
                    window.applyGaussianBlur(uniform, radius), window.applyMotionBlur(uniform, radius, 30)}) {
                assertEquals(160, blurred.getWidth());
                assertEquals(120, blurred.getHeight());
                // ConvolveOp truncates its float sums, which may take one level off a channel.
                for (int y = 0; y < blurred.getHeight(); y++) {
                    for (int x = 0; x < blurred.getWidth(); x++) {
                        // Shifts 0, 8 and 16 select the blue, green and red channels in turn.
                        for (int shift = 0; shift < 24; shift += 8) {
                            int channel = blurred.getRGB(x, y) >> shift & 0xFF;
                            assertTrue(Math.abs(channel - (0x3366CC >> shift & 0xFF)) <= 1, "radius " + radius);
                        }
                    }
                }
            }
        }
    }

    @Test
    void motionBlurSmearsAlongItsAngle() {
        BufferedImage dot = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
        // A single white pixel at the centre of an otherwise black picture.
        dot.setRGB(10, 10, 0xFFFFFF);

        BufferedImage horizontal = window.applyMotionBlur(dot, 5, 0);
        // At angle 0, the pixel two to the left of the dot picks up light while the one two above
        // stays black; at 90 the two swap.
        assertNotEquals(0, horizontal.getRGB(8, 10) & 0xFFFFFF);
        assertEquals(0, horizontal.getRGB(10, 8) & 0xFFFFFF);

        BufferedImage vertical = window.applyMotionBlur(dot, 5, 90);
        assertNotEquals(0, vertical.getRGB(10, 8) & 0xFFFFFF);
        assertEquals(0, vertical.getRGB(8, 10) & 0xFFFFFF);
    }
}
