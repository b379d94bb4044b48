/*
 * Implements IDialogs with Swing option panes: error and warning messages and a yes/no quit
 * confirmation, each placed over the owner component and titled from Text in the language index
 * given at construction; opening a URL is handed to GUIUtils.
 */
package gui.swing;

import gui.generic.IDialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

import resources.Text;

import utils.GUIUtils;

/**
 * Glue to actual dialog windows implemented by Swing.
 */

public class Dialogs implements IDialogs {

  private int lang;
  private Component owner;
  
  
  public Dialogs(int lang, Component owner) {
    this.lang = lang;
    this.owner = owner;
  }

  
  public void errorMessage(String message) {
    JOptionPane.showMessageDialog(owner, message, Text.LABEL_ERROR[lang], JOptionPane.ERROR_MESSAGE);
  }
  
  public void warningMessage(String message) {
    JOptionPane.showMessageDialog(owner, message, Text.LABEL_WARNING[lang], JOptionPane.WARNING_MESSAGE);
  }
  
  public boolean quitDialog() {
    int result = JOptionPane.showConfirmDialog(owner, Text.MESSAGE_CONFIRM_QUIT[lang], Text.LABEL_QUIT[lang],
                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Only an explicit Yes returns true; No, or closing the dialog, gives false.
    if (result == JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }
  
  public void openURL(String url) {
    GUIUtils.openURL(url);
  }
  
}
