/*
 * Turns numeric key presses into characters the way a phone keypad does. Repeated presses of one
 * key within 750 ms cycle through that key's characters, while a different key, a longer pause or
 * a non-digit key starts a new character. All state is static, so there is one shared input
 * session, and getNextChar both reads and updates it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class MultiTapInput {
    /**
     * Time of the last accepted digit press; 0 makes the next press count as new.
     */
    private static long lastKeyTime = 0;
    /**
     * Stored as a key index from 0 to 9, not as a raw key code.
     */
    private static int lastKeyCode = -1;
    /**
     * Row of the tables in use; it is private and never reassigned here, so row 0 is always used.
     */
    private static int tableIndex = 0;
    /**
     * Position of the next character within the current key's string.
     */
    private static int charIndex = 0;
    private static String currentChars;
    /**
     * Set by each digit call to getNextChar: true when a new character began, false when the
     * previous one was replaced by the next in its cycle.
     */
    public static boolean keyChanged;
    
    /**
     * Any value other than CAPS selects the lower-case table.
     */
    public static String inputMode = "SIMPLE"; // "CAPS" selects the upper-case table

    /**
     * Indexed as [tableIndex][key index]; each string lists the characters one key cycles through,
     * so key 2 in row 0 gives a, b, c, 2.
     */
    public static String[][] lowerCaseTable = {
        {
            "0+", "1.@&;_',?!-:()~/'\\", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
        },
        {
            "0+", "1&;_',?.!@-:()~", "abc2ä", "def3", "ghi4", "jkl5", "mno6ö", "pqrs7ß", "tuv8ü", "wxyz9"
        },
        {
            "0+", "1&;_',?.!@-:()~", "abc2à", "def3éè", "ghi4íìî", "jkl5", "mno6óò", "pqrs7", "tuv8úù", "wxyz9"
        }, 
        {
            "0+", "1&;_',?.!@-:()~", "abc2àâç", "def3éèêë", "ghi4îï", "jkl5", "mno6ôœ", "pqrs7", "tuv8ùû", "wxyz9"
        },
        {
            "0+", "1&;_',?.!@-:()~", "abc2á", "def3é", "ghi4í", "jkl5", "mno6ñó", "pqrs7", "tuv8úü", "wxyz9"
        }
    };
    
    public static String[][] upperCaseTable = {
        {
            "0+", "1.@&;_',?!-:()~/'\\", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
        },
        {
            "0+", "1&;_',?.!@-:()~/'\\", "abc2ä", "def3", "ghi4", "jkl5", "mno6ö", "pqrs7ß", "tuv8ü", "wxyz9"
        },
        {
            "0+", "1&;_',?.!@-:()~", "abc2à", "def3éè", "ghi4íìî", "jkl5", "mno6óò", "pqrs7", "tuv8úù", "wxyz9"
        }, 
        {
            "0+", "1&;_',?.!@-:()~", "abc2àâç", "def3éèêë", "ghi4îï", "jkl5", "mno6ôœ", "pqrs7", "tuv8ùû", "wxyz9"
        },
        {
            "0+", "1&;_',?.!@-:()~", "abc2á", "def3é", "ghi4í", "jkl5", "mno6ñó", "pqrs7", "tuv8úü", "wxyz9"
        }
    };

    static {
        // language codes and a symbol-only key table, built but not used
        String[] languageCodes = {"EN", "DE", "IT", "FR", "ES"};
        String[][] symbolicTable = {
            {
                "+", ".@&;_',?!-:()~/'\\", "", "", "", "", "", "", "", ""
            },
            {
                "+", ".@&;_',?!-:()~/'\\", "", "", "", "", "", "", "", ""
            },
            {
                "+", ".@&;_',?!-:()~/'\\", "", "", "", "", "", "", "", ""
            }, 
            {
                "+", ".@&;_',?!-:()~/'\\", "", "", "", "", "", "", "", ""
            },
            {
                "+", ".@&;_',?!-:()~/'\\", "", "", "", "", "", "", "", ""
            }
        };
    }
    
    /**
     * All members are static, so no instances are made.
     */
    private MultiTapInput() {
	}

    public static boolean isNewKeyPress(int keyCode) {
        final long now = System.currentTimeMillis();
        
        // lastKeyCode holds an index, so the key code is converted before comparing.
        if (now - lastKeyTime <= 750 && lastKeyCode == keyCode - Canvas.KEY_NUM0) {
            return false;
        }
        
        return true;
    }
    
    public static String getNextChar(int keyCode, boolean flushOnly) {
        
        // KEY_NUM0 is '0', so the keys '0' to '9' become indexes 0 to 9. Any other key
        // falls outside that range.
        int keyIndex = keyCode - Canvas.KEY_NUM0;

        // In flush mode a digit key returns the digit itself and touches no cycle state.
        if (true == flushOnly && keyIndex >= 0 && keyIndex <= 9)
        {
            // just return current key as is without any further processing
            keyChanged = true;
            return String.valueOf(keyIndex);
        }
        
        if (keyIndex >= 0 && keyIndex <= 9) {

            keyChanged = isNewKeyPress(keyCode);
        
            // get current time
            final long now = System.currentTimeMillis();
              
            // find out if this is the first keystroke, or a new key
            if (true == keyChanged)
            {
                // A new key starts again at the first character of its string.
                charIndex = 0;
            }
            
            if (inputMode.equals("CAPS")) // uppercase
            {
                final String characters = upperCaseTable[tableIndex][keyIndex];

                if (!characters.equals("")) {
                    final int index = charIndex;
                    currentChars = characters.substring(index, index + 1);
                    lastKeyTime = now;
                    lastKeyCode = keyIndex;
                    ++charIndex;

                    // Wrapping back to 0 lets a fifth quick press of key 2 (a, b, c, 2) return a
                    // again.
                    if (charIndex >= characters.length()) {
                        charIndex = 0;
                    }
                }
                else{
                    currentChars = null;
                }
                // return the character which is currently selected
              
                return currentChars;
            }
            else
            {
                final String characters = lowerCaseTable[tableIndex][keyIndex];

                // Same steps as the upper-case branch, applied to the lower-case table.
                if (!characters.equals("")) {

                    currentChars = characters.substring(charIndex, charIndex + 1);
                    lastKeyTime = now;
                    lastKeyCode = keyIndex;
                    ++charIndex;

                    if (charIndex >= characters.length()) {
                        charIndex = 0;
                    }
                }
                else
                {
                    currentChars = null;
                }
                return currentChars;
            }
            
        } else {
            // Clearing the time makes the next digit press start a new character.
            lastKeyTime = 0;
            return null;
        }
        
        
    }
    
}
