// Stand-in for Minecraft 1.20.1's NativeImage: decodes a PNG and keeps its size.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final int width;
    private final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("Bad PNG image");
        }
        // Only the size is kept and the pixels are dropped, unlike Minecraft's NativeImage, which
        // holds the decoded pixels.
        return new NativeImage(image.getWidth(), image.getHeight());
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }
}
