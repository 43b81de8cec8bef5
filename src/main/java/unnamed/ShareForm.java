/*
 * A form that collects a numeric game value and a phone number. Share passes both to the canvas's
 * onShare only when neither field is empty, and Back returns to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ShareForm extends Form implements CommandListener{
	private BaseCanvas listener;
	private TextField gameField = null;
	private TextField cliField = null;
	
	public ShareForm ( BaseCanvas canvas ){
		super(Strings.get("keyShareGame"));
		listener = canvas;
		buildForm();
	}

	private void buildForm() {
		try {
			this.setCommandListener( this );
			
			this.addCommand( new Command ( Strings.get("keyShare"), Command.OK, 1 ) );
			this.addCommand( new Command ( Strings.get("keyBack"), Command.CANCEL, 1 ) );
			
			gameField = new TextField (Strings.get("keyGame"),"", 100, TextField.NUMERIC);
			cliField = new TextField (Strings.get("keyCLI"),"", 150,TextField.PHONENUMBER );

			this.append(gameField);
			this.append(cliField);
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * Share needs both fields non-empty; otherwise the command does nothing and the form stays
	 * shown.
	 */
	private boolean hasInput()
	{
		if(gameField.size()==0)
			return false;
		else if(cliField.size()==0)
			return false;
		else
			return true;
	}

	public final void commandAction(Command com,Displayable d) {
		// Commands are matched by their localized label text, so the two labels must stay
		// distinct.
		if (0 == com.getLabel().compareTo(Strings.get("keyBack")))
		{
			listener.showMain();
		}
		else if ( 0 == com.getLabel().compareTo(Strings.get("keyShare")) && this.hasInput() )
		{
			listener.onShare(gameField.getString(),cliField.getString());
		}
	}
	
}
