/*
 * Draws a titled list of choices, each with a radio or tick icon, and tracks which are checked in
 * one long bitmask. Up and down move an inner focus between rows. Fire or back toggles the focused
 * row in tick mode, or makes it the only checked row in radio mode. computeScrollOffset tells the
 * owning canvas how far to shift widgets so the focused row stays between itemTop and ymax.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectField extends Widget {
    
    private static final class Item {
        
        public String text;
        public Image image;
        
        Item(String text) {
            this.text = text;
            this.image = (Image) null;
        }
    }
    
    /**
     * Larger of the icon and font heights plus 2; used by getHeight and by scrolling.
     */
    public int rowHeight;
    public Vector items = new Vector ();
    /**
     * Bit i marks item i as checked; Java shifts use only the low six bits, so only items 0 to 63
     * get their own bit.
     */
    private long checkedMask = 0;
    /**
     * Row that fire acts on and that paint outlines.
     */
    private int focusIndex = 0;
    private boolean checkable = false;
    private String title;
    private Image onImage = null;
    private Image offImage = null;
    private int iconHeight = 0;
    
    
    /**
     * A positive result moves the widget down when the focused row is above itemTop. Otherwise a
     * zero or negative result lifts the bottom of the focused row, capped at the widget's bottom,
     * up to ymax. Example: with rowHeight 20, a title, offsetY 100, five items, focusIndex 3 and
     * ymax 180, the row bottom is 200 and the widget bottom 220, so the result is 180 - 200 = -20.
     */
    public int computeScrollOffset(int ymax, int itemTop) {
        int scroll = 0;
        
        
        int titleHeight = 0;
        if (title != null)
            titleHeight = rowHeight;
        
        int top = this.offsetY;
        
        
        // At row 0 the top is the widget top, so the title scrolls into view together with the
        // first row.
        if (focusIndex > 0)
            top = this.offsetY + focusIndex * rowHeight + titleHeight;
        
        
        if (top < itemTop) {
            scroll = itemTop - top;
        } else {
            scroll = Math.min (ymax - Math.min (this.offsetY + getHeight (), this.offsetY + focusIndex * rowHeight + rowHeight + titleHeight), 0);
        }
        
        return scroll;
    }
    
    

	public String toString ()
	{
		return "KCSelectField";
	}
    public SelectField(BaseCanvas parent, String title, int width, boolean checkable) {
        super(parent, width, 0);        

        this.title = title;

        this.checkable = checkable;


        try {
            if (false == this.checkable) {
                // radio buttons
                this.onImage = UiUtil.loadSdkImage("radio_enabled_on.png");
                this.offImage = UiUtil.loadSdkImage("radio_enabled_off.png");
            } else {
                // checkboxes (tickboxes)
                this.onImage = UiUtil.loadSdkImage("tick_enabled_on.png");
                this.offImage = UiUtil.loadSdkImage("tick_enabled_off.png");
            } // mode selection
        } catch (final Exception e) {
            System.out.println("WARNING FATAL EXCEPTION UNABLE TO LOAD RADIOBUTTONS!: " + e.toString());
        }

        // Rows are made tall enough for the taller of the two icons.
        if (onImage.getHeight() > offImage.getHeight()) {
            iconHeight = onImage.getHeight();
        } else {
            iconHeight = offImage.getHeight();
        }

        final Font font = UiUtil.getFont();
        rowHeight = Math.max(iconHeight, font.getHeight()) + 2;       
       
    }

    
    
    public boolean isFocusable() {
       return true;
    }
    
    /**
     * Returns true for every key code without changing any state.
     */
    public boolean handleKey(int keyCode) {
        return true;
    }
    
    public void addItem(String text) {
        items.addElement(new Item(text));
    }
    
    public boolean isChecked(int index) {
        final long mask = 1L << index;
        
        if ((checkedMask & mask) == mask)
            return true;

        return false;
    }
    
    
    public void paint(Graphics g) {
        
        int startX = this.offsetX;
        int startY = this.offsetY;
        
        final int radioY = Math.max( 0, (g.getFont().getHeight() - iconHeight ) / 2);
        
        
        // paint the title
        if (null != title) {
            
            UiUtil.drawOutlinedText(g, title, startX, startY, MenuForm.backgroundColor, MenuForm.shadowColor, Graphics.TOP | Graphics.LEFT);
            // Rows are stepped by the graphics font height plus 2.
            startY += g.getFont().getHeight() + 2;
        }
        else
        {
            startY += 2;
        }
        
        // paint checkboxes or radio buttons first
        for (int i = 0; i < items.size(); i++) {
            
            if (true == isChecked(i)) {
                // paint image at offset
                g.drawImage(onImage, startX, startY + ((g.getFont().getHeight() + 2) / 4), Graphics.TOP | Graphics.LEFT);
            } 
            else
            {
                // paint image at offset
                g.drawImage(offImage, startX, startY + ((g.getFont().getHeight() + 2) / 4), Graphics.TOP | Graphics.LEFT);
            }                        
            
            
            // The outline shows only while this widget holds the canvas focus.
            if (i == focusIndex && true == this.selected) {
                // paint rectangle outlined for currently selected item
                g.setColor (MenuForm.highlightColor);
                
                g.drawRect (startX, startY - 1, this.width - 1, (g.getFont().getHeight() + 2));
            }
            
            // set drawing color
            g.setColor (MenuForm.backgroundColor);
            
            final Item item = (Item) items.elementAt (i);
            
            int labelOffset = 0;
            
            if (item.image != null) {
                g.drawImage (item.image, startX + onImage.getWidth() + 5, startY, Graphics.LEFT | Graphics.TOP);
                
                labelOffset = item.image.getWidth() + 0;
            }
            
            if (item.text != null) {
                // Labels start 7 pixels past the icon, and further right when the item has its own
                // image.
                g.drawString(item.text, startX + onImage.getWidth() + 7 + labelOffset, startY, Graphics.LEFT | Graphics.TOP);
            }
            
            startY += g.getFont().getHeight() + 2;
        } // paint checkbox
    }
    
    public int getHeight() {
        int titleHeight = rowHeight;
        
        if (title == null)
            titleHeight = 0;
        
        // One row for the title when present, plus one row per item.
        return titleHeight + (rowHeight * items.size());
    }
    
    public boolean handleSoftLeft() {
        return false;
    }
    
    public boolean handleSoftRight () {
        return false;
    }

    
    /**
     * Back acts exactly like fire.
     */
    public boolean handleBack() {
        return handleFire ();
    }

    
    public boolean handleDown() {        
        // Returns false on the last row without moving the focus.
        if (focusIndex == items.size() - 1) {
            return false;
        }
        else
        {
            focusIndex++;    
        
            return true;
        }
    }
    
    public boolean handleUp() {

        if (focusIndex == 0) {
            return false;
        }
        else
        {
            focusIndex--;
        
            return true;
        }
    }
    
    public boolean handleFire() {
        
        final long mask = 1L << focusIndex;
        
        // Tick mode flips the focused bit, so mask 101 with focus 1 becomes 111. Radio mode clears
        // the mask first, so only the focused row stays checked, giving 010.
        if (true == checkable) {
            
            if ((checkedMask & mask) == mask) {
                checkedMask &= ~mask;
            
            } else {
                checkedMask |= mask;
            }
            
        } else {
            checkedMask = 0;
            checkedMask |= mask;
        }
        
        return true;
    }
    
    public boolean handleLeft() {
        return false;
    }

	public boolean handleRight ()
	{

		return false;
	}
}
