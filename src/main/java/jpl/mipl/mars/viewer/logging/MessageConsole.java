package jpl.mipl.mars.viewer.logging;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <p>Captures what the application writes to a standard stream and appends
 * it to a text component, while still echoing it to the original stream.
 * Listeners are told each time a message is appended.</p>
 */
public class MessageConsole {

	protected JTextComponent textComponent;

	protected List<LogEventListener> listeners = new CopyOnWriteArrayList<LogEventListener>();

	public MessageConsole(JTextComponent textComponent) {
		this.textComponent = textComponent;
	}

	public void addLogEventListener(LogEventListener l) {
		listeners.add(l);
	}

	/**
	 * Redirects System.err to the text component.
	 * @param textColor colour of the captured text (where the document shows it)
	 * @param echo stream that still receives the output, or null
	 */
	public void redirectErr(Color textColor, PrintStream echo) {
		ConsoleOutputStream cos = new ConsoleOutputStream(textColor, echo);
		System.setErr(new PrintStream(cos, true));
	}

	protected void append(final String message, final SimpleAttributeSet attributes) {
		Runnable r = new Runnable() {
			public void run() {
				Document doc = textComponent.getDocument();
				try {
					doc.insertString(doc.getLength(), message, attributes);
					textComponent.setCaretPosition(doc.getLength());
				} catch (BadLocationException ex) {
					// nothing to do: the end of the document is always valid
				}
				for (LogEventListener l : listeners)
					l.logEventOccured();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Collects written bytes and hands them over on each flush.
	 */
	class ConsoleOutputStream extends ByteArrayOutputStream {
		SimpleAttributeSet attributes;
		PrintStream echo;

		ConsoleOutputStream(Color textColor, PrintStream echo) {
			this.echo = echo;
			if (textColor != null) {
				attributes = new SimpleAttributeSet();
				StyleConstants.setForeground(attributes, textColor);
			}
		}

		public synchronized void flush() {
			String message = toString();
			if (message.length() == 0)
				return;
			reset();
			if (echo != null) {
				echo.print(message);
				echo.flush();
			}
			append(message, attributes);
		}
	}
}
