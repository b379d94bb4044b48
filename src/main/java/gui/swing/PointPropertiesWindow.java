package gui.swing;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import resources.Text;

import utils.GUIUtils;

/**
 * The point properties window provides access to all properties of a locator point.
 * It is only active while a single point is selected.
 */
public class PointPropertiesWindow extends JFrame implements Observer {
	
	private EditorDialogCore dc; // The DialogCore this window interacts with.
	private JLabel lblType; // The displayed label for the point type.
	private JLabel lblPosition; // The displayed label for the point position.
	private JComboBox cbxType; // A combo box to change the type of the selected point.
	private JComboBox cbxPosition; // A combo box to change the position of the selected point.
	private JButton btnDelete; // A button to delete the selected point.
	private JButton btnOK; // A button to close the this window.
	private boolean ignoreTypeChange = false; // If set to true, this prevents the point type combobox to
	//call setSelectedPointType() in the DialogCore when set via code.
	private boolean ignorePositionChange = false; // If set to true, this prevents the point position combobox to
	//call setSelectedPointPosition() in the DialogCore when set via code.
	private final Object refillLock = new Object();
	
	/**
	 * The point properties window provides access to all properties of a locator point.
	 * It is only active while a single point is selected.
	 * @param lang The index of the language to be used.
	 * @param dc The editor dialog core.
	 */
	public PointPropertiesWindow(int lang, EditorDialogCore dc) {
		super();
		
		this.dc = dc;
		
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle(Text.LABEL_POINT_PROPERTIES[lang]);
		setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
		
		lblType = new JLabel(Text.LABEL_TYPE[lang]);
		// A single placeholder item; update() replaces the contents at the end of the constructor.
		cbxType = new JComboBox(new String[]{Text.LABEL_NO_POINT_SELECTED[lang]});
		lblPosition = new JLabel(Text.LABEL_POSITION[lang]);
		cbxPosition = new JComboBox(new String[]{Text.LABEL_NO_POINT_SELECTED[lang]});
		JPanel pnlSeperator = new JPanel();
		pnlSeperator.setPreferredSize(new Dimension(10, 10));
		pnlSeperator.setOpaque(false);
		btnDelete = new JButton(Text.LABEL_DELETE[lang]);
		btnOK = new JButton(Text.LABEL_OK[lang]);
		
		lblType.setEnabled(false);
		lblType.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblType.setHorizontalAlignment(JLabel.TRAILING);
		lblPosition.setEnabled(false);
		lblPosition.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblPosition.setHorizontalAlignment(JLabel.TRAILING);
		cbxType.setEnabled(false);
		cbxPosition.setEnabled(false);
		btnDelete.setEnabled(false);
		btnOK.setEnabled(true);
		getRootPane().setDefaultButton(btnOK);

		
		cbxType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one. Only the latter is forwarded, so each change reaches the dialog core once.
				if(event.getStateChange() == ItemEvent.SELECTED) {
					if(!ignoreTypeChange){
						dc.setSelectedPointType(event.getItem());
					}
				}
			}
		});
		
		cbxPosition.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if(event.getStateChange() == ItemEvent.SELECTED) {
					if(!ignorePositionChange){
						dc.setSelectedPointPosition(event.getItem());
					}
				}
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The window closes after deleting, since the point it showed is gone.
				dc.doDelete();
				dispose();
			}
		});
		
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		
		
		JPanel type = new JPanel();
		type.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		type.add(lblType);
		type.add(cbxType);
		
		JPanel position = new JPanel();
		position.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		position.add(lblPosition);
		position.add(cbxPosition);

		JPanel properties = new JPanel();
		properties.setBorder(new EmptyBorder(10, 10, 10, 10));
		properties.setLayout(new BorderLayout());
		properties.add(type, BorderLayout.NORTH);
		properties.add(pnlSeperator, BorderLayout.CENTER);
		properties.add(position, BorderLayout.SOUTH);
		
		JPanel buttons = new JPanel();
		buttons.setBorder(new EmptyBorder(10, 10, 10, 10));
		buttons.setLayout(new BorderLayout());
		buttons.add(btnDelete, BorderLayout.NORTH);
		buttons.add(btnOK, BorderLayout.SOUTH);
		
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(properties, BorderLayout.NORTH);
		contentPane.add(buttons, BorderLayout.SOUTH);
		
		
		pack();
		ArrayList<Component> labels = new ArrayList<Component>();
		labels.add(lblType);
		labels.add(lblPosition);
		// Label widths are measured after the first pack and equalized so both combo boxes start
		// at the same x. The second pack applies them.
		GUIUtils.equalizeWidgets(labels, 0, 0, 1);
		pack();
		// Initial sync with the dialog core; update ignores both of its arguments.
		update(null, null);
	}

	
	/**
	 * Is called whenever something in the DialogCore has been changed or a point has been selected/deselected.
	 * Sets the combo boxes accordingly and disables/enables them.
	 */
	public void update(Observable o, Object arg) {
		boolean selected = dc.isSinglePointSelected();
		List types = dc.getAvailableTypes();
		List positions = dc.getAvailablePositions();
		
		// The event thread and the point validator's thread both call this, so one refill runs at
		// a time; otherwise one refill could clear the flags while the other still fires events.
		synchronized(refillLock) {
			// removeAllItems and addItem fire item events, and adding to an empty box selects that
			// item. The flag keeps these refills from being written back as a type change, so it must
			// be reset afterwards.
			ignoreTypeChange = true;
			cbxType.removeAllItems();
			for(Iterator it = types.iterator(); it.hasNext();) {
				cbxType.addItem(it.next());
			}
			// The lists are refilled even without a selection, but an item is chosen only when a
			// single point is selected. Any exception here is dropped, and the flag is still reset.
			try{
				if(selected) cbxType.setSelectedItem(dc.getSelectedPointType());
			}catch(Exception e) {}
			ignoreTypeChange = false;
		
			ignorePositionChange = true;
			cbxPosition.removeAllItems();
			for(Iterator it = positions.iterator(); it.hasNext();) {
				cbxPosition.addItem(it.next());
			}
			if(selected) cbxPosition.setSelectedItem(dc.getSelectedPointPosition());
			ignorePositionChange = false;
		}
		
		// Without a single selected point every control except OK is disabled, matching the state
		// set in the constructor.
		lblType.setEnabled(selected);
		cbxType.setEnabled(selected);
		lblPosition.setEnabled(selected);
		cbxPosition.setEnabled(selected);
		btnDelete.setEnabled(selected);
	}

}
