/*
 * Collects an output directory and starts the queued commands in that directory. A text field is
 * preset from odc and can be filled through a directory chooser. OK creates a cancellable
 * ProgressProperties with progress indication and a ProgressWindow that observes it. A background
 * thread then runs odc.runCommandQueues and disposes of the progress window when it returns, while
 * the frame closes at once.
 */
package gui.swing;

import data.ProgressProperties;

import gui.generic.IDialogs;
import gui.generic.OverviewDialogCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;

/**
 * This frame is opened when command queues are started for execution. It allows
 * selection of an output directory and opens a progress window after OK is
 * pressed.
 * 
 * @see gui.swing.ProgressWindow
 */
public class ProcessingWindow extends JFrame {
	/**
	 * The constructor makes the frame visible itself, so callers only need to create it; lang
	 * indexes every Text label array.
	 */
	public ProcessingWindow(int lang, IDialogs dialogs, OverviewDialogCore odc) {
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle(Text.LABEL_PROCESSING[lang]);
		this.setIconImage((new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png"))).getImage());
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		// --- Output directory selection ---
		Container directory = new Container();
		directory.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JLabel lblDir = new JLabel(Text.LABEL_OUTPUT_FOLDER[lang]);
		// Final so the listeners can read it; OK passes the field's text as it is at press time,
		// so typed edits count as well as chooser results.
		final JTextField txtOutDir = new JTextField(30);
		txtOutDir.setText(odc.getPresetOutputDir());
		JButton btnDir = new JButton(Text.LABEL_BROWSE[lang]);
		
		directory.add(lblDir);
		directory.add(txtOutDir);
		directory.add(btnDir);
		contentPane.add(directory, BorderLayout.CENTER);
		
		btnDir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Text.LABEL_OUTPUT_FOLDER[lang]);
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				
				int result = fc.showDialog(ProcessingWindow.this, Text.LABEL_SELECT[lang]);
				// Any other result, such as closing the chooser, leaves the current field text
				// unchanged.
				if (result == JFileChooser.APPROVE_OPTION) {
					File selected = fc.getSelectedFile();
					// output must be a directory; use the parent if something else was selected
					if (!selected.isDirectory()) {
						selected = selected.getParentFile();
					}
					txtOutDir.setText(selected.toString());		
				}
			}
		});
		
		// --- OK and cancel button ---
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		
		JButton btnOK = new JButton(Text.LABEL_OK[lang]);
		JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
		
		buttons.add(btnOK);
		buttons.add(btnCancel);
		contentPane.add(buttons, BorderLayout.SOUTH);
		
		// make OK button the default button (pressed by Return)
		this.getRootPane().setDefaultButton(btnOK);
		
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// progress indication and cancelling are both enabled
				final ProgressProperties props = new ProgressProperties(true, true);
				final JFrame progressWindow = new ProgressWindow(lang, Text.MESSAGE_PROCESS_IMAGES[lang], props);
				// The window is registered as observer before the worker starts, so every progress
				// change the worker reports reaches the bar.
				props.addObserver((ProgressWindow) progressWindow);
				progressWindow.setVisible(true);
				
				// The queues run off the event thread, so the progress bar and its cancel button
				// keep responding while work runs.
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							odc.runCommandQueues(props, txtOutDir.getText());
						} catch (IOException ex) {
							dialogs.errorMessage(Text.MESSAGE_LOAD_MULTIPLE_ERROR[lang]);
						}
						// Also reached after an IOException has been reported, so the global count
						// is raised whenever the user did not cancel, even if loading failed.
						if (!props.isCancelled()) {
							GlobalInfos.incNumUpTo(30, 3);
						}
						progressWindow.dispose();
					}
				};
				t.start();
				
				// Disposed right after the thread starts, without waiting; the thread keeps its
				// own references to props, the text field and the progress window.
				ProcessingWindow.this.dispose();
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ProcessingWindow.this.dispose();
			}
		});
		
		// --- set characteristics ---
		this.pack();
		// Centering comes after pack because only pack fixes the frame's final size.
		this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
		
		ArrayList<Component> widgets = new ArrayList<Component>();
		widgets.add(btnOK);
		widgets.add(btnCancel);
		GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
		
		this.setVisible(true);		
	}
}
