/*
 * Hosts a vertical list of widgets on a MIDP canvas, with one widget holding focus and a MenuForm
 * navigator drawn over them. A message box and a modal dialog sit in static fields, so every
 * canvas shares them. keyPressed routes each key in turn to an open dialog, then the navigator,
 * then the focused widget, and finally the subclass's handleKeyEvent. Unconsumed up and down keys
 * move the focus, and widgets are shifted so the focused one stays in view. paint draws the
 * background, then either the subclass's own content or the widgets, the navigator and whichever
 * dialog is open.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding a list of widgets with one focused, a MenuForm navigator, and message and modal
 * dialogs shared by all instances.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener
{
    /**
     * Widgets in display order; focusIndex indexes into it, and addComponent marks the first one
     * added as selected.
     */
    private Vector widgets;
    
    private int focusIndex;
    
    /**
     * Index of the first widget paint draws; only the constructor and clearItems set it, both to
     * 0.
     */
    private int firstVisible;
    
    private Image backgroundImage;
    
    private int backgroundColor;
    
    public MenuForm navigator;
    
    /**
     * Static, so one modal dialog is shared by every canvas; handleDialogKey sets it back to null
     * when it closes, and paint draws it in preference to the message box.
     */
    public static MessageBox modalDialog;
    
    /**
     * Created by the first showMessage call and reused after that; messageShowing, not whether
     * this is null, decides whether it is drawn or receives keys.
     */
    public static MessageBox messageBox;
    
    /**
     * Overwritten by each constructed canvas; showScreen and showMain switch screens through it.
     */
    public static Display display;
    
    private boolean messageShowing;
    
    
    private boolean fullScreen;
    
    public ShareForm currentScreen;
    
    
    /**
     * Returning true makes paint stop after the background, so the subclass draws everything else
     * itself.
     */
    public abstract boolean paintContent (Graphics graphics);
    
	/**
	 * Called at the end of keyPressed unless a dialog took or blocked the key; a true result
	 * forces a repaint.
	 */
	public abstract boolean handleKeyEvent (int keyCode);
    
    public final void showScreen (ShareForm screen)
    {
        currentScreen = screen;
        display.setCurrent (currentScreen);
        System.gc ();
    }
    
    
    public void showMain ()
    {   
        // Clearing currentScreen records that this canvas, not a form, is current again.
        currentScreen = null;
        display.setCurrent (this);
        System.gc ();
    }
    
    
    public final void commandAction (Command command, Displayable displayable)
    {
        
    }
    
    

	public abstract void onShare(String gameNumber,String phoneNumber);

    public final void keyPressed (int gameCode)
    {
        // 	 If the messagebox is showing
		  if(true == handleDialogKey(gameCode,false)){
			  
			  repaint();
			  return;
		 }
        else  if (messageShowing){
           
            // While the message box stays open, every other key is swallowed, so neither the
            // navigator nor the widgets react.
            repaint ();
            return;
        }
		   
		   	// The navigator gets the key before the focused widget does.
		   	boolean handlerFound = navigator.handleKey(gameCode);

		   	if (widgets.size () > 0 && false == handlerFound){
			   	Widget widget = (Widget) widgets.elementAt (focusIndex);

			   	if (false == widget.dispatchKey(gameCode)){
			   		// Compared by absolute value, so a key reported with either sign matches the
			   		// stored direction codes.
			   		int keyCode = Math.abs(gameCode);
			   		if(keyCode == UiUtil.keyDown)
			   		{
			   			handlerFound = true;
			   			widget.selected = false;
			   			// Down moves to the next index and up to the previous one, both clamped to
			   			// the list.
			   			focusIndex = Math.min(focusIndex + 1, widgets.size() - 1);
			   			;
			   			widget = (Widget) widgets.elementAt(focusIndex);
			   			widget.selected = true;
			   		}else if(keyCode == UiUtil.keyUp)
			   		{
			   			handlerFound = true;
				   	    widget.selected = false;
				   	    focusIndex = Math.max(focusIndex - 1, 0);							
						widget = (Widget) widgets.elementAt(focusIndex);
						widget.selected = true;
				   }
				   // The offset is taken from the widget now focused, and only when its enabled
				   // flag is false; every widget with that flag false is then shifted by the same
				   // amount, so the list scrolls as one. Example: computeScrollOffset returning
				   // -20 moves each such widget up 20 pixels.
				   int scroll = !widget.enabled ? widget.computeScrollOffset(navigator.getContentEnd(),navigator.itemTop) : 0;
				   if (scroll != 0){
						for (int i = 0;i < widgets.size();i++){
							 final Widget w=(Widget) widgets.elementAt(i);
							  if (!w.enabled){
							  	w.setOffset(w.offsetX,w.offsetY + scroll);
							  }
						}
				   }
			   	}else{
					// The same scroll step runs after the widget consumed the key, but only when
					// the navigator holds no items.
					if (navigator.items.size() == 0){
						int scroll = !widget.enabled ? widget.computeScrollOffset(navigator.getContentEnd(),navigator.itemTop) : 0;
						if (scroll != 0){
							for (int i = 0;i < widgets.size();i++){
								final Widget w=(Widget) widgets.elementAt(i);
								if (!w.enabled){
									w.setOffset(w.offsetX,w.offsetY + scroll);
								}
							}
						} 
					}
					handlerFound = true;
				}
		}
		 
		// The non-short-circuit | makes handleKeyEvent run even when the key was already handled;
		// serviceRepaints then finishes the paint before returning.
		if (true == (handlerFound | handleKeyEvent(gameCode))){
			repaint();
			serviceRepaints();
		}
	}
    
   
    public final void paint (Graphics g)
    {
        // Hands the graphics font to UiUtil for this paint pass.
        UiUtil.setFont (g.getFont ());
        
        int width = g.getClipWidth ();
        int height = g.getClipHeight ();
        
        g.setColor (backgroundColor);
        // The fill covers the whole canvas, while the image is centred on the clip size.
        g.fillRect (0, 0, getWidth (), getHeight ());
        
        if (null != backgroundImage)
        {
            g.drawImage (backgroundImage, (width / 2), (height / 2),
                            Graphics.HCENTER | Graphics.VCENTER);
        }
        
        if (true == paintContent(g)){
			return;
        }
        
        final int clipX = g.getClipX ();
        
        final int clipY = g.getClipY ();
        final int clipWidth = g.getClipWidth ();
        
        final int clipHeight = g.getClipHeight ();
        
        // With no navigator items, widgets are clipped to the navigator's view rectangle; the
        // saved clip is restored afterwards so the navigator and dialogs draw under the original
        // clip.
        if (navigator.items.isEmpty ())
        {
            g.setClip (navigator.itemX, navigator.topMargin,
                          navigator.viewWidth, navigator.viewHeight);
        }
        
        for (int i = firstVisible; i < widgets.size (); i++)
        {
            final Widget widget = (Widget) widgets.elementAt (i);
            widget.paint (g);
        }
        
        if (navigator.items.isEmpty ())
        {
            g.setClip (clipX, clipY, clipWidth, clipHeight);
        }
        
        // The navigator is drawn inactive while any dialog is open.
        boolean active = !messageShowing && null == modalDialog;
        
        navigator.paint (g, false, false, active);
        
        // Only one dialog is drawn, and the modal dialog wins over the message box.
        if (null != modalDialog)
        {
            modalDialog.paint (g);
        }
        else if (messageShowing)
        {
            messageBox.paint (g);
        }
    }
    
    
    public BaseCanvas (boolean fullScreenMode, Display newDisplay)
    {
        widgets = new Vector ();
        focusIndex = 0;
        firstVisible = 0;
        backgroundImage = null;
        backgroundColor = 0x000000;
        navigator = new MenuForm (this);
        messageShowing = false;
        fullScreen = false;
        currentScreen = null;
        
        // Direction codes are read from the canvas only once, while both keyDown and keyLeft are
        // still 0.
        if (UiUtil.keyDown == 0 && UiUtil.keyLeft == 0)
        {
            UiUtil.setDirectionKeyCodes (this.getKeyCode (UP),
                                         this.getKeyCode (DOWN),
                                         this.getKeyCode (LEFT),
                                         this.getKeyCode (RIGHT),
                                         this.getKeyCode (FIRE));
        }
        
        // Full-screen setup failures are printed and construction continues.
        try
        {
            fullScreen = fullScreenMode;
            display = newDisplay;
            this.setFullScreenMode (fullScreenMode);
            this.registerCommandListener ();
        }
        catch (final Exception e)
        {
            
            e.printStackTrace ();

        } 
    }
    
    public abstract void sizeChanged (int w, int h);
    
    public abstract void onDialogAnswer(final int answer);
    
    public abstract void onCommand(int index, final String text, int command, int category);
    
    public abstract void onBack(int index, int command);
    
    public abstract void onMenuCommand(int index, int command);
    
    public abstract void onSelectionChanged(final Widget widget);
    
    public final void clearItems ()
    {
        focusIndex = 0;
        firstVisible = 0;
        widgets.removeAllElements ();
    }
    
    
    public final void addComponent (Widget widget)
    {
        widgets.addElement (widget);
        
        // The first widget added becomes selected, matching focusIndex 0; later ones start
        // unselected.
        if (widgets.size () == 1)
        {
            widget.selected = true;
        }
        else
        {
            widget.selected = false;
        }
    }
    
    
    public final Widget getItem (int index)
    {
        
        // Indexes at or beyond the size give null; a negative index is not checked here.
        if (widgets.size () <= index)
        {
            
            return null;
        }
        
        if (widgets.size () == 0)
        {
            
            return null;
        }
        
        
        return (Widget) widgets.elementAt (index);
    }
    
    
    public final void setBackground (Image image, int color)
    {
        backgroundImage = image;
        backgroundColor = color;
    }
    
    
    private void registerCommandListener () throws Exception
    {
        this.setCommandListener (this);
    }
    
    
    public void showNotify ()
    {
        // Re-registers this canvas as its own command listener each time it is shown.
        this.setCommandListener (this);
    }
    
    
    public final boolean allItemsValid ()
    {
        boolean validItems = true;
        
        // Stops at the first widget that is not focusable; an empty list gives true.
        for (int i = 0; true == validItems && i < widgets.size (); i++)
        {
            final Widget widget = (Widget) widgets.elementAt (i);
            validItems &= widget.isFocusable ();
        }
        
        return validItems;
    }
    
    
    public final synchronized boolean handleDialogKey (int keyCode,
            boolean forceClose)
    {
        boolean dialogClose = false;
        
        if (null != modalDialog)
        {
            // The dialog's handleKey runs even when forceClose is set; either a true result or
            // forceClose closes it.
            if (true == modalDialog.handleKey (keyCode) || true == forceClose)
            {
                dialogClose = true;
                modalDialog = null;
            }
        }
        else if (messageShowing)
        {
            // messageShowing is cleared during the box's handleKey and set again only if the box
            // stays open; the message box is consulted only when no modal dialog exists.
            messageShowing = false;
            if (true == messageBox.handleKey (keyCode) || true == forceClose)
            {
                
                dialogClose = true;
            }
            else
            {
                messageShowing = true;
            }
        }
        
        // True only when a dialog closed on this call.
        return dialogClose;
    }
    
    
    public final void showMessage (String title, String message, int type, int flags)
    {
        messageShowing = true;
        
        
        // The box is built once and then reused, so every canvas shows messages in the same
        // instance.
        if (null == messageBox)
        {
            messageBox = new MessageBox (this, title, type, flags, message);
        }
        else
        {
            messageBox.show (this, title, type, flags, message);
        }
        
        repaint ();
    }
    
    
    /**
     * The progress goes to the message box, which takes precedence over the
     * modal dialog.
     */
    public final void setDialogProgress (int progress)
    {
        // Does nothing when no dialog is open; serviceRepaints makes the new progress paint before
        // returning.
        if (messageShowing)
        {
            messageBox.setProgress (progress);
            repaint ();
            serviceRepaints ();
        }
        else if (modalDialog != null)
        {
            modalDialog.setProgress (progress);
            repaint ();
            serviceRepaints ();
        }
    }
}
