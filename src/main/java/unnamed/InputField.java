package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text entry widget. flags is a word whose low 16 bits select the
 * mode (2, 3, 6), 0x10000 enables masking, and 0x100000 and 0x200000 control capitalisation.
 */
public final class InputField extends Widget
{	
	public String text;
	
	public String label;
	
	public int lineCount=1;

	public int drawY;
	
	public String displayText;
	
	public String maskedText="";
	
	public String cursorSymbol="|";
	
	private int maskIndex;
	
	public boolean showCursor=false;
	
	private int alignment=Graphics.LEFT;
	
	public int typedCount=0;
	
	public boolean masked=false;
	
	public InputField(BaseCanvas c,String initialText,String label,int width,int flags)
	{
		super(c,width,flags);
		setTextAndLabel(initialText,label);
	}
	
	/** True when the field holds any text */
	public final boolean isFocusable()
	{
		if(0==text.length())
			return false;
		return true;
	}
	
	private void setTextAndLabel(String initialText,String label)
	{
		text=initialText;
		this.label=label;
	}
	
	/** Check whether the next character should be uppercased.
	 *@return true if the character should be uppercased */
	private boolean needsCapitalize(){
		if((flags&0x100000)==0x100000){
			if(0==text.length())
				return true;
			// trim() differs when there is leading or trailing whitespace. After handleBack
			// appends a space, the next character is therefore uppercased.
			if(0!=text.trim().compareTo(text))
				return true;
			if(text.length()==1){
				if(false==MultiTapInput.keyChanged)
					return true;
			}
		}else if((flags&0x200000)==0x200000){
			// This flag capitalises only the first character.
			if(0==text.length())
				return true;
		}
		return false;
	}
	
	/** Handle key input for this field.
	 *@param keyCode KeyCode to process
	 *@return True if key processed successfully */
	public final boolean handleKey(int keyCode)
	{
		boolean isNewKey=false;
		// In modes 2 and 6 each press starts a new character. In mode 3 only the first character
		// cycles.
		if((flags&0xFFFF)==2)
		{
			isNewKey=true;
		}
		else
		if((flags&0xFFFF)==6)
		{
			isNewKey=true;
		}
		else
		if((flags&0xFFFF)==3)
		{
			if(text.length()==1)
			{
				if(true==MultiTapInput.isNewKeyPress(keyCode))
					isNewKey=true;
			}else
			if(text.length()>1)
			{
				isNewKey=true;
			}else
			if('0'!=keyCode)
			{
				isNewKey=true;
			}
		}
		String ch=MultiTapInput.getNextChar(keyCode,isNewKey);
		if(null!=ch)
		{
			if(true==needsCapitalize())
			{
				ch=ch.toUpperCase();
			}
			// A new key appends. Otherwise the last character is replaced, cycling it in place.
			if(true==MultiTapInput.keyChanged)
			{
				text=text+ch;
			}else
			if(text.length()>0)
			{
				text=text.substring(0,text.length()-1);
				text=
					text
					+
					ch;
			}else
			{
				text=ch;
			}
			return true;
		}
		return false;
	}
	
	/** Paint the label, the entry box and the text */
	public final void paint(Graphics g)
	{
		drawY=offsetY;
		
		int x2=0,titleWidth;
		int height=UiUtil.getFont().getHeight()*lineCount;
		int titleHeight=UiUtil.getFont().getHeight();
		
		// draw background
		if(focused)
		{
			g.setColor(MenuForm.selectedBgColor);
			// The focus fill covers the label and the entry box under it.
			g.fillRect(offsetX,drawY,getFieldWidth(),titleHeight+height);
			
			g.setColor(0);
			g.drawLine(offsetX,drawY-1,offsetX+getFieldWidth(),drawY-1);
			g.drawLine(offsetX,drawY+height+1,offsetX+getFieldWidth(),drawY+height+1);
		}
		// draw title
		if((alignment&Graphics.HCENTER)==Graphics.HCENTER)
		{
			titleWidth=g.getFont().stringWidth(label);
			x2=getFieldWidth()/2-titleWidth/2;
		}
		UiUtil.drawOutlinedText
		(
			g,label,
			offsetX+x2,drawY,
			MenuForm.inputTextColor,MenuForm.inputBgColor,
			Graphics.TOP|Graphics.LEFT
		);
		
		// draw entry
		drawY+=titleHeight;
		UiUtil.drawButton
		(
			g,offsetX,drawY,
			getFieldWidth(),height+1,
			selected,visible
		);
		
		displayText=text;
		
		g.setColor(true==visible?0:0x555555);

		// eight-character entry grouped as 2 / 2 / 4, '?' for missing characters
		maskIndex=0;
		// Eight slots shown as 2 / 2 / 4, e.g. "1234" becomes "12 / 34 / ????".
		if((flags&0xFFFF)==6)
		{
		displayText="";
		for(maskIndex=0;maskIndex<8;maskIndex++)
		{
			if(maskIndex<text.length())
			{
				displayText+=text.substring(maskIndex,maskIndex+1);
			}else
			{
				displayText+="?";
			}
			if(maskIndex==1||maskIndex==3)
				displayText+=" / ";
		}
		}
		// password entry
		if((flags&0x10000)==0x10000)
		{
		// This starts from maskIndex, so in mode 6 the eight slots already handled are kept and
		// skipped.
		if(0==maskIndex)
			displayText="";
		for(;maskIndex<text.length();maskIndex++)
		{
			// Until the field is masked, only the newest character shows in clear after the
			// earlier masked ones.
			if(typedCount<2&&(!masked))
			{
				// show last char
				if(maskedText.equals(""))
				{
					displayText=text;
				}else
				{
					displayText=
						maskedText
						+
						text.substring(text.length()-1,text.length());
				}
			}else
			{
				// all masked
				displayText+="*";
				maskedText=displayText;
			}
		}
		}

		// paint text
		int lastWrapIndex=0;
		int lastWrapPos=0;
		boolean lastWrapped=true;
		
		// set the clip rect
		int oldClipX,oldClipY,oldClipWidth,oldClipHeight;
		oldClipX=g.getClipX();
		oldClipY=g.getClipY();
		oldClipWidth=g.getClipWidth();
		oldClipHeight=g.getClipHeight();
		
		// The field clip is narrowed to the text box, or to its visible part when the box starts
		// above the current clip. The original clip is restored at the end.
		if(oldClipY<drawY)
		{
			g.setClip(offsetX,drawY,getFieldWidth(),height);
		}else
		if(drawY+height>oldClipY)
		{
			g.setClip(offsetX,oldClipY,getFieldWidth(),(drawY+height)-oldClipY);
		}
		
		// draw text
		String lineBuffer=null;
		if(lineCount>1)
		{
			while(true==lastWrapped)
			{
				lastWrapIndex=0;
				int wrapFrom=displayText.indexOf("\r\n",lastWrapPos);
				if(wrapFrom<0)
				{
					// last line
					wrapFrom=displayText.length();
					// Only the final line gets the cursor.
					lastWrapIndex=1;
				}
				
				// Wrap only if legitimate wrapFrom
				if(wrapFrom>=lastWrapPos)
				{
					if(lastWrapIndex!=0)
					{
						drawY=UiUtil.drawWrappedTextWithCursor
						(
							displayText.substring(lastWrapPos,wrapFrom),
							g,
							offsetX+2,drawY,
							getFieldWidth(),
							4,showCursor&selected
						);
					}else
					{
						drawY=UiUtil.drawWrappedText
						(
							displayText.substring(lastWrapPos,wrapFrom),
							g,
							offsetX+2,drawY,
							getFieldWidth(),
							4
						);
					}
				}else
				{
					// done
					lastWrapped=false;
				}
				
				// +2 skips the CRLF. Once this passes the end, the next indexOf fails and the loop
				// ends.
				lastWrapPos=wrapFrom+2;
			}
		}else
		{
			if(displayText.length()>0)
			{
				if(showCursor&&selected)
				{
					lineBuffer=UiUtil.fitText
					(
						g,
						displayText,
						getFieldWidth(),
						Graphics.RIGHT
					);
				}else
				{
					// shortened text
					lineBuffer=UiUtil.fitText
					(
						g,
						displayText,
						getFieldWidth(),
						Graphics.RIGHT
					);
				}
			}else
			{
				// blank text
				lineBuffer=displayText;
			}
			char[] lineBuffer2=new char[lineBuffer.length()];
			lineBuffer.getChars(0,lineBuffer.length(),lineBuffer2,0);
			
			int oldColor=g.getColor();
			g.setColor(MenuForm.textColor);
			g.drawString
			(
				lineBuffer,
				offsetX+2,drawY,
				Graphics.LEFT|Graphics.TOP
			);
			if(showCursor&&selected)
			{
				g.drawString
				(
				cursorSymbol,
					offsetX+g.getFont().charsWidth(lineBuffer2,0,lineBuffer2.length)+3,
					drawY-1,
					Graphics.LEFT|Graphics.TOP
				);
			}
			
			g.setColor(oldColor);
		}
		
		// restore the clip buffer
		g.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
	}

	public final String toString(){return "KCTextField";}

	/**
	 * Height needed by the label and the text lines
	 * @return (Number of lines*LineHeight)+LineHeight+6
	 */
	public final int getHeight()
	{
		int result;
		if(lineCount!=0)
		{
			// For a 14 px font and 3 lines this is 42 + 14 + 6 = 62. lineCount 0 counts as two
			// font heights in total.
			result=(((UiUtil.getFont().getHeight()*lineCount)+UiUtil.getFont().getHeight())+6);
		}else
		{
			result=(((UiUtil.getFont().getHeight()*2))+6);
		}
		return result;
	}
	
	/** Gets the width of the paintable field space */
	private int getFieldWidth(){
		return width;
	}
	
	// Append a space unless the flags forbid it
	public final boolean handleBack()
	{
		if(0==text.length())
			return false;
		// Bit 2 of flags blocks the space. Empty text is never extended.
		if((flags&2)!=2)
		{
			text=text+" ";
			MultiTapInput.getNextChar(-1,false);
			return true;
		}
		return false;
	}
	
	// Detect up & handle
	public final boolean handleUp()
	{
		return false;
	}
	
	// Detect down & handle
	public final boolean handleDown()
	{
		return false;
	}
	
	// Insert a line break in multi-line fields
	public final boolean handleFire()
	{
		if(lineCount>1)
		{
			if((flags&0xFFFF)!=2)
			{
				// A CRLF is inserted, matching the split used when painting.
				text=text+"\r\n";
				return true;
			}
		}
		return false;
	}
	
	public final boolean handleRight()
	{
		return false;
	}
	
	// Delete the last character, or clear the password mask when empty
	public final boolean handleLeft()
	{
		// Any edit clears the masking state. On empty text, the mask is cleared only when masking
		// is enabled; the key is consumed either way.
		if(text.length()>0)
		{
			text=text.substring(0,text.length()-1);
			maskedText="";
			masked=false;
			typedCount=0;
		}else
		if((flags&0x10000)==0x10000)
		{
			displayText="";
			maskedText="";
			maskIndex=0;
			typedCount=0;
			masked=false;
		}
		return true;
	}
	
	public final boolean handleSoftLeft()
	{
		return false;
	}
	
	public final boolean handleSoftRight()
	{
		return false;
	}
}
