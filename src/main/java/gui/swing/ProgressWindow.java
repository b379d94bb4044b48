package gui.swing;

import data.ProgressProperties;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import resources.Text;

/**
 * This class opens a window with a progress bar and a cancel button. The progress
 * bar is indeterminate if no progress indication is available; the cancel button
 * is disabled if cancellation is not possible. Pressing cancel sets the cancelled
 * property in data.ProgressProperties.<br>
 * This class observes data.ProgressProperties to update the progress bar.
 */
public class ProgressWindow extends JFrame implements Observer {
	/**
	 * Range 0 to 1000; update scales progress by 10, so a progress of 100 fills the bar.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 1000);
	private ProgressProperties props;
	
	/**
	 * Creates a new progress window.
	 */
	public ProgressWindow(int lang, String message, ProgressProperties props) {
		this.props = props;
		
		this.setResizable(false);
		// The window close button does nothing; the window disappears only when code disposes it.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setTitle(Text.LABEL_PLEASE_WAIT[lang]);
		this.setIconImage((new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png"))).getImage());
		
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		
		JLabel label = new JLabel(message);
		label.setBorder(new EmptyBorder(10, 10, 0, 10));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(label, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setBorder(new EmptyBorder(10, 10, 0, 10));
		// Indeterminate when the properties give no progress values.
		progressBar.setIndeterminate(!props.hasProgressIndication());
		panel.add(progressBar);
		this.getContentPane().add(panel, BorderLayout.CENTER);
		
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
		btnCancel.setEnabled(props.canCancel());
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only sets the flag; stopping is up to the code that reads the properties, and
				// the window stays open until disposed.
				ProgressWindow.this.props.setCancelled(true);
			}
		});
		buttons.add(btnCancel);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
        
        this.pack();
        this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Scaled before the cast, so 42.7 becomes 427.
		progressBar.setValue((int) (props.getProgress() * 10));
	}
}
