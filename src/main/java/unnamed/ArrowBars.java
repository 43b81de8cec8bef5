/*
 * Draws up and down arrow indicators inside a rectangle, optionally over framed bar backgrounds.
 * Images are fetched from UiUtil in the constructor. setBounds must come before alignBars, because
 * the bar positions are computed from y and height. alignBars decodes two flag masks into the bar
 * rows and a one-bar or two-bar state. flashUp and flashDown mark an arrow to be drawn by the next
 * paint, which clears the mark again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowBars {

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private int upY = -1;
    private int downY = -1;
    /**
     * One-shot marks: paint resets each one as it draws that arrow, so an arrow appears only in
     * the paint after a flash call.
     */
    private boolean upFlash = false;
    private boolean downFlash = false;
    // -1: no bars, 10: one bar, 11: two bars
    private int arrowState = -1;
    // Bar stuff
    private Image background = null;
    private boolean showBars = false;
    private int barColor = 0x00A6A2A2;
    // Arrow Image stuff
    private Image upImage = null;
    private Image downImage = null;
    private int imageWidth;
    private int imageHeight;

    public ArrowBars(boolean showBars) {
        UiUtil.loadArrowImages();
        upImage = UiUtil.getArrowUpImage();
        downImage = UiUtil.getArrowDownImage();
        imageWidth = upImage.getWidth();
        imageHeight = upImage.getHeight();
        this.showBars = showBars;
        if (true == this.showBars) {
            background = UiUtil.getArrowBarImage();
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Bits 4, 2 and 0x40 only mark a bar as visible. Bits 1, 8 and 0x10, checked in that priority,
     * also place it at mid-height, at the top, or at the bottom less the image height and a
     * 4-pixel margin. For example, y=100, height=40, imageHeight=10 and up=0x10 give upY =
     * 100+40-10-4 = 126. With only visibility bits set, the previous row is kept.
     */
    public final void alignBars(int up, int down) {
        boolean visUp = false;
        boolean visDown = false;
        // Check whether the up bar is shown
        if ((up & 4) == 4) {
            visUp = true;
        } else if ((up & 2) == 2) {
            visUp = true;
        } else if ((up & 0x40) == 0x40) {
            visUp = true;
        }
        // Vertical position of the up bar
        if ((up & 1) == 1) {
            upY = this.y + this.height / 2;
            visUp = true;
        } else if ((up & 8) == 8) {
            upY = this.y;
            visUp = true;
        } else if ((up & 0x10) == 0x10) {
            upY = this.y + this.height - imageHeight - 4;
            visUp = true;
        }
        // Check whether the down bar is shown
        if ((down & 4) == 4) {
            visDown = true;
        } else if ((down & 2) == 2) {
            visDown = true;
        } else if ((down & 0x40) == 0x40) {
            visDown = true;
        }
        // Vertical position of the down bar
        if ((down & 1) == 1) {
            downY = this.y + this.height / 2;
            visDown = true;
        } else if ((down & 8) == 8) {
            downY = this.y;
            visDown = true;
        } else if ((down & 0x10) == 0x10) {
            downY = this.y + this.height - imageHeight - 4;
            visDown = true;
        }
        // Set to 10 when either bar is visible, then raised to 11 below when both are. With no
        // bits at all, the previous state stays.
        if (true == visUp || true == visDown) {
            arrowState = 10;
        }
        if (true == visUp && true == visDown) {
            arrowState = 11;
        }
    }

    public final void flashUp() {
        upFlash = true;
    }

    public final void flashDown() {
        downFlash = true;
    }

    /**
     * Copies the top-left width by height region of the background image, then draws two nested
     * rectangles in barColor and restores the caller's colour. Any exception is printed rather
     * than thrown, so a failed bar does not stop the arrows from painting.
     */
    private void drawBar(Graphics g, int x, int y, int width, int height) {
        try { // Draw the bar background image at the specified x, y offset
            int orgColor = g.getColor();
            g.drawRegion(background, 0, 0, width, height, 0, x, y,
                         Graphics.TOP | Graphics.LEFT);
            // Now draw the border in the specified Color
            g.setColor(this.barColor);            
            g.drawRect(x, y, width, height); // Outer Border
            g.drawRect(x + 1, y + 1, width - 2, height - 2); // Inner Border
            g.setColor(orgColor);
        } catch (Exception e) {
            System.out.println("Error painting Arrow Bars: " + e.toString());
        }
    }

    /**
     * The clip is narrowed to the bounds and restored afterwards, so later drawing by the caller
     * is unaffected. When visible is false, nothing is drawn and pending flashes stay set.
     */
    public final void paint(Graphics g, boolean visible) {
        if (visible == true) {
            int origClipX = g.getClipX();
            int origClipY = g.getClipY();
            int origClipWidth = g.getClipWidth();
            int origClipHeight = g.getClipHeight();
            g.setClip(this.x, this.y, this.width, this.height);

            switch (arrowState) {
                // Both arrows share the upY row. The up arrow ends 1 pixel left of centre and the
                // down arrow starts 1 pixel right of it. For example, x=0, width=100 and
                // imageWidth=12 place them at 37 and 51.
                case 10: { // Display just one bar holding both arrows

                    if (true == showBars) {
                        drawBar(g, this.x, upY, width, imageHeight + 2);
                    }
                    if (upFlash == true) {
                        upFlash = false;
                        g.drawImage(upImage, x + width / 2 - imageWidth - 1, upY + 1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (downFlash == true) {
                        downFlash = false;
                        g.drawImage(downImage, x + width / 2 + 1, upY + 1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                }
                // Each arrow is centred horizontally on its own bar, one pixel below the bar top.
                case 11: { // Display both bars at the same time

                    if (true == showBars) {
                        drawBar(g, this.x, upY, width, imageHeight + 2);
                        drawBar(g, this.x, downY, width, imageHeight + 2);
                    }
                    if (upFlash == true) {
                        upFlash = false;
                        g.drawImage(upImage, x + width / 2, upY + 1,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                    if (downFlash == true) {
                        downFlash = false;
                        g.drawImage(downImage, x + width / 2, downY + 1,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
                default: { // No arrows to display

                    break;
                }
            }
            g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
        }
    }

    /**
     * The image height plus 2 matches the bar height passed to drawBar, leaving a pixel of border
     * above and below the arrow.
     */
    public final int getBarHeight() {
        return (imageHeight + 2);
    }
}
