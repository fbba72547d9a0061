package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Panel to pick a date and time of day in a chosen time zone (UTC or the
 * local zone).  Pressing its button fires the property "dateInMillis"
 * (Long, milliseconds since the epoch); choosing another zone fires
 * "dateTimeZone" (the zone id).
 */
public class DateTimePanel extends JPanel {

	protected static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	protected static final String[] ZONES = { "UTC", "Local" };

	protected JSpinner dateSpinner;
	protected JSpinner.DateEditor dateEditor;
	protected JComboBox zoneBox;
	protected JButton applyButton;
	protected TimeZone zone = TimeZone.getTimeZone("UTC");

	public DateTimePanel() {
		buildUI();
	}

	protected void buildUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		dateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
		dateEditor = new JSpinner.DateEditor(dateSpinner, DATE_FORMAT);
		dateEditor.getFormat().setTimeZone(zone);
		dateSpinner.setEditor(dateEditor);

		zoneBox = new JComboBox(ZONES);
		zoneBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String oldId = zone.getID();
				zone = zoneBox.getSelectedIndex() == 1 ? TimeZone.getDefault()
					: TimeZone.getTimeZone("UTC");
				dateEditor.getFormat().setTimeZone(zone);
				dateEditor.getTextField().setValue(dateSpinner.getValue());
				firePropertyChange("dateTimeZone", oldId, zone.getID());
			}
		});

		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				long millis = ((Date) dateSpinner.getValue()).getTime();
				firePropertyChange("dateInMillis", null, Long.valueOf(millis));
			}
		});

		JPanel fieldPanel = new JPanel();
		fieldPanel.add(new JLabel("Date (" + DATE_FORMAT + "):"));
		fieldPanel.add(dateSpinner);
		fieldPanel.add(zoneBox);
		add(fieldPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(applyButton);
		add(buttonPanel);
	}

	public void setButtonText(String text) {
		applyButton.setText(text);
	}

	/**
	 * @param millis the date in milliseconds since the epoch
	 */
	public void setDate(long millis) {
		dateSpinner.setValue(new Date(millis));
	}

	/**
	 * @return the date shown, formatted in the chosen time zone
	 */
	public String getCalDate() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(zone);
		return format.format((Date) dateSpinner.getValue()) + " " + zone.getID();
	}
}
