/*
 * Lays out and paints one menu entry: an optional icon, main text, an optional second line and an
 * animated sprite. The owner places it with setPosition, sizes and scrolls with getItemHeight and
 * computeScroll, and calls paint each frame. paint derives displayText from text, scrolling it one
 * character per focused call once UiUtil.findTruncationIndex gives a positive count. It then hands
 * off to paintTwoLine for selected items or paintPlain for the rest. Scroll position, sprite frame
 * and the cached truncation count carry over between paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuItem
{
	//itemstate
	public boolean twoLine = false;
	/**
	 * Top-left corner of the item; computeScroll and every painter offset from posX and posY.
	 */
	public int posX;
	public int posY;
	/**
	 * paintTwoLine calls paintSprite whenever it draws text, so a selected item needs a sprite
	 * before it is painted.
	 */
	public Sprite sprite;
	public int category;
	public int command;
	/**
	 * When null, text starts 2 px in and the height is text only; paintTwoLine reads the icon's
	 * size unconditionally, so a selected item needs one.
	 */
	public Image icon;
	public String text;
	/**
	 * Drawn one pixel below the main line, and only on a focused item with twoLine set.
	 */
	public String subText;
	/**
	 * Read only by paintPlain: a disabled item gets no highlight and is drawn in
	 * MenuForm.borderColor even when focused.
	 */
	public boolean enabled;
	public boolean selected = false;
	private boolean visible = true;
	private int alignment = Graphics.LEFT;
	/**
	 * First character of the scrolling window; it moves on by one per focused paint, and goes back
	 * to 0 at the last index or whenever the item is painted without focus.
	 */
	private int scrollPos;
    private int frameIndex = 0;
    /**
     * Cached truncation count, with -2 meaning not yet computed; paint fills it only while it is
     * -2, so later changes to text or width keep the old count.
     */
    private int visibleChars;
    private String displayText;

	public MenuItem( final String text, final Image icon, boolean enabled, int command, int category, int itemPosX, int itemPosY )
	{
		this.text = text;
		this.icon = icon;
		this.enabled = enabled;
		this.command = command;
		this.category = category;
		scrollPos = 0;
		visibleChars = -2;
		setPosition( itemPosX, itemPosY );
	}


    /**
     * Takes the taller of the icon and the text block, where two lines take twice the font height
     * plus a 1 px gap. Example: a 14 px font, twoLine and a 20 px icon give max(20, 29) = 29.
     */
    public final int getItemHeight()
    {
        int height;
        
        //check for icon
        if ( null == icon )
        {
            if ( twoLine )
            {
                //two text lines plus one pixel between them
                height = UiUtil.getFont().getHeight() * 2 + 1;
            }
            else
            {
                height = UiUtil.getFont().getHeight(); // max image height or font height
            }
        }
        else
        {
            if ( twoLine )
            {
                height = Math.max( icon.getHeight(), UiUtil.getFont().getHeight() * 2 + 1);
            }
            else
            {
                height = Math.max( icon.getHeight(), UiUtil.getFont().getHeight() ); // max image height or font height
            }

        }
        
        return height;
    }
    
    public final String toString()
    {
        return null;
    }

    /**
     * Above currentScrollY it returns the positive distance currentScrollY - posY; otherwise it
     * returns 0 if the item's bottom fits in formHeight, else the negative overflow. Example:
     * formHeight 100, posY 90 and height 20 give min(100 - 110, 0) = -10.
     */
    public final int computeScroll(final int formHeight, final int currentScrollY)
    {
        int newScrollY = 0;

        if ( posY < currentScrollY )
        { 
            newScrollY = currentScrollY - posY;
        } 
        else
        {
            newScrollY = Math.min( formHeight - (posY + getItemHeight() ), 0);
        }

        return newScrollY;
    }

    public final void setPosition( int itemPosX, int itemPosY )
    {
        posX = itemPosX;
        posY = itemPosY;
    }


    /**
     * Scrolling and focused sprite animation advance only inside these calls, so the owner must
     * repaint each frame for them to move.
     */
    public final void paint( Graphics gr, boolean hasFocus, int itemWidth )
    {
        if ( !hasFocus )
        {
            scrollPos = 0;
        }

        if ( visible )
        {

            int drawableW =  itemWidth;
            
            if ( null != icon )
            {
            	if ( true == selected )
                {
                    // A selected item's text also starts past the whole icon. Example: a 40 px
                    // icon takes 40 + 5 = 45 px off the text width.
                    drawableW = drawableW - icon.getWidth() - 5;
                }	
                else
                {
                    drawableW = drawableW - icon.getWidth() - 5;
                }
            }

            // the truncation index is computed only once
            if ( -2 == visibleChars )
            {
                // Uses the width of this first paint, since the result is cached.
                visibleChars = UiUtil.findTruncationIndex( gr, drawableW, text );
            }
    
            // A zero or negative count shows the whole text unchanged.
            if ( 0 < visibleChars )
            {    
                String padding = "";
                int rightIndex;
                int leftIndex;
                int len = text.length() - 1;
            
                // Exclusive end of the window; len is the last index of text, not its length.
                rightIndex = visibleChars - 1;
            
                if ( hasFocus )
                {
                    rightIndex += scrollPos;
                }
                
                // scrolled past the end: wrap around to the start of the text
                if ( scrollPos + visibleChars - 1 > len )
	            {
		            // Example: text ABCDEFGH (len 7), visibleChars 5, scrollPos 5: 9 > 7, so
		            // rightIndex is 8, padding is " AB" and displayText becomes "FGH AB".
		            rightIndex = len + 1;	
	            	padding = " " + text.substring( 0, scrollPos + visibleChars - 1 - len );
            	}

            	displayText =  text.substring( scrollPos, rightIndex )  + padding;

	            if ( hasFocus )
                {
                    // Trims the wrapped window to drawableW from the front: a positive count keeps
                    // only that many trailing characters.
                    int visible = UiUtil.findTruncationIndex( gr, drawableW, displayText );
                
                    if ( 0 < visible )
                    {
                        leftIndex = displayText.length() - visible;
                        
                        displayText = displayText.substring( leftIndex );
                    }
                }
                else
                {
                    // Unfocused, scrollPos is 0, so this shows the first visibleChars - 1
                    // characters plus two dots.
                    displayText = displayText + "..";
                }
                
    
                if ( scrollPos == len )
                {
                    scrollPos = 0;
                }
                else if ( hasFocus )
                {
                    scrollPos += 1;
                }
            }
            else
            {
                displayText = text;
            }

            if ( selected )
            {
            	paintTwoLine( gr, hasFocus, itemWidth );
            }
            else
            {
            	paintPlain( gr, hasFocus, itemWidth );
            }
        }
    }
    
    /**
     * Focused: restores frameIndex, draws at the given point, then advances one frame and saves
     * it. Unfocused: ignores the given point and draws at posX, posY on the current frame without
     * advancing.
     */
    private void paintSprite( Graphics gr, int itemPosX, int itemPosY, boolean hasFocus )
    {
    	if ( hasFocus )
        {
            //change here the frame
            sprite.setFrame( frameIndex );
            sprite.setPosition( itemPosX, itemPosY );
            sprite.paint( gr );
            sprite.nextFrame();
            frameIndex = sprite.getFrame();
        }
        else
        {
            sprite.setPosition( posX, posY );
            sprite.paint(gr);
        }
    }
    
    /**
     * The shadow rectangle is painted 2 px up and left over the box, leaving a 2 px
     * backgroundColor strip on the right and bottom; callers add 2 to x and y so the shadow lands
     * on the text row.
     */
    private static void fillBox( Graphics gr, int offsetX, int offsetY, int boxWidth, int boxHeight, int backgroundColor, int shadowColor )
    {
        //fill box
        gr.setColor( backgroundColor );
        gr.fillRect( offsetX, offsetY, boxWidth, boxHeight );
        
        //shadow
        gr.setColor( shadowColor );
        gr.fillRect( offsetX - 2, offsetY - 2, boxWidth, boxHeight );
    }


    /**
     * Painter for selected items. In twoLine mode nothing at all is drawn when subText is null.
     */
    private void paintTwoLine( Graphics gr, boolean hasFocus, int itemWidth )
	{
		int iconY = 0;
		int textY = 0;
		int rectHeight = 0;
		int drawableOffsetX = 0;
		int textStartPoint = 0;
		final int fontHeight = gr.getFont().getHeight();

        if ( !twoLine )
        {

            rectHeight = Math.max( icon.getHeight(), gr.getFont().getHeight() );

            iconY = Math.max( (rectHeight - ( icon.getHeight() )) / 2, 0 );

            // Centres one text line: a 24 px icon and a 14 px font give rectHeight 24 and textY 5.
            textY = Math.max( (rectHeight - ( fontHeight )) / 2, 0 );


            //start point of text calculates by icon's width plus a padding spacing
            textStartPoint = icon.getWidth() + 5;

            // Centres icon plus text in itemWidth: itemWidth 176, a 20 px icon and 60 px of text
            // give an 85 px block, offset 88 - 42 = 46, and text at 51.
            if ( ( alignment & Graphics.HCENTER) == Graphics.HCENTER )
            {
                drawableOffsetX = (icon.getWidth() + 5) + gr.getFont().stringWidth( displayText );
                //item is aligned to the middle, so we recalculate drawableOffsetX
                drawableOffsetX = ( itemWidth / 2 ) - ( drawableOffsetX / 2);
                textStartPoint = drawableOffsetX + 5;
            }

            if ( true == hasFocus )
            {
                //paint drawable text
                fillBox( gr, posX + 2, posY + textY + 2, itemWidth, Math.min( rectHeight, gr.getFont().getHeight() ), MenuForm.disabledColor, MenuForm.highlightColor );
                UiUtil.drawOutlinedText( gr, displayText, posX + textStartPoint, posY + textY, MenuForm.shadowColor, MenuForm.backgroundColor, Graphics.TOP | Graphics.LEFT );

                paintSprite( gr, posX + drawableOffsetX, posY, true );
            }
            else if ( false == hasFocus && true == selected )
            {
                //paint text
                gr.setColor( MenuForm.backgroundColor );
                gr.drawString( displayText, posX + textStartPoint, posY + textY, Graphics.TOP | Graphics.LEFT );

                paintSprite( gr, posX + drawableOffsetX, posY, false );
            }
        }
        else
        {

            int fullHeight = icon.getHeight();
            fullHeight = Math.max( fullHeight, fontHeight * 2 + 1 );
            rectHeight = fullHeight;

            iconY = Math.max( (rectHeight - ( icon.getHeight() )) / 2, 0 );

            
            // Centres the two-line block: a 40 px icon and a 14 px font give rectHeight 40 and
            // textY (40 - 28 + 1) / 2 = 6.
            textY = rectHeight - ( fontHeight * 2 ) + 1;
            textY = Math.max( textY / 2, 0); //fix vertical position of Item + text combinational height


            //start point of text calculates by icon's width plus a padding spacing
            textStartPoint = icon.getWidth() + 5;

            if ( ( alignment & Graphics.HCENTER) == Graphics.HCENTER )
            {
                drawableOffsetX = (icon.getWidth() + 5) + gr.getFont().stringWidth( displayText );
                drawableOffsetX = ( itemWidth / 2 ) - ( drawableOffsetX / 2);
                textStartPoint = drawableOffsetX + 5;
            }

			// The highlight box is one font line tall, so it covers only the first line.
			if ( true == hasFocus && null != subText )
            {
                //paint drawable text 
            	fillBox( gr, posX + 2, posY + textY + 2, itemWidth, Math.min( rectHeight, gr.getFont().getHeight() ), MenuForm.disabledColor, MenuForm.highlightColor );
                UiUtil.drawOutlinedText( gr, displayText, posX + textStartPoint, posY + textY, MenuForm.shadowColor, MenuForm.backgroundColor, Graphics.TOP | Graphics.LEFT );
                UiUtil.drawOutlinedText( gr, subText, posX + textStartPoint, posY + textY + gr.getFont().getHeight() + 1, MenuForm.shadowColor, MenuForm.backgroundColor, Graphics.TOP | Graphics.LEFT );

                paintSprite( gr, posX + drawableOffsetX, posY, true );
            }
            else if ( false == hasFocus && null != subText )
            {
                //paint text
                gr.setColor( MenuForm.backgroundColor );
                gr.drawString( displayText, posX + textStartPoint, posY +textY, Graphics.TOP | Graphics.LEFT );
    
                paintSprite( gr, posX + drawableOffsetX, posY, false );
            }
        }
	}

	
	/**
	 * Painter for unselected items; it copes with a missing icon and the enabled flag, and draws
	 * the icon last so the highlight box does not cover it.
	 */
	private void paintPlain( Graphics gr, boolean hasFocus, int itemWidth )
	{
		int iconY = 0;
		int textY = 0;
		int rectHeight = 0;
		int drawableOffsetX = 0;
		int textStartPoint = 0;
		final int fontHeight = gr.getFont().getHeight();

            if ( null != icon )
            {
                if ( twoLine )
                {
                    int fullHeight = icon.getHeight();
                    fullHeight = Math.max( fullHeight, fontHeight * 2 + 1 );
                    rectHeight = fullHeight;
                }
                else
                {
                    rectHeight = Math.max( icon.getHeight(), gr.getFont().getHeight() );
                }

                // In twoLine mode the icon is still centred against one font line, while both text
                // lines start at the row top (textY 0).
                iconY = Math.max( (Math.max( icon.getHeight(), fontHeight ) - ( icon.getHeight() )) / 2, 0 );

                if ( twoLine )
                {
                	textY = 0;
                }
                else
                {
                	textY = Math.max( (rectHeight - ( fontHeight )) / 2, 0 );
                }

                //start point of text calculates by icon's width plus a padding spacing
                textStartPoint = icon.getWidth() + 5;

                if ( ( alignment & Graphics.HCENTER) == Graphics.HCENTER )
                {
                    drawableOffsetX = (icon.getWidth() + 5) + gr.getFont().stringWidth( displayText );
                    //item is aligned to the middle, so we recalculate drawableOffsetX
                    drawableOffsetX = ( itemWidth / 2 ) - ( drawableOffsetX / 2);
                    textStartPoint = drawableOffsetX + 5;
                }
            }
            else
            {
                textStartPoint = 2;

                if ( ( alignment & Graphics.HCENTER) == Graphics.HCENTER )
                {
                    drawableOffsetX = gr.getFont().stringWidth( displayText );
                    //item is aligned to the middle, so we recalculate drawableOffsetX
                    drawableOffsetX = ( itemWidth / 2 ) - ( drawableOffsetX / 2);
                    textStartPoint = drawableOffsetX;
                }
            }

            if ( true == enabled )
            {

			if ( true == hasFocus )
            {
                //paint drawable text 
               	fillBox( gr, posX + 2, posY + textY + 2, itemWidth, fontHeight, MenuForm.disabledColor, MenuForm.highlightColor );
            	// A cursorColor of -1 falls back to MenuForm.backgroundColor for this colour
            	// argument.
            	UiUtil.drawOutlinedText( gr, displayText, posX + textStartPoint, posY + textY, MenuForm.shadowColor, 
            	MenuForm.cursorColor == -1 ? MenuForm.backgroundColor : MenuForm.cursorColor, Graphics.TOP | Graphics.LEFT );
            	if ( null != subText && twoLine )
            	{	
            		UiUtil.drawOutlinedText( gr, subText, posX + textStartPoint, posY + textY + gr.getFont().getHeight() + 1, MenuForm.shadowColor, MenuForm.backgroundColor, Graphics.TOP | Graphics.LEFT );
            	}    

            }
            else if ( false == hasFocus )
            {
                //paint text
                gr.setColor( MenuForm.backgroundColor );
                gr.drawString( displayText, posX + textStartPoint, posY +textY, Graphics.TOP | Graphics.LEFT );


            }

            }
            else
            {
	            gr.setColor( MenuForm.borderColor );

                gr.drawString( displayText, posX + textStartPoint, posY +textY, Graphics.TOP | Graphics.LEFT );
            }


        if ( null != icon )
        {
            gr.drawImage( icon, posX + drawableOffsetX, posY + iconY, Graphics.TOP | Graphics.LEFT );
        }
		

	}
	
} //end of class MenuItem
