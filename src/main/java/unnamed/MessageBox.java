/*
 * Draws a modal dialog into the current clip and turns soft-key presses into an answer for a
 * BaseCanvas. The constructor or show stores title, body, kind and flags; paint is then called
 * each frame and takes one of two paths. With a positive layoutMode, animating set and kind 5, it
 * draws a countdown screen with a wait line, progress bar and rotating sprite. Otherwise it draws
 * a framed box with wrapped body text, an optional link and, for kind 4, a progress bar. handleKey
 * forwards the left and right soft keys as the negative or positive bits of flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A modal box painted into the current clip. kind selects its style: 1 error, 2 warning, 3
 * information, 4 progress, 5 countdown. The low four bits of flags choose the soft-key labels and
 * the answer sent back.
 */
public final class MessageBox
{  
	/**
	 * Must be set before a countdown screen is painted; layouts 80 and 50 use it only as the
	 * template for four copies.
	 */
	public Sprite animSprite;

	private int kind = 0;
	/**
	 * Percent from 0 to 100, drawn as that many pixels of a 100 px bar.
	 */
	private int progress = 0;
	/**
	 * Both the constructor and show set this, so paint and paintBox use the whole clip instead of
	 * the 5 px and Layout.margin inset.
	 */
	private boolean compact = false;
	private String title;
	private String body;
	private String waitText = "Please wait";
	private String positiveLabel;
	private String negativeLabel;
	
	/**
	 * 80 and 50 select the alternate drawing: no framed box, another background fill and four
	 * rotating sprite copies; the countdown screen also needs a positive value.
	 */
	public int layoutMode;
	private static int barOffset;
	
	/**
	 * Animation step for the sprite and the dots; it cycles 0..15 in layouts 80 and 50 and
	 * otherwise follows animSprite's own frame.
	 */
	public int frame = 0;
	private static int spriteWidth;
	private int waitLineHeight;
	/**
	 * messageHeight is set only when the body is narrower than the clip; otherwise the value from
	 * an earlier paint (0 at first) stays.
	 */
	private int messageWidth, messageHeight;
	private int waitTextHalfWidth;
	
	public boolean animating = false;
	private int messageY;
	private Sprite animFrame0;
	private Sprite animFrame1;
	private Sprite animFrame2;
	private Sprite animFrame3;
	/**
	 * Drawn centred by the next paint, then cleared at the end of a static-body paint.
	 */
	private Image overlayImage = null;
	private Image linkImage;
	private String linkText = "";

	/**
	 * paint reads 1 as OK, 2 as yes, 4 as no and 8 as cancel.
	 */
	private int flags;
	private BaseCanvas listener = null;
	
	public MessageBox( BaseCanvas canvas, String title, int type, int flags, String bodyText )
	{
		listener = canvas;
		this.flags = flags;
		this.title = title;
		kind = type;
		body = bodyText;
		compact = true;	
	}


	/**
	 * Example: 150 becomes 100 and -5 becomes 0, which keeps the fill inside its 100 px outline.
	 */
	public final void setProgress( int value )
	{
		progress = Math.max( 0, value );
		progress = Math.min( progress, 100 );
	}
	
	/**
	 * Resets progress for the new message; frame, custom labels and overlayImage keep their
	 * values.
	 */
	public final void show( BaseCanvas canvas, String title, int type, int flags, String bodyText )
	{
		progress = 0;
		listener = canvas;
		this.flags = flags;
		this.title = title;
		kind = type;
		body = bodyText;
		compact = true;	
	}
	
	/**
	 * Returns true only when a soft key was consumed; progress and countdown boxes take no keys,
	 * so the caller handles them.
	 */
	public final boolean handleKey( int keyCode )
	{
		//progress box
		if ( kind == 4 )
			return false;

		//countdown box
		if ( kind == 5 )
			return false;

		// Compared by absolute value, so a soft key matches whether its code is reported positive
		// or negative.
		if ( Math.abs(keyCode) == UiUtil.softLeftKeyCode )
		{
			notifyNegative();
		    return true;
		}
		else if ( Math.abs(keyCode) == UiUtil.softRightKeyCode )
		{
			notifyPositive();
		    return true;
		}

		return false;	
	}

	/**
	 * Example: flags 6 (yes and no) answers 4 here and 2 from notifyPositive; flags 9 answers 8
	 * here and 1 there. Without a listener the answer is dropped, yet handleKey still returns
	 * true.
	 */
	private void notifyNegative()
	{
		if ( null == listener )
		{
			return;
		}
		//negative answer bits
		listener.onDialogAnswer( flags & 0xC );
	}

	private void notifyPositive()
	{
		if ( null == listener )
		{
			return;
		}
		//positive answer bits
		listener.onDialogAnswer( flags & 3 );
	}


	/**
	 * Draws a shadow 4 px down and right, the box body with a pencolor border, and pencolor title
	 * and footer bars one font line plus 2 px tall. The non-compact form insets by 5 px and
	 * Layout.margin; the compact one starts at 0, 0.
	 */
	private void paintBox( Graphics gr, int w, int h, int pencolor )
	{
	
		if (!compact) {
        gr.setColor(0x888888);
        gr.fillRect(5 + 4, Layout.margin + 4, w, h);
        
        gr.setColor( 0xFFFFFF );
		gr.fillRect( 5, Layout.margin, w , h );
				   
		gr.setColor( pencolor );
		gr.drawRect( 5, Layout.margin, w , h );
		gr.fillRect( 5 + 2, Layout.margin + 2, w-4, gr.getFont().getHeight()+2 );
		gr.fillRect( 5 + 2, Layout.margin + h - (gr.getFont().getHeight() + 4), w-4, gr.getFont().getHeight()+2 );
		
		gr.setColor( 0xFFFFFF );
		
		UiUtil.drawOutlinedText( gr, title, 5 + 4 , Layout.margin + 2, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT );
        
        } else { int ow = gr.getClipWidth(), oh = gr.getClipHeight();
        
        gr.setColor(0x888888);
        gr.fillRect(0 + 4, 0 + 4, ow, oh);
        
        gr.setColor( 0xFFFFFF );
		gr.fillRect( 0, 0, ow , oh );
				   
		gr.setColor( pencolor );
		gr.drawRect( 0, 0, ow , oh );
		gr.fillRect( 0 + 2, 0 + 2, ow-4, gr.getFont().getHeight()+2 );
		gr.fillRect( 0 + 2, 0 + oh - (gr.getFont().getHeight() + 4), ow-4, gr.getFont().getHeight()+2 );
		
		gr.setColor( 0xFFFFFF );
		
		UiUtil.drawOutlinedText( gr, title, 0 + 4 , 0 + 2, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT );
        
        }
	
	}
	
	/**
	 * Loads the kind's icon on every call, draws the frame unless layoutMode is 80 or 50, writes
	 * the soft-key labels, then draws the countdown screen or the static body.
	 */
	public final void paint( Graphics gr )
	{
		Image image = null;
		int pencolor = 0xAAAAAA;

		int oh = gr.getClipHeight(), ow = gr.getClipWidth();
		
		switch ( kind )
		{
			case 1: //error
			{
				image = UiUtil.loadImage( "imgError.png" );
				pencolor = 0x800000;
			}
			break;
			
			case 2: //warning
			{
				image = UiUtil.loadImage( "imgWarning.png" );
				pencolor = 0x008000;
			}
			break;
			
			case 3: //information
			case 4: //progress
			{
				image = UiUtil.loadImage( "imgInfo.png" );
				pencolor = 0x000000;
			}
			break;

			case 5: //countdown
			{
				image = null;
				pencolor = 0x000000;
			}
			break;

			default:
			break;
		}

		int w = gr.getClipWidth() - ( 5 * 2 ), h = gr.getClipHeight() - ( Layout.margin * 2 );

		if (compact) {
		w = gr.getClipWidth();
		h = gr.getClipHeight();
		}
		
		if (layoutMode != 80 && layoutMode != 50)
		{		
		paintBox( gr, w, h, pencolor );		
		}
				
		String neg = "";
		String pos = "";
		
		//positive soft key
		if ( ( flags & 2 ) == 2 )
		{
			if(positiveLabel != null)
				pos = positiveLabel;
			else
				pos = Strings.get("keyYes");
		}
		
		//negative soft key
		if ( ( flags & 4 ) == 4 )
		{
			if(negativeLabel != null)
				neg = negativeLabel;
			else
				neg = Strings.get("keyNo");
		}
		
		//negative soft key as cancel
		if ( ( flags & 8 ) == 8 || negativeLabel == Strings.get("keyCancel"))
		{
			// Later checks win: Cancel replaces No, and OK below replaces Yes, so flags 3 shows
			// OK.
			neg = Strings.get("keyCancel");
		}
		
		//single OK key
		if ( ( flags & 1 ) == 1 )
		{
			pos = Strings.get("keyOK");
		}

		// Progress boxes show no labels, matching handleKey, which ignores keys for them.
		if( kind != 4 ) {
			if (!compact) {
				UiUtil.drawOutlinedText( gr, neg, 5+4, Layout.margin + (h - (gr.getFont().getHeight()+2)), 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT );
				UiUtil.drawOutlinedText( gr, pos, gr.getClipWidth()-(5 + 4), Layout.margin + ( h - (gr.getFont().getHeight()+2)), 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT );
			
			}
			else {
				UiUtil.drawOutlinedText( gr, neg, 0+4, h - (gr.getFont().getHeight()+2), 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT );
				UiUtil.drawOutlinedText( gr, pos, gr.getClipWidth()-(0+4), h - (gr.getFont().getHeight()+2), 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT );
			}
		}

		if ( null != image )
		{
			if (!compact)
				gr.drawImage( image, gr.getClipWidth() - 5, Layout.margin, Graphics.TOP | Graphics.RIGHT );
			else
				gr.drawImage( image, gr.getClipWidth(), 0, Graphics.TOP | Graphics.RIGHT );
		}
		
		if ( null != overlayImage )
		{
			gr.drawImage( overlayImage, ow / 2, oh / 2, Graphics.VCENTER | Graphics.HCENTER );
		}
		
		if (layoutMode > 0 && animating && kind == 5) {
			
			if (layoutMode != 80 && layoutMode != 50) {
			gr.setColor(0x38);
			int ow2 = gr.getClipWidth(), oh2 = gr.getClipHeight();
			int x0 = 0, y0 = 0;
			gr.drawRect(x0, y0, ow2, oh2);
			gr.fillRect(0, 0, ow2, oh2);
			}
			else {
			gr.setColor(0xA7B5BE);
			int ow2 = gr.getClipWidth(), oh2 = gr.getClipHeight();
			int x0 = 0, y0 = 0;
			gr.drawRect(x0, y0, ow2, oh2);
			gr.fillRect(0, 0, ow2, oh2);
				
			}
			
			// A 240 px wide clip moves the text 30 px further down; other widths start at
			// Layout.margin.
			if (gr.getClipWidth() == 240) {
				messageY = Layout.margin + 30;
				waitText = Strings.get("keyWait");
				waitTextHalfWidth = gr.getFont().stringWidth(waitText)/2;
				waitLineHeight = gr.getFont().getHeight();
			}
			else if (gr.getClipWidth() == 176) {
				messageY = Layout.margin;
				waitText = Strings.get("keyWait");
				waitTextHalfWidth = gr.getFont().stringWidth(waitText)/2;
				waitLineHeight = gr.getFont().getHeight();
			}
			else {
				messageY = Layout.margin;
				waitText = Strings.get("keyWait");
				waitTextHalfWidth = gr.getFont().stringWidth(waitText)/2;
				waitLineHeight = gr.getFont().getHeight();
			}
			int messageX;
			if (!compact)
				messageX = 5 + (w/2);
			else
				messageX = (gr.getClipWidth()/2);
			
			messageWidth = gr.getFont().stringWidth(body);

			// A body as wide as the clip or wider is not drawn at all.
			if (messageWidth < gr.getClipWidth()) {
			UiUtil.drawOutlinedText(gr, body, messageX, messageY, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			messageHeight = gr.getFont().getHeight();			
			}
			UiUtil.drawOutlinedText(gr, waitText, messageX, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			// The bar sits barOffset + 10 px below the sprite's top and is centred: a 176 px clip
			// puts it at x 38.
			int barY = messageY + messageHeight + waitLineHeight + barOffset + 10;
			gr.setColor(0x0000FF);
			gr.fillRect((gr.getClipWidth() - 100) / 2, barY, progress, 10);
			gr.setColor(0x000000);
			gr.drawRect((gr.getClipWidth() - 100) / 2, barY, 100, 10);
			
			
			// frame is read back from animSprite after nextFrame, so the dots below follow the
			// sprite's own sequence.
			if (layoutMode != 80 && layoutMode != 50) {				
				animSprite.setFrame(frame);
	            animSprite.setPosition((messageX - spriteWidth/2), messageY + messageHeight + waitLineHeight);
	            animSprite.paint(gr);
	            animSprite.nextFrame();
	            frame = animSprite.getFrame();
			} else {
				
			// four copies of animSprite take turns, each rotated once per cycle of 16 frames
			if (null == animFrame0) {
				animFrame0 = new Sprite(animSprite);
				animFrame1 = new Sprite(animSprite);
				animFrame2 = new Sprite(animSprite);
				animFrame3 = new Sprite(animSprite);
			}
			// A copy's new rotation is set after it is painted, so it shows on that copy's next
			// turn: at frame 4 animFrame0 is painted unrotated and then set to ROT90, which
			// appears at frame 8.
			switch (frame % 4) {
				case 0:
					animFrame0.setPosition((messageX - spriteWidth/2), messageY + messageHeight + waitLineHeight);
					animFrame0.paint(gr);
					if (frame == 0)
						animFrame0.setTransform(Sprite.TRANS_NONE);
					else if (frame == 4)	
						animFrame0.setTransform(Sprite.TRANS_ROT90);
					else if (frame == 8)
						animFrame0.setTransform(Sprite.TRANS_ROT180);
					else if (frame == 12)
						animFrame0.setTransform(Sprite.TRANS_ROT270);										
					break;
				case 1:
					animFrame1.setPosition((messageX - spriteWidth/2), messageY + messageHeight + waitLineHeight);
					animFrame1.paint(gr);
					if (frame == 1)
						animFrame1.setTransform(Sprite.TRANS_NONE);
					else if (frame == 5)	
						animFrame1.setTransform(Sprite.TRANS_ROT90);
					else if (frame == 9)
						animFrame1.setTransform(Sprite.TRANS_ROT180);
					else if (frame == 13)
						animFrame1.setTransform(Sprite.TRANS_ROT270);										
					break;
				case 2:
					animFrame2.setPosition((messageX - spriteWidth/2), messageY + messageHeight + waitLineHeight);
					animFrame2.paint(gr);
					if (frame == 2)
						animFrame2.setTransform(Sprite.TRANS_NONE);
					else if (frame == 6)	
						animFrame2.setTransform(Sprite.TRANS_ROT90);
					else if (frame == 10)
						animFrame2.setTransform(Sprite.TRANS_ROT180);
					else if (frame == 14)
						animFrame2.setTransform(Sprite.TRANS_ROT270);										
					break;
				case 3:
					animFrame3.setPosition((messageX - spriteWidth/2), messageY + messageHeight + waitLineHeight);
					animFrame3.paint(gr);
					if (frame == 3)
						animFrame3.setTransform(Sprite.TRANS_NONE);
					else if (frame == 7)	
						animFrame3.setTransform(Sprite.TRANS_ROT90);
					else if (frame == 11)
						animFrame3.setTransform(Sprite.TRANS_ROT180);
					else if (frame == 15)
						animFrame3.setTransform(Sprite.TRANS_ROT270);										
					break;
				default: break; }
			frame++;
			if (frame > 15) frame = 0;
	        }
			if (layoutMode != 80 && layoutMode != 50) {
			
			// Up to three dots are drawn 5 px right of the centred wait text; frame 0 draws an
			// empty string, so dots show on frames 1 to 3 only.
			if (frame == 0)	UiUtil.drawOutlinedText(gr, "", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 1)	UiUtil.drawOutlinedText(gr, ".", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 2)	UiUtil.drawOutlinedText(gr, "..", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 3)	UiUtil.drawOutlinedText(gr, "...", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			
			} else {
				
			// In this layout the dot cycle runs twice per 16 frames, on frames 0-3 and 8-11.
			if (frame == 0)	UiUtil.drawOutlinedText(gr, "", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 1)	UiUtil.drawOutlinedText(gr, ".", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 2) UiUtil.drawOutlinedText(gr, "..", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 3) UiUtil.drawOutlinedText(gr, "...", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			
			if (frame == 8)	UiUtil.drawOutlinedText(gr, "", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 9)	UiUtil.drawOutlinedText(gr, ".", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 10) UiUtil.drawOutlinedText(gr, "..", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			if (frame == 11) UiUtil.drawOutlinedText(gr, "...", messageX + waitTextHalfWidth + 5, messageY + messageHeight, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			
			}				
		} else {
					
		gr.setColor(0x000000);
		// The first baseline sits one font line plus 5 px down, below the title bar.
		int tarY = 5 + gr.getFont().getHeight();
		if (!compact)
		tarY += Layout.margin;
		boolean rpt = true;
		int ind = 0;
			//draw the body line by line, split at CR LF
			while (rpt) {
				int oi = ind;
				ind = body.indexOf("\r\n", ind);
				if (ind < 0) ind = body.length();
				if (ind >= oi) {
					if (!compact)
					tarY = UiUtil.drawWrappedText(body.substring(oi, ind), gr, 5, tarY, w, Graphics.BASELINE);
					else
						tarY = UiUtil.drawWrappedText(body.substring(oi, ind), gr, 0, tarY, w, Graphics.BASELINE);
				} else
					rpt = false;
				
				// Past the end, the search fails and ind falls back to a length below oi, which
				// ends the loop. Example: A\r\nB draws A, then B, then stops with oi 5 and ind 3.
				ind += 2;
			}
		if (!linkText.equals("")) {			
	    // Layout 50 and 128 px wide clips show the link as an image, loaded again on each paint
	    // and centred 5 px below the text; other layouts write linkText in blue.
	    if (layoutMode == 50 || gr.getClipWidth() == 128) {
	    	try { linkImage = Image.createImage("/ConnectedMobileClient/images/link.png"); } catch (Exception ex) {
				System.out.println("Link load image error : " + ex.toString());
			}
	    	gr.drawImage(linkImage, gr.getClipWidth()/2, tarY + 5, Graphics.VCENTER | Graphics.HCENTER);
	    }
	    else
	    {
	    	gr.setColor(0x0000FF);
	    	gr.drawString(linkText, gr.getClipWidth()/2, tarY, Graphics.TOP | Graphics.HCENTER);
	    }
	 	}    
	    if (kind == 4) {		
		gr.setColor(0x0000FF);
		gr.fillRect((gr.getClipWidth() - 100) / 2, tarY, progress, 10);
		gr.setColor(0x000000);
		gr.drawRect((gr.getClipWidth() - 100) / 2, tarY, 100, 10);
	    }
		overlayImage = null;	}
	}
}
