package com.evromex.gui.renoir;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * InputMap that can be created as a copy of the bindings of another InputMap.
 */
public class GvInputMap extends InputMap {

   public GvInputMap() {
      super();
   }


   /**
    * allKeys also lists the template's parent bindings and get resolves them, so this copy holds
    * them directly and has no parent.
    */
   public GvInputMap(InputMap template) {

      this();

      // clone the template
      KeyStroke[] keystrokes = template.allKeys();
      // allKeys returns null for a map with no bindings.
      if (keystrokes != null) {

         for (int i = 0;  i < keystrokes.length;  i++) {
            KeyStroke keystroke = keystrokes[i];
            put(keystroke, template.get(keystroke));
         }

      }

   }


}
