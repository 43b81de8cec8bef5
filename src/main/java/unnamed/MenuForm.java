package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical menu of MenuItems inside a BaseCanvas, with optional title and soft-key bars and scroll
 * arrows. The colours are static, so they are shared by every form and read by InputField.
 */
public class MenuForm {

	/** Parent canvas */
	public BaseCanvas canvas=null;

	/** All menu items on this form */
	public Vector items=new Vector();

	// Layout
	public int itemX=-1;
	public int itemTop=-1;
	public int leftMargin=-1;
	public int topMargin=-1;
	public int viewWidth=0;
	public int contentHeight=0;
	public int barWidth=0;
	public int viewHeight=0;

	// Colors
	public static int backgroundColor=0xFFFFFF;
	public static int highlightColor=0xFF0000;
	public static int shadowColor=0;
	public static int disabledColor=0x888888;
	public static int cursorColor=-1;
	public static int textColor=0;
	public static int selectedBgColor=0xFFFFFF;
	public static int inputBgColor=0xFFFFFF;
	public static int inputTextColor=0;
	public static int titleColor=0x8E9EF4;
	public static int titleBgColor=0xFFFFFF;
	public static int borderColor=0x999999;

	/** Index of currently selected item */
	public int selectedIndex=0;

	/** Labels */
	private String leftLabel, centerLabel, rightLabel, titleText, hintText, drawnHint, drawnTitle;

	/** Icon displayed in header area */
	private Image iconImage;

	/** Label alignment flags */
	private int labelFlags=8;

	/** Whether the header has labels */
	private boolean hasLabels=false;

	/** Whether header/footer bars are visible */
	private static boolean showTitleBar=true;
	private static boolean showBottomBar=true;

	/** Override for title bar height */
	private static int overrideHeight=0;

	public boolean bottomAnchored=true;

	/** Scroll arrow bars */
	public ArrowBars arrowBars;

	/** Current y position while painting the hint */
	private int hintY;

	/** Navigation mode: 1 keeps the selection after an action, other values reset it */
	private byte navMode=0;

	/** Optional handler that gets keys first and is painted last */
	public KeyHandler keyHandler=null;

	/** Current layout mode (-1, 10 or 11) */
	public int mode=-1;

	/** Layout mode used once items overflow the view (-1, 10 or 11) */
	public int wrapMode=-1;

	/** Whether items have overflowed the visible area */
	public boolean overflowed=false;

	// Constructor
	public MenuForm(BaseCanvas c){
		canvas=c;
		arrowBars=new ArrowBars(true);
		UiUtil.loadArrowImages();
	}

	/**
	 * Initialize all position fields. The width parameter is used for
	 * both viewWidth and barWidth.
	 */
	public final void layout(int width){
		leftMargin=5;
		topMargin=UiUtil.getLineHeight()+1;
		// leftMargin and topMargin must be set before this, because applyMode derives itemX and
		// itemTop from them. Two line heights are kept back for the title and bottom bars, e.g.
		// 320 - 2*20 = 280.
		applyMode(canvas.getHeight()-(UiUtil.getLineHeight()*2));
		viewWidth=width;
		barWidth=width;
		viewHeight=canvas.getHeight()-(UiUtil.getLineHeight()*2);
		placeArrowBars();
	}

	/** Apply layout mode positioning */
	public final void applyMode(int height){
		switch(mode){
			case 10:
				// Mode 10 leaves itemX as it was and reserves one arrow bar; mode 11 reserves two,
				// e.g. 280 - 2*12 = 256.
				itemTop=topMargin+arrowBars.getBarHeight()+2;
				contentHeight=height-arrowBars.getBarHeight();
				break;
			case 11:
				itemX=leftMargin;
				itemTop=topMargin+arrowBars.getBarHeight()+2;
				contentHeight=height-(2*arrowBars.getBarHeight());
				break;
			default:
				itemX=leftMargin;
				itemTop=topMargin;
				contentHeight=height;
				break;
		}
	}

	/** Position soft key arrows */
	public final void placeArrowBars(){
		arrowBars.setBounds(leftMargin,topMargin,barWidth,viewHeight);
		arrowBars.alignBars(72,80);
		// Forms always start top-anchored again after the arrows are repositioned.
		bottomAnchored=true;
	}

	/** Set title and soft key labels */
	public final void setTitleAndLabels(String title,String left,String center,String right){
		titleText=title;
		leftLabel=left;
		centerLabel=center;
		rightLabel=right;
		hasLabels=true;
		// showTitleBar is static, so this affects every form, not just this one.
		showTitleBar=true;
		iconImage=null;
	}

	/** Set all UI colors */
	public static void setColors(int bg,int highlight,int cursor,int shadow,int disabled,int text,int selBg,int inputBg,int inputText,int title,int titleBg){
		backgroundColor=bg;
		highlightColor=highlight;
		cursorColor=cursor;
		shadowColor=shadow;
		disabledColor=disabled;
		selectedBgColor=selBg;
		textColor=text;
		inputBgColor=inputBg;
		inputTextColor=inputText;
		titleColor=title;
		titleBgColor=titleBg;
	}

	/** Show soft key arrows */
	public final void flashUpArrow(){
		arrowBars.flashUp();
	}

	/** Hide soft key arrows */
	public final void flashDownArrow(){
		arrowBars.flashDown();
	}

	/** Clear all items from form */
	public final void reset(){
		navMode=0;
		selectedIndex=0;
		items.removeAllElements();
		overflowed=false;
		// The mode goes back to -1 before applyMode so the layout returns to the default.
		// viewHeight comes from layout(), so that must run first.
		mode=-1;
		applyMode(viewHeight);
	}

	/** Add item to form and tile on screen */
	public final void addItem(MenuItem item){
		items.addElement(item);
		int idx=items.size()-1;
		if(idx>0){
			MenuItem prev=(MenuItem)items.elementAt(idx-1);
			// Each later item stacks 2 px below the previous one.
			item.setPosition(prev.posX, prev.posY+prev.getItemHeight()+2);
			// check whether the new item runs past the view
			if((prev.posY+prev.getItemHeight()+2+item.getItemHeight())>(viewHeight+topMargin)){
				switch(wrapMode){
					case -1:
						mode=-1;
						repositionItems();
						break;
					case 10:
						// The overflowed guard switches the layout only on the first overflow.
						// Mode -1 instead re-scrolls on every overflowing add.
						if(!overflowed){overflowed=true;mode=10;applyMode(viewHeight);repositionItems();}
						break;
					case 11:
						if(!overflowed){overflowed=true;mode=11;applyMode(viewHeight);repositionItems();}
						break;
					default:
						break;
				}
			}
		}else{
			if(bottomAnchored)
				item.setPosition(itemX, itemTop);
			else
				item.setPosition(itemX, itemTop);
		}
	}

	/** Scroll items so selected item is visible */
	public final void repositionItems(){
		// selectedIndex must be a valid index; with no items this throws.
		MenuItem item=(MenuItem)items.elementAt(selectedIndex);
		int lo=0;
		int scrollDelta=0;
		if(bottomAnchored){
			int bottom=contentHeight+itemTop-2;
			// computeScroll is given the same bottom as getContentEnd(). The returned delta moves
			// every item, so their spacing is kept.
			scrollDelta=item.computeScroll(bottom, itemTop);
		}else{
			int bottom=contentHeight+itemTop-2;
			scrollDelta=item.computeScroll(bottom, itemTop);
		}
		if(scrollDelta!=0){
			for(int i=0;i<items.size();i++){
				MenuItem it=(MenuItem)items.elementAt(i);
				it.setPosition(it.posX, it.posY+scrollDelta);
			}
		}
	}

	/** Get the bottom of the content area */
	public final int getContentEnd(){
		return contentHeight+itemTop-2;
	}

	/** Handle key input; the sign of the key code is ignored when matching */
	public boolean handleKey(int keyCode){
		boolean handled=false;
		// Only matching uses the absolute value; keyHandler still receives the signed code.
		int keyVal=Math.abs(keyCode);
		// try custom key handler first
		if(keyHandler!=null)
			handled=keyHandler.handleKey(keyCode);
		if(handled)
			return handled;
		MenuItem cur=null;
		// cur stays null when the selection is out of range, so the callbacks get -1 in its place.
		if((selectedIndex<items.size())&&(items.size()>0))
			cur=(MenuItem)items.elementAt(selectedIndex);
		// Standard handling
		if(keyVal==UiUtil.softLeftKeyCode){
			if(null==cur)
				canvas.onBack(-1, -1);
			else
				canvas.onBack(selectedIndex, cur.category);
			// Unless navMode is 1, every action sends the selection back to the first item.
			if(navMode!=1)
				selectedIndex=0;
			return true;
		}
		if(keyVal==UiUtil.softRightKeyCode){
			if(null==cur)
				canvas.onCommand(-1, rightLabel, -1, -1);
			else
				canvas.onCommand(selectedIndex, cur.text, cur.command, cur.category);
			if(navMode!=1)
				selectedIndex=0;
			return true;
		}
		// With no items, the fire key falls through and returns false.
		if((keyVal==UiUtil.keyFire)&&(items.size()>0)){
			if(null!=cur)
				canvas.onMenuCommand(selectedIndex, cur.command);
			if(navMode!=1)
				selectedIndex=0;
			return true;
		}
		if((keyVal==UiUtil.keyDown)&&(items.size()>0)){
			// keyDown moves to the next enabled item at a higher index. If none exists, the
			// selection stays put, but the key is still consumed.
			for(int i=selectedIndex+1;i<items.size();i++){
				if(((MenuItem)items.elementAt(i)).enabled){
					selectedIndex=i;
					repositionItems();
					break;
				}
			}
			return true;
		}
		if((keyVal==UiUtil.keyUp)&&(items.size()>0)){
			// keyUp searches toward lower indices.
			for(int i=selectedIndex-1;i>=0;i--){
				if(((MenuItem)items.elementAt(i)).enabled){
					selectedIndex=i;
					repositionItems();
					break;
				}
			}
			return true;
		}
		return false;
	}

	/** Paint header/footer bar */
	public final void paintHeader(Graphics g,boolean highlight){
		int barH=UiUtil.setFontFromGraphics(g);
		int barBaseY=g.getClipHeight()+1;
		int origColor=g.getColor();
		if(showBottomBar){
			g.setColor(0xAAAAAA);
			// The bars are drawn as a fill, then a light line and a dark line, which gives a
			// bevel. The title fill reuses whatever colour is current at that point.
			g.fillRect(0,g.getClipHeight()-barH,g.getClipWidth(),barH);
		}
		if((null!=titleText)&&showTitleBar)
			g.fillRect(0,0,g.getClipWidth(),barH);
		if(showBottomBar){
			g.setColor(0xFFFFFF);
			g.drawLine(0,g.getClipHeight()-barH+1,g.getClipWidth(),g.getClipHeight()-barH+1);
		}
		if((null!=titleText)&&showTitleBar)
			g.drawLine(0,barH,g.getClipWidth(),barH);
		if(showBottomBar){
			g.setColor(0x333333);
			g.drawLine(0,g.getClipHeight()-barH,g.getClipWidth(),g.getClipHeight()-barH);
		}
		if((null!=titleText)&&showTitleBar)
			g.drawLine(0,barH-1,g.getClipWidth(),barH-1);
		// In the centre label these two are passed in swapped order relative to the side labels.
		int labelBg=(true==highlight)?0xFFFFFF:0x888888;
		int labelText=(true==highlight)?0:0x888888;
		drawnTitle=(titleText!=null)?titleText:null;
		int iconXOffset=0;
		if(!showTitleBar){
			int barHActual=(overrideHeight>0)?overrideHeight:barH;
			int adjustedY=1;
			int titleX=5;
			int textXOffset=0;
			int iconY=0;
			int textYOffset=0;
			int finalFlags=0;
			// The labelFlags bits match the Graphics anchors: 8 RIGHT, 4 LEFT, 1 HCENTER, 16 TOP,
			// 2 VCENTER, 32 BOTTOM.
			if((labelFlags&8)==8){
				titleX=g.getClipWidth()-2;
				int titleW=0;
				if(drawnTitle!=null)
					titleW=g.getFont().stringWidth(drawnTitle)+3;
				// The icon moves left by the title width plus 3 so it sits before the
				// right-aligned text.
				iconXOffset=(-titleW);
				finalFlags=Graphics.RIGHT;
			}else{
				if((labelFlags&4)==4){
					int imgW=(iconImage!=null)?iconImage.getWidth()+3:0;
					// textXOffset is a horizontal offset for the text, leaving room for the icon plus a
					// 3 px gap.
					textXOffset=imgW;
					finalFlags=Graphics.LEFT;
				}else{
					if((labelFlags&1)==1){
						titleX=g.getClipWidth()/2;
						int titleW=(drawnTitle!=null)?g.getFont().stringWidth(drawnTitle):0;
						if((iconImage!=null)&&(titleW!=0)){
							int combinedW=titleW+3+iconImage.getWidth();
							int iconW=iconImage.getWidth();
							iconXOffset=(iconW/2)-(combinedW/2);
							textXOffset=iconXOffset+(iconW/2)+3;
						}
						finalFlags=Graphics.HCENTER;
					}else{
						finalFlags=0;
					}
				}
			}
			// anchor for the title text; the icon uses finalFlags
			int textFlags=finalFlags;
			if(iconImage!=null){
				int iconHeight=iconImage.getHeight();
				int fontH=g.getFont().getHeight();
				// textYOffset is the text's y offset and iconY the icon's: the shorter one is pushed
				// down by half the height difference. For a 20 px icon and 14 px font, textYOffset=3 and
				// iconY=0.
				textYOffset=Math.max(0,(iconHeight-fontH)/2);
				iconY=Math.max(0,(fontH-iconHeight)/2);
			}
			if((labelFlags&0x10)==0x10){
				finalFlags|=Graphics.TOP;
				textFlags=finalFlags;
				if(iconImage!=null){
					int iconHeight=iconImage.getHeight();
					int fontH=g.getFont().getHeight();
					textYOffset=Math.max(0,(iconHeight-fontH)/2);
					iconY=Math.max(0,(fontH-iconHeight)/2);
				}
			}else{
				if((labelFlags&2)==2){
					finalFlags|=Graphics.VCENTER;
					textFlags=finalFlags|32;
					adjustedY=barHActual/2;
					iconY=0;
					textYOffset=g.getFont().getHeight()/2;
				}else{
					if((labelFlags&0x20)==0x20){
						finalFlags|=Graphics.BOTTOM;
						textFlags=finalFlags;
						adjustedY=barHActual;
						// When bottom-anchored, the offsets are negated so they lift up from the
						// bar bottom.
						textYOffset=-textYOffset;
						iconY=-iconY;
					}
				}
			}
			if(null!=iconImage){
				g.drawImage(iconImage,titleX+iconXOffset,adjustedY+iconY,finalFlags);
			}
			if(null!=drawnTitle)
				UiUtil.drawOutlinedText(g,drawnTitle,titleX+textXOffset,adjustedY+textYOffset,titleBgColor,titleColor,textFlags);
		}else{
			if(null!=drawnTitle)
				UiUtil.drawOutlinedText(g,drawnTitle,2,1,titleBgColor,titleColor,Graphics.TOP|Graphics.LEFT);
		}
		if(null!=leftLabel)
			UiUtil.drawOutlinedText(g,leftLabel,2,barBaseY,titleBgColor,titleColor,Graphics.BOTTOM|Graphics.LEFT);
		if(null!=rightLabel)
			UiUtil.drawOutlinedText(g,rightLabel,g.getClipWidth()-2,barBaseY,titleBgColor,titleColor,Graphics.BOTTOM|Graphics.RIGHT);
		if(null!=centerLabel){
			int centerW=g.getFont().stringWidth(centerLabel);
			// The centre label uses a LEFT anchor, so its x is computed by hand.
			int centerPx=(g.getClipWidth()-centerW)/2;
			UiUtil.drawOutlinedText(g,centerLabel,centerPx,barBaseY,labelText,labelBg,Graphics.BOTTOM|Graphics.LEFT);
		}
		drawnHint=(hintText!=null)?hintText:null;
		if(drawnHint!=null)
			paintHint(g);
		g.setColor(origColor);
	}

	/** Paint wrapped hint text */
	private void paintHint(Graphics g){
		g.setColor(0);
		String remaining=drawnHint;
		boolean continueFlag=true;
		int searchStart=0;
		int maxW=g.getClipWidth()-10;
		// hintY carries the y position across the CRLF-separated segments.
		hintY=1;
		while(true==continueFlag){
			int crlfIdx=remaining.indexOf("\r\n",searchStart);
			int segEnd, segStart;
			if(crlfIdx<0){
				segEnd=remaining.length();
				continueFlag=false;
				segStart=searchStart;
			}else{
				segEnd=crlfIdx;
				segStart=searchStart;
			}
			if(segEnd>=segStart){
				hintY=UiUtil.drawWrappedText(remaining.substring(segStart,segEnd),g,5,hintY,maxW,64);
			}else{
				continueFlag=false;
			}
			// +2 skips the CRLF. After the last segment the loop has already been told to stop.
			searchStart=segEnd+2;
		}
	}

	/** Paint form to graphics */
	public void paint(Graphics g,boolean pressed,boolean hasIcons,boolean active){
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipW=g.getClipWidth();
		int clipH=g.getClipHeight();
		// Items are clipped to the list viewport. The full clip is restored before the header is
		// drawn over it.
		g.setClip(itemX,topMargin,viewWidth,viewHeight);
		for(int i=0;i<items.size();i++){
			MenuItem item=(MenuItem)items.elementAt(i);
			item.paint(g,i==selectedIndex,viewWidth);
			// This check runs once per item, so one pass can both show and hide the arrows.
			if(bottomAnchored){
				if(item.posY<itemTop)
					flashUpArrow();
				else if((item.posY+item.getItemHeight())>(itemTop+contentHeight))
					flashDownArrow();
			}else{
				if(item.posY<itemTop)
					flashUpArrow();
				else if((item.posY+item.getItemHeight())>(contentHeight+itemTop))
					flashDownArrow();
			}
		}
		g.setClip(clipX,clipY,clipW,clipH);
		if(hasLabels)
			paintHeader(g,active);
		if(mode!=-1)
			arrowBars.paint(g,overflowed);
		// The key handler is painted last so it overlays everything else.
		if(keyHandler!=null)
			keyHandler.paint(g);
	}

}
