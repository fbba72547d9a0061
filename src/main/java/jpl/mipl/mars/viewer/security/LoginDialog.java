/*
 * Builds a modal username and password prompt on a JOptionPane confirm dialog; the caller shows
 * it, checks the returned option, then reads the fields, which keep their text afterwards.
 */
package jpl.mipl.mars.viewer.security;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog asking the user for a user name and password.
 */
public class LoginDialog {

	protected String title;
	protected String message;
	protected JTextField userField;
	protected JPasswordField passField;

	public LoginDialog(String title, String username, String password, String message) {
		this.title = title;
		this.message = message;
		// A null username or password becomes an empty field; 20 is the field width in columns.
		userField = new JTextField(username == null ? "" : username, 20);
		userField.setName("username");
		passField = new JPasswordField(password == null ? "" : password, 20);
		passField.setName("password");
	}

	/**
	 * Shows the dialog and waits for the user.
	 * @return 0 (JOptionPane.OK_OPTION) when the user pressed OK
	 */
	public int showDialog(Component parent) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		// The message label spans both columns of row 0; the label and field pairs below take one
		// column each.
		c.gridwidth = 2;
		panel.add(new JLabel(message), c);
		c.gridwidth = 1;
		c.gridy = 1;
		panel.add(new JLabel("Username:"), c);
		panel.add(userField, c);
		c.gridy = 2;
		panel.add(new JLabel("Password:"), c);
		panel.add(passField, c);
		// Asks for focus when the field joins the dialog, so typing starts in the password field.
		passField.addAncestorListener(new javax.swing.event.AncestorListener() {
			public void ancestorAdded(javax.swing.event.AncestorEvent e) { passField.requestFocusInWindow(); }
			public void ancestorRemoved(javax.swing.event.AncestorEvent e) {}
			public void ancestorMoved(javax.swing.event.AncestorEvent e) {}
		});
		return JOptionPane.showConfirmDialog(parent, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	}

	public String getUsername() {
		return userField.getText();
	}

	public String getPassword() {
		// Builds a new String from the password characters on each call.
		return new String(passField.getPassword());
	}
}
