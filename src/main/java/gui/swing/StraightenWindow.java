/*
 * Builds and runs the straighten dialog, where the user picks a rotation, mirroring, an output
 * size and a resolution level for the image held by the EditorDialogCore. The size comes either
 * from a preset format and orientation or from custom width and height in a chosen unit. Edits to
 * any of these feed getPresets, which asks dc for the resulting resolution and pixel counts and
 * shows them in lblResDetail. checkOK parses the size fields and decides whether OK and Preview
 * are enabled. Settings are restored from dc when the window opens and saved back when it closes.
 * OK converts the size to pixels, stores everything in dc's straighten settings and runs
 * dc.doStraighten on a background thread behind a progress window.
 */
package gui.swing;

import app.IPreviewGenerator;
import app.Utils;

import data.ProgressProperties;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;

/**
 * Raw JComboBox, Map and ArrayList types are used throughout, and this annotation silences the
 * unchecked warnings they cause.
 */
@SuppressWarnings("unchecked")
public class StraightenWindow
	extends JFrame
{
	//member variables for the key components:
	private JToggleButton btnRotLeft, btnRotRight, btnRot180, btnMirHor, btnMirVert;
	/**
	 * Both radio buttons share one ButtonGroup: preset mode uses cbxSetting and cbxOrientation,
	 * custom mode uses the two text fields and cbxUnit.
	 */
	private JRadioButton rbtPreset, rbtCustom;
	/**
	 * cbxOrientation holds Automatic, Portrait, Landscape at indexes 0 to 2, and cbxUnit holds
	 * pixels, inches, cm, mm at indexes 0 to 3; these indexes are what gets saved, so the order
	 * must stay fixed.
	 */
	private JComboBox cbxSetting, cbxOrientation, cbxUnit;
	private JTextField txtHor, txtVert;
	private JLabel lblX, lblResDetail, lblOrientation;
	/**
	 * Resolution level slider running from 1 to GlobalInfos.RES_LEVELS.
	 */
	private JSlider sldRes;
	private JButton btnOK, btnPreview;

	//other member variables:	
	private PreviewWindow previewWindow = null;
	/**
	 * Index into every Text label array and into the per-language default format names.
	 */
	private int lang;
	/**
	 * Last values parsed by checkOK, still in the unit shown in cbxUnit; imageAspect is width /
	 * height and is handed to the preview window.
	 */
	private float width, height, imageAspect;
	/**
	 * First value returned by dc.getStraightenPresets in the latest getPresets call; OK uses it to
	 * turn physical sizes into pixels.
	 */
	private int res;
	/**
	 * Set by a mouse click on the orientation box, so autoOrientation stops flipping the box.
	 * Cleared when the window closes.
	 */
	private boolean orientationChangedByUser = false;
	private boolean orientationFlipped = false; // set while a quarter turn has flipped Landscape
	/**
	 * Shared core that keeps settings between openings and does the image work.
	 */
	private EditorDialogCore dc;
	/**
	 * Maps each format name to an Object[] whose entries 0 and 1 are size strings and entry 2 is
	 * the unit item for cbxUnit, as read in getPresets.
	 */
	private Map formats;


	// initialization method:	
	public StraightenWindow(int lang, EditorDialogCore dc)
	{
		// With no EditWindow, OK does not set or clear a foreground window.
		this(lang, dc, null);
	}

	public StraightenWindow(final int lang, final EditorDialogCore dc, final EditWindow ew)
	{
		// On opening, restores toggle and radio states from dc's straighten settings, then the
		// widget values that windowClosed saved. After that it refreshes widget enabling and the
		// preset text.
		addWindowListener(new WindowListener()
		{
			public void windowOpened(WindowEvent e)
			{
				//reset previous state
				rotMode2buttons(dc.getStraightenSettings().rotMode);
				mirMode2buttons(dc.getStraightenSettings().mirMode);
				rbtPreset.setSelected(dc.getStraightenSettings().preset);
				rbtCustom.setSelected(!dc.getStraightenSettings().preset);
				// Array layout: 0 format item, 1 orientation index, 2 unit index, 3 and 4 the size
				// texts, 5 slider value. A null array or entry leaves that widget as the
				// constructor set it.
				Object[] settings = dc.getStraightenWindowSettings();
				if (settings != null)
				{
					if (settings[0] != null) { cbxSetting.setSelectedItem(settings[0]); }
					if (settings[1] != null) { cbxOrientation.setSelectedIndex(((Integer)settings[1]).intValue()); }
					if (settings[2] != null) { cbxUnit.setSelectedIndex(((Integer)settings[2]).intValue()); }
					if (settings[3] != null) { txtHor.setText((String)settings[3]); }
					if (settings[4] != null) { txtVert.setText((String)settings[4]); }
					if (settings[5] != null) { sldRes.setValue(((Integer)settings[5]).intValue()); }
				}
				// Enabling must follow the restored radio state, and getPresets(true) then refills
				// the size fields in preset mode.
				setSizeWidgets();
				getPresets(true);
			}

			public void windowClosing(WindowEvent e)
			{}

			// With DISPOSE_ON_CLOSE this also runs after dispose() from OK and Cancel, so state is
			// saved on every exit path.
			public void windowClosed(WindowEvent e)
			{
				//save state on close
				dc.getStraightenSettings().preset = (rbtPreset.isSelected());

				//close preview Window
				if (previewWindow != null)
				{ previewWindow.dispose(); }

				//closing Straighten Window
				dc.setStraightenWindowSettings(new Object[]{
					cbxSetting.getSelectedItem(),
					new Integer(cbxOrientation.getSelectedIndex()),  //save ComboBox-index and not the string, because the string depends on the language
					new Integer(cbxUnit.getSelectedIndex()),         //save ComboBox-index and not the string, because the string depends on the language
					txtHor.getText(),
					txtVert.getText(),
					new Integer(sldRes.getValue())
				});
				// Cleared so that on the next opening a quarter turn can flip the orientation box
				// again.
				orientationChangedByUser = false;
			}

			public void windowIconified(WindowEvent e) {}

			public void windowDeiconified(WindowEvent e) {}

			public void windowActivated(WindowEvent e) {}

			public void windowDeactivated(WindowEvent e) {}
		});
		
		this.lang = lang;
		this.dc = dc;
		// Fetched once; its key set becomes the items of cbxSetting.
		formats = GlobalInfos.getFormats();
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Text.LABEL_STRAIGHTEN[lang]);
		setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
		
		//Screen resolution
		final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		// Captured here for the final placement of the window at the end of the constructor.
		final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		
		getContentPane().setLayout(new BorderLayout());
		// Top row holding the rotate and mirror panels.
		Container transform = new Container();
		transform.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JPanel rotate = new JPanel();
		rotate.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(" "+Text.LABEL_ROTATE[lang]+" "),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));
		rotate.setOpaque(false);
		rotate.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		Icon icnRotLeft = new ImageIcon(ClassLoader.getSystemResource("resources/RotLeft.png"));
		Icon icnRotRight = new ImageIcon(ClassLoader.getSystemResource("resources/RotRight.png"));
		Icon icnRot180 = new ImageIcon(ClassLoader.getSystemResource("resources/Rot180.png"));
		btnRotLeft = new JToggleButton(Text.LABEL_ROTATE_LEFT[lang], icnRotLeft);
		btnRotRight = new JToggleButton(Text.LABEL_ROTATE_RIGHT[lang], icnRotRight);
		btnRot180 = new JToggleButton(Text.LABEL_ROTATE_180[lang], icnRot180);
		btnRotLeft.setMargin(new Insets(10, 10, 10, 10));
		btnRotLeft.setHorizontalTextPosition(AbstractButton.CENTER);
		btnRotLeft.setVerticalTextPosition(AbstractButton.BOTTOM);
		btnRotRight.setMargin(new Insets(10, 10, 10, 10));
		btnRotRight.setHorizontalTextPosition(AbstractButton.CENTER);
		btnRotRight.setVerticalTextPosition(AbstractButton.BOTTOM);
		btnRot180.setMargin(new Insets(10, 10, 10, 10));
		btnRot180.setHorizontalTextPosition(AbstractButton.CENTER);
		btnRot180.setVerticalTextPosition(AbstractButton.BOTTOM);
		rotate.add(btnRotLeft);
		rotate.add(btnRotRight);
		rotate.add(btnRot180);
		transform.add(rotate);
		// Makes the three rotate buttons act as at most one selected while still allowing all to
		// be off, which a ButtonGroup would not. The clicked button's state is read before
		// clearing. Example: Left on, click Right gives selected=true, all three cleared, Right
		// restored, so only Right stays on.
		ActionListener rotListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean selected = ((JToggleButton)e.getSource()).isSelected();
				btnRotLeft.setSelected(false);
				btnRotRight.setSelected(false);
				btnRot180.setSelected(false);
				((JToggleButton)e.getSource()).setSelected(selected);
				// The preview generator reads the toggle states on each draw, so a redraw shows
				// the new rotation.
				if (previewWindow != null) { previewWindow.redraw(imageAspect); }
			}
		};
		btnRotLeft.addActionListener(rotListener);
		btnRotRight.addActionListener(rotListener);
		btnRot180.addActionListener(rotListener);
		rotMode2buttons(dc.getStraightenSettings().rotMode);

		JPanel mirror = new JPanel();
		mirror.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(" "+Text.LABEL_MIRROR[lang]+" "),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));
		mirror.setOpaque(false);
		mirror.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		Icon icnMirHor = new ImageIcon(ClassLoader.getSystemResource("resources/MirHor.png"));
		Icon icnMirVert = new ImageIcon(ClassLoader.getSystemResource("resources/MirVert.png"));
		btnMirHor = new JToggleButton(Text.LABEL_MIRROR_HORIZONTAL[lang], icnMirHor);
		btnMirVert = new JToggleButton(Text.LABEL_MIRROR_VERTICAL[lang], icnMirVert);
		btnMirHor.setMargin(new Insets(10, 10, 10, 10));
		btnMirHor.setHorizontalTextPosition(AbstractButton.CENTER);
		btnMirHor.setVerticalTextPosition(AbstractButton.BOTTOM);
		btnMirVert.setMargin(new Insets(10, 10, 10, 10));
		btnMirVert.setHorizontalTextPosition(AbstractButton.CENTER);
		btnMirVert.setVerticalTextPosition(AbstractButton.BOTTOM);
		mirror.add(btnMirHor);
		mirror.add(btnMirVert);
		transform.add(mirror);
		// The mirror buttons are independent and both may be on. The setSelected call keeps the
		// state as it is, and only the preview redraw has an effect.
		ActionListener mirListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean selected = ((JToggleButton)e.getSource()).isSelected();
				((JToggleButton)e.getSource()).setSelected(selected);
				if (previewWindow != null) { previewWindow.redraw(imageAspect); }
			}
		};
		btnMirHor.addActionListener(mirListener);
		btnMirVert.addActionListener(mirListener);
		mirMode2buttons(dc.getStraightenSettings().mirMode);

		getContentPane().add(transform, BorderLayout.NORTH);
		
		// Centre area holding the size rows and the resolution row.
		JPanel output = new JPanel();
		output.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 10, 0, 10),
			BorderFactory.createTitledBorder(" "+Text.LABEL_OUTPUT_FORMAT[lang]+" ")
		));
		output.setOpaque(false);
		output.setLayout(new BorderLayout());
		Container size = new Container();
		size.setLayout(new BorderLayout());
		JLabel lblSize = new JLabel(Text.LABEL_SIZE[lang]);
		lblSize.setVerticalAlignment(SwingConstants.TOP);
		lblSize.setHorizontalAlignment(SwingConstants.TRAILING);
		lblSize.setBorder(new EmptyBorder(10, 10, 10, 10));
		size.add(lblSize, BorderLayout.WEST);
		Container sizeLine1 = new Container();
		sizeLine1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		rbtPreset = new JRadioButton(Text.LABEL_PRESET[lang]);
		sizeLine1.add(rbtPreset);
		cbxSetting = new JComboBox(formats.keySet().toArray());
		sizeLine1.add(cbxSetting);
		lblOrientation = new JLabel(Text.LABEL_ORIENTATION[lang]);
		sizeLine1.add(lblOrientation);
		// autoOrientation and getPresets compare the selected item with == against these same Text
		// array elements, so the items must be those exact objects.
		cbxOrientation = new JComboBox(new String[] {Text.LABEL_AUTOMATIC[lang],
			Text.LABEL_PORTRAIT[lang], Text.LABEL_LANDSCAPE[lang]});
		sizeLine1.add(cbxOrientation);
		Container sizeLine2 = new Container();
		sizeLine2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		rbtCustom = new JRadioButton(Text.LABEL_CUSTOM[lang]);
		sizeLine2.add(rbtCustom);
		txtHor = new JTextField(5);
		lblX = new JLabel(Text.LABEL_X[lang]);
		txtVert = new JTextField(5);
		// Index order must match the saved unit index restored in windowOpened.
		cbxUnit = new JComboBox(new String[] {Text.LABEL_PIXELS[lang], Text.LABEL_INCHES[lang],
			Text.LABEL_CM[lang], Text.LABEL_MM[lang] });
		sizeLine2.add(txtHor);
		sizeLine2.add(lblX);
		sizeLine2.add(txtVert);
		sizeLine2.add(cbxUnit);
		Container sizeSelect = new Container();
		sizeSelect.setLayout(new BorderLayout());
		sizeSelect.add(sizeLine1, BorderLayout.NORTH);
		sizeSelect.add(sizeLine2, BorderLayout.SOUTH);
		size.add(sizeSelect, BorderLayout.CENTER);
		ButtonGroup sizeGroup = new ButtonGroup();
		sizeGroup.add(rbtPreset);
		sizeGroup.add(rbtCustom);

		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getPresets(true);
			}
		};
		// The default orientation preference is an index. It is applied before the listener is
		// attached, so this selection does not trigger getPresets.
		cbxOrientation.setSelectedIndex(((Integer)dc.getPrefs().get("Cam2Scan.DefaultOrientation")).intValue());
		cbxOrientation.addActionListener(al);
		// Only mouse clicks count as a user choice; a keyboard change of the box does not set the
		// flag.
		cbxOrientation.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
				orientationChangedByUser = true;
			}

			public void mousePressed(MouseEvent e)
			{}

			public void mouseReleased(MouseEvent e)
			{}

			public void mouseEntered(MouseEvent e)
			{}

			public void mouseExited(MouseEvent e)
			{}
		});
		cbxSetting.addActionListener(al);
		cbxUnit.addActionListener(al);
		// The default format preference is a String[] with one name per language. Selecting it
		// fires al, so getPresets already runs here while sldRes and lblResDetail are still null.
		cbxSetting.setSelectedItem(((String[])dc.getPrefs().get("Cam2Scan.DefaultFormat"))[lang]);
		// Caret events also fire on plain caret moves. Comparing with the last seen text means
		// getPresets(false) runs only when the non-empty text really changed. false keeps it from
		// overwriting what the user typed. Example: typing "2" then "21" gives two calls, and
		// clicking inside the field gives none.
		txtHor.addCaretListener(new CaretListener()
		{
			private String txtHorOld = null, txtHorNew = null;

			public void caretUpdate(CaretEvent e)
			{
				txtHorNew = txtHor.getText();
				if ((!txtHorNew.equals("")) &&
						((txtHorOld == null) ||
						 ((txtHorOld != null) && (!txtHorOld.equals(txtHorNew)))))
				{
					getPresets(false);
					txtHorOld = txtHorNew;
				}
			}
		});
		txtVert.addCaretListener(new CaretListener()
		{
			private String txtVertOld = null, txtVertNew = null;

			public void caretUpdate(CaretEvent e)
			{
				txtVertNew = txtVert.getText();
				if ((!txtVertNew.equals("")) &&
						((txtVertOld == null) ||
						 ((txtVertOld != null) && (!txtVertOld.equals(txtVertNew)))))
				{
					getPresets(false);
					txtVertOld = txtVertNew;
				}
			}
		});
		// Shared by the two quarter-turn buttons; a 180° turn keeps width and height, so it is not
		// wired here.
		ActionListener autoOrientation = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean landscape = (cbxOrientation.getSelectedItem() == Text.LABEL_LANDSCAPE[lang]);
				boolean portrait = (cbxOrientation.getSelectedItem() == Text.LABEL_PORTRAIT[lang]);
				// The source is btnRotLeft or btnRotRight.
				boolean selected = ((JToggleButton)e.getSource()).isSelected();
				// When Landscape is shown and a quarter turn is switched on, the box flips to
				// Portrait, and back when the turn is switched off, unless the user clicked the box.
				// setSelectedItem fires the combo's listener, which recomputes presets.
				if (landscape && selected && !orientationChangedByUser)
				{ cbxOrientation.setSelectedItem(Text.LABEL_PORTRAIT[lang]); orientationFlipped = true; }
				else if (portrait && !selected && orientationFlipped && !orientationChangedByUser)
				{ cbxOrientation.setSelectedItem(Text.LABEL_LANDSCAPE[lang]); orientationFlipped = false; }
				// In Automatic mode the box is not changed, so presets are recomputed directly,
				// and getPresets itself swaps orientation for a quarter turn.
				if (!(landscape || portrait))
				{ getPresets(true); }
			}
		};
		btnRotLeft.addActionListener(autoOrientation);
		btnRotRight.addActionListener(autoOrientation);
		// Preset mode is the starting state until windowOpened restores the saved one.
		rbtPreset.setSelected(true);
		// Switching mode refills the fields from the preset (only in preset mode) and swaps which
		// widgets are enabled.
		ActionListener rbtListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getPresets(true);
				setSizeWidgets();
			}
		};
		rbtPreset.addActionListener(rbtListener);
		rbtCustom.addActionListener(rbtListener);
		setSizeWidgets();
		
		Container resolution = new Container();
		resolution.setLayout(new BorderLayout());
		final JLabel lblResolution = new JLabel(Text.LABEL_RESOLUTION[lang]);
		lblResolution.setVerticalAlignment(SwingConstants.TOP);
		lblResolution.setHorizontalAlignment(SwingConstants.TRAILING);
		lblResolution.setBorder(new EmptyBorder(10, 10, 10, 10));
		resolution.add(lblResolution, BorderLayout.WEST);
		Container resSelect = new Container();
		resSelect.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 10));
		resSelect.add(lblResolution);
		resSelect.add(new JLabel(Text.LABEL_LOW[lang]));
		// Starts at level 5, snapping to whole ticks.
		sldRes = new JSlider(JSlider.HORIZONTAL, 1, GlobalInfos.RES_LEVELS, 5);
		sldRes.setMajorTickSpacing(1);
		sldRes.setMajorTickSpacing(1);
		sldRes.setSnapToTicks(true);
		resSelect.add(sldRes);
		resSelect.add(new JLabel(Text.LABEL_HIGH[lang]+" "));
		lblResDetail = new JLabel();
		resSelect.add(lblResDetail);
		resolution.add(resSelect, BorderLayout.CENTER);

		//set resolution to default setting
		Integer defaultRes = (Integer)dc.getPrefs().get("Cam2Scan.DefaultResolution");
		// Applied before the change listener is attached, so it causes no getPresets call; the
		// Integer is auto-unboxed.
		sldRes.setValue(defaultRes);
		// Every value change, including while dragging, recomputes the resolution text.
		sldRes.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				getPresets(true);
			}
		});
		output.add(size, BorderLayout.NORTH);
		output.add(resolution, BorderLayout.SOUTH);
		getContentPane().add(output, BorderLayout.CENTER);
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		btnOK = new JButton(Text.LABEL_OK[lang]);
		JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
		btnPreview = new JButton(Text.LABEL_PREVIEW[lang]);
		buttons.add(btnOK);
		buttons.add(btnCancel);
		buttons.add(btnPreview);
		// Enter presses OK.
		getRootPane().setDefaultButton(btnOK);
		// Enabled from whatever the size fields hold after the initial preset fill.
		btnOK.setEnabled(checkOK());
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				//create ProgressProperties and ProgressWindow
				ProgressProperties props = new ProgressProperties(true, true);
				JFrame fw = new ProgressWindow(lang, Text.MESSAGE_PROCESS_IMAGE[lang], props);
				if (ew != null) { ew.setForegroundWindow(fw); }
				
				// Disposing runs windowClosed, which saves the dialog state and closes any
				// preview; the widgets stay readable afterwards.
				dispose();
				props.addObserver((ProgressWindow)fw);
				fw.setVisible(true);
				
				//Compute image format
				checkOK();
				// Local copies, so the unit conversion below leaves the fields untouched.
				float width = StraightenWindow.this.width;
				float height = StraightenWindow.this.height;
				int res = StraightenWindow.this.res;

				// Treats res as pixels per inch. Inches are multiplied by res, cm divided by 2.54
				// and mm by 25.4 before that, and pixels stay as typed. Example: 21 cm at res 300
				// gives 21 / 2.54 ≈ 8.27 × 300 ≈ 2480 pixels.
				if (cbxUnit.getSelectedItem().toString().equals(Text.LABEL_INCHES[lang]))
				{
					width *= res;
					height *= res;
				}
				else if (cbxUnit.getSelectedItem().toString().equals(Text.LABEL_CM[lang]))
				{
					width = (float)(width / 2.54) * res;
					height = (float)(height / 2.54) * res;
				}
				else if (cbxUnit.getSelectedItem().toString().equals(Text.LABEL_MM[lang]))
				{
					width = (float)(width / 25.4) * res;
					height = (float)(height / 25.4) * res;
				}
				// Rounded to whole pixels before storing.
				dc.getStraightenSettings().width = Math.round(width);
				dc.getStraightenSettings().height = Math.round(height);
				dc.getStraightenSettings().rotMode = buttons2rotMode();
				dc.getStraightenSettings().mirMode = buttons2mirMode();
				dc.getStraightenSettings().res = res;
				
				//start thread:
				Thread t = new Thread(){
					public void run()
					{
						dc.doStraighten(props);
						//increase number of use only after success
						if (!props.isCancelled()) { GlobalInfos.incNumUpTo(30, 1); }

						//close ProgressWindow and reset foreground window in EditWindow
						fw.dispose();
						// Paired with the setForegroundWindow(fw) call above.
						if (ew != null) { ew.setForegroundWindow(null); }
					}
				};
				t.start();
			}
		});
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		btnPreview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				//Dimensions of the preview Window
				int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width / 3;
				int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height / 3;
				imageAspect = width / height;
				int[] size = Utils.getSize(screenWidth, screenHeight, imageAspect);
				int pwWidth = size[0];
				int pwHeight = size[1];
				
				// Only one preview exists at a time; a second click reuses the open one.
				if (previewWindow == null)
				{
					// The generator reads the toggle buttons on each request, so later rotate or
					// mirror clicks show up on redraw.
					previewWindow = new PreviewWindow(lang, new IPreviewGenerator(){
						public Image getPreviewImage(int imageWidth, int imageHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY)
						{
							return dc.getStraightenPreviewImage(imageWidth, imageHeight,
								viewportWidth, viewportHeight, viewportX, viewportY,
								buttons2rotMode(), buttons2mirMode());
						}
					}, imageAspect, pwWidth, pwHeight, getX() + getWidth(), getY());
				}

				//set previewWindow to null on close
				previewWindow.addWindowListener(new WindowListener()
				{
					public void windowOpened(WindowEvent e)
					{}

					public void windowClosing(WindowEvent e)
					{}

					// Nulling lets the next Preview click build a new window and stops redraw
					// calls to a closed one.
					public void windowClosed(WindowEvent e)
					{
						previewWindow = null;
					}

					public void windowIconified(WindowEvent e) {}

					public void windowDeiconified(WindowEvent e) {}

					public void windowActivated(WindowEvent e) {}

					public void windowDeactivated(WindowEvent e) {}
				});

				previewWindow.setVisible(true);
			}
		});
		// Each text change rechecks validity and enables or disables OK and Preview together.
		CaretListener cl = new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				boolean enable = checkOK();
				btnOK.setEnabled(enable);
				btnPreview.setEnabled(enable);
			}
		};
		txtHor.addCaretListener(cl);
		txtVert.addCaretListener(cl);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		
		// Packed first so the widgets have real sizes to equalize.
		pack();
		
		//equalize some widgets:
		ArrayList widgets = new ArrayList();
		// The common size of the two radio buttons is also given to the resolution slider.
		widgets.add(rbtPreset);
		widgets.add(rbtCustom);
		Dimension dim = GUIUtils.equalizeWidgets(widgets);
		sldRes.setSize(dim);
		sldRes.setPreferredSize(dim);
		widgets.clear();
		widgets.add(lblSize);
		widgets.add(lblResolution);
		GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
		widgets.clear();
		widgets.add(btnOK);
		widgets.add(btnCancel);
		widgets.add(btnPreview);
		GUIUtils.equalizeWidgets(widgets);

		// Packed again because equalizing changed preferred sizes.
		pack();
		// Divides by 2.2 instead of 2, which sets the window left of centre. Example: screen 1920
		// and window 800 give x = 1120 / 2.2 ≈ 509 instead of 560.
		setLocation((int)((screenWidth - this.getWidth()) / 2.2), (screenHeight - this.getHeight()) / 2);
	}
	
	/*
		set the ComboBox to an existing/defined format:
	*/
	public Object getFormat()
	{
		// Returns the selected format key.
		return cbxSetting.getSelectedItem();
	}

	public void setFormat(Object format)
	{
		// format must be a String[] with one name per language; the name for lang is selected, and
		// a name missing from the list leaves the selection as it was.
		cbxSetting.setSelectedItem(((String[])format)[lang]);
	}


	public Integer getResolution()
	{
		// Parses the label's text as a whole number and throws NumberFormatException if it is
		// anything else.
		return Integer.valueOf(lblResDetail.getText());
	}

	public void setResolution(Integer res)
	{
		// The next getPresets call overwrites this text.
		lblResDetail.setText(res.toString());
	}

	/*
		Private utility methods:
	*/
	
	/*
		Enable or disable widgets
	*/
	private void setSizeWidgets()
	{
		// Preset widgets follow rbtPreset and custom widgets follow rbtCustom, so only one group
		// is editable.
		cbxSetting.setEnabled(rbtPreset.isSelected());
		lblOrientation.setEnabled(rbtPreset.isSelected());
		cbxOrientation.setEnabled(rbtPreset.isSelected());
		txtHor.setEnabled(rbtCustom.isSelected());
		lblX.setEnabled(rbtCustom.isSelected());
		txtVert.setEnabled(rbtCustom.isSelected());
		cbxUnit.setEnabled(rbtCustom.isSelected());
	}

	/**
	 * Refills the size fields from the chosen preset when asked and in preset mode, converts them
	 * to inches (or raw pixels), and asks dc for resolution and pixel counts. It then writes the
	 * summary into lblResDetail.
	 */
	private void getPresets(boolean setTextFields)
	{
		Object[] formatData = (Object[])formats.get(cbxSetting.getSelectedItem());
		double factor = 1;
		// Two ints compared as horizontal against vertical extent to decide the automatic
		// orientation.
		int[] format = dc.estimateFormat();
		// Portrait forces false, Landscape forces true, and Automatic is true when format[0] >=
		// format[1]. Example: an estimate of 3000 × 2000 in Automatic gives landscape, and with a
		// quarter turn on it becomes portrait.
		boolean landscape = ((format[0] >= format[1]) ||
			(cbxOrientation.getSelectedItem() == Text.LABEL_LANDSCAPE[lang])) &&
			(cbxOrientation.getSelectedItem() != Text.LABEL_PORTRAIT[lang]);
		if ((cbxOrientation.getSelectedItem() == Text.LABEL_AUTOMATIC[lang]) &&
		(btnRotLeft.isSelected() || btnRotRight.isSelected())) { landscape = !landscape; }
		// Landscape puts preset entry 0 horizontally and entry 1 vertically, portrait swaps them;
		// custom-mode text is never overwritten.
		if (setTextFields && rbtPreset.isSelected() && landscape)
		{
			txtHor.setText((String)formatData[0]);
			txtVert.setText((String)formatData[1]);
			cbxUnit.setSelectedItem(formatData[2]);
		}
		else if (setTextFields && rbtPreset.isSelected())
		{
			txtHor.setText((String)formatData[1]);
			txtVert.setText((String)formatData[0]);
			cbxUnit.setSelectedItem(formatData[2]);
		}
		// Inches and pixels keep factor 1, so cm and mm values are divided down to inches.
		if (cbxUnit.getSelectedItem().equals(Text.LABEL_CM[lang]))
		{ factor = 2.54; }
		else if (cbxUnit.getSelectedItem().equals(Text.LABEL_MM[lang]))
		{ factor = 25.4; }
		double sizeHor, sizeVer;
		try
		{
			// Commas become dots so "21,0" parses. Any unparsable field makes both sizes 0.
			sizeHor = Float.parseFloat(txtHor.getText().replaceAll(",", ".")) / factor;
			sizeVer = Float.parseFloat(txtVert.getText().replaceAll(",", ".")) / factor;
		}
		catch(NumberFormatException e)
		{
			sizeHor = 0;
			sizeVer = 0;
		}
		// Slider value and maximum are passed as 0 while the slider has not been built yet during
		// construction.
		int[] presets = dc.getStraightenPresets(formatData, factor, sizeHor, sizeVer,
			buttons2rotMode(),
			(sldRes != null)?sldRes.getValue():0, (sldRes != null)?sldRes.getMaximum():0);
		// Result layout: resolution, horizontal pixels, vertical pixels.
		res = presets[0];
		int pixelsHor = presets[1];
		int pixelsVer = presets[2];
		// Shown numbers are divided by these: entry 0 for the resolution and horizontal pixels,
		// entry 1 for vertical pixels.
		double[] scaleFactors = dc.getScaleFactors();
		// The resolution part is shown only for a positive resolution and a physical unit. The
		// text then reads like "<res> <dpi label>  (<w> <x label> <h> <pixels label>)", otherwise
		// just the pixel part.
		boolean showDPI = (res > 0) && (!cbxUnit.getSelectedItem().equals(Text.LABEL_PIXELS[lang]));
		StringBuffer buf = new StringBuffer();
		if (showDPI)
		{
			buf.append(String.valueOf(Math.round(res / scaleFactors[0])));
			buf.append(" ");
			buf.append(Text.LABEL_DPI[lang]);
			buf.append("  (");
		}
		buf.append(Math.round(pixelsHor / scaleFactors[0]));
		buf.append(" ");
		buf.append(Text.LABEL_X[lang]);
		buf.append(" ");
		buf.append(Math.round(pixelsVer / scaleFactors[1]));
		buf.append(" ");
		buf.append(Text.LABEL_PIXELS[lang]);
		if (showDPI)
		{ buf.append(")"); }
		// Null while the constructor is still building the resolution row.
		if (lblResDetail != null)
		{ lblResDetail.setText(buf.toString()); }
	}
	
	/**
	 * Parses both size fields and stores width, height and imageAspect as a side effect. It
	 * returns false for unparsable text or a size that is zero or negative.
	 */
	private boolean checkOK()
	{
		boolean result = true;
		try
		{
			width = Float.parseFloat(txtHor.getText().replaceAll(",", "."));
			height = Float.parseFloat(txtVert.getText().replaceAll(",", "."));
			imageAspect = width / height;
			result = result && (width > 0);
			result = result && (height > 0);
			// Each valid edit also reshapes an open preview to the new aspect.
			if (result && (previewWindow != null))
			{ previewWindow.redraw(imageAspect); }
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	
	/*
		from JToggleButtons to rotMode:
	*/
	private int buttons2rotMode()
	{
		// Checked in order Left, Right, 180; rotListener keeps at most one of them on.
		int rotMode = GlobalInfos.NO_ROTATE;
		if (btnRotLeft.isSelected()) { rotMode = GlobalInfos.ROTATE_LEFT; }
		else if (btnRotRight.isSelected()) { rotMode = GlobalInfos.ROTATE_RIGHT; }
		else if (btnRot180.isSelected()) { rotMode = GlobalInfos.ROTATE_180; }
		return rotMode;
	}
	
	/*
		from rotMode  to JToggleButtons:
	*/
	private void rotMode2buttons(int rotMode)
	{
		// At most one button ends up selected, and none for NO_ROTATE or any unknown value.
		btnRotLeft.setSelected(rotMode == GlobalInfos.ROTATE_LEFT);
		btnRotRight.setSelected(rotMode == GlobalInfos.ROTATE_RIGHT);
		btnRot180.setSelected(rotMode == GlobalInfos.ROTATE_180);
	}
	
	/*
		from JToggleButtons to mirMode:
	*/
	private int buttons2mirMode()
	{
		// Mirror modes are bit flags, so both directions can be combined in one value.
		int mirMode = GlobalInfos.NO_MIRROR;
		if (btnMirHor.isSelected()) { mirMode |= GlobalInfos.MIRROR_HORIZONTAL; }
		if (btnMirVert.isSelected()) { mirMode |= GlobalInfos.MIRROR_VERTICAL; }
		return mirMode;
	}
	
	/*
		from mirMode  to JToggleButtons:
	*/
	private void mirMode2buttons(int mirMode)
	{
		// Each button reflects its own bit of mirMode.
		btnMirHor.setSelected((mirMode & GlobalInfos.MIRROR_HORIZONTAL) > 0);
		btnMirVert.setSelected((mirMode & GlobalInfos.MIRROR_VERTICAL) > 0);
	}
}
