package gui.swing;

import data.ProgressProperties;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.MultiLineContainer;

/**
 * A window for manually correcting the page perspective of an image, using a graphical interface.
 */
public class PerspectiveCorrectionWindow extends JFrame {

	private EditorDialogCore dc;
	/**
	 * Where this is used it is halved by integer division, so a slider at 100 moves a corner 25
	 * units of the 100-unit grid.
	 */
	private static final int MAX_DISTORT = 50; // The maximum allowed distortion of the perspective grid, in percent
	/**
	 * A rotation slider at 100 maps to exactly this angle; 50 gives 0.075 rad.
	 */
	private static final float MAX_ANGLE = 0.15f; // The maximum possibe rotating angle, in rads
	
	/**
	 * A window for manually correcting the page perspective of an image, using a graphical interface.
	 * @param lang The index of the language to be used.
	 * @param dc The editor dialog core.
	 * @param ew A reference to the editor's main window, if the window was opened directly after processing an image.
	 */
	public PerspectiveCorrectionWindow(int lang, EditorDialogCore dc, EditWindow ew) {
		super();
		
		this.dc = dc;
		

		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle(Text.LABEL_PERSPECTIVE[lang]);
		setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
				
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		
		
		JPanel vertical = new JPanel();
		vertical.setLayout(new BorderLayout());
		vertical.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersUp.png"))), BorderLayout.NORTH);
		// All three sliders run from -100 to 100, with 0 as the neutral grid. The sign picks the
		// direction and is handled by mirroring in calculateShape.
		final JSlider sldVertical = new JSlider(JSlider.VERTICAL, -100, 100, 0);
		vertical.add(sldVertical, BorderLayout.CENTER);
		vertical.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersDown.png"))), BorderLayout.SOUTH);
		
		MultiLineContainer horAndRot = new MultiLineContainer();
		
		JPanel horizontal = new JPanel();
		horizontal.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		horizontal.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersLeft.png"))));
		final JSlider sldHorizontal = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
		horizontal.add(sldHorizontal);
		horizontal.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersRight.png"))));

		horAndRot.addLine(horizontal);
		
		JLabel spacer = new JLabel(" ");
		horAndRot.addLine(spacer);
		
		JPanel rotate = new JPanel();
		rotate.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rotate.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersRotLeft.png"))));
		final JSlider sldRotate = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
		rotate.add(sldRotate);
		rotate.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/PersRotRight.png"))));
		horAndRot.addLine(rotate);
		
		JPanel horAndRot2 = new JPanel();
		horAndRot2.setLayout(new BorderLayout());
		JLabel horSpace = new JLabel(" ");
		horAndRot2.add(horSpace, BorderLayout.NORTH);
		horAndRot2.add(horAndRot.getContainer(), BorderLayout.CENTER);
		
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		
		JButton btnOK = new JButton(Text.LABEL_APPLY[lang]);
		buttons.add(btnOK);

		JButton btnReset = new JButton(Text.LABEL_DEFAULT_VALUES[lang]);
		buttons.add(btnReset);
		
		JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
		buttons.add(btnCancel);
		
		this.getRootPane().setDefaultButton(btnOK);
		
		btnOK.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// The chosen grid is applied before the window is disposed. Straightening then
				// runs on its own thread so the progress window stays responsive.
				dc.applyPerspectiveGrid();
				final ProgressProperties props = new ProgressProperties(true, true);
				final JFrame fw = new ProgressWindow(lang, Text.MESSAGE_PROCESS_IMAGE[lang], props);
				if(ew != null) {
					ew.setForegroundWindow(fw);
				}
				
				dispose();
				// The observer is attached before the worker thread starts, so no progress report
				// from doStraighten is missed.
				props.addObserver((ProgressWindow)fw);
				fw.setVisible(true);
				dc.getStraightenPresets((Object[]) GlobalInfos.getFormats().get(Text.FORMAT_UNKNOWN[lang]));
				Thread t = new Thread() {
					public void run() {
						dc.doStraighten(props);
						if(!props.isCancelled()) {
							// Counted only when the run was not cancelled.
							GlobalInfos.incNumUpTo(30, 1);
						}
						fw.dispose();
						if(ew != null) {
							ew.setForegroundWindow(null);
						}
					}
				};
				t.start();
			}
		});

		btnReset.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				// Each setValue fires the shared change listener when the value actually changes,
				// so the grid in the dialog core is recomputed back to the neutral shape.
				sldVertical.setValue(0);
				sldHorizontal.setValue(0);
				sldRotate.setValue(0);
				
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// The change listener writes every slider move into the dialog core, so cancelling
				// has to overwrite that grid explicitly.
				dc.setPerspectiveGrid(0, 0, 0, 0, 0, 0, 0, 0);
				dispose();
			}
		});
		
		// One listener for all sliders: every change recomputes the whole shape from the current
		// three values.
		ChangeListener sliderListener = new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				calculateShape(sldVertical.getValue(), sldHorizontal.getValue(), sldRotate.getValue());
			}
		};
		
		sldVertical.addChangeListener(sliderListener);
		sldHorizontal.addChangeListener(sliderListener);
		sldRotate.addChangeListener(sliderListener);

		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(30, 10));
		panel.add(new JLabel(Text.LABEL_ADJUST_PERSPECTIVE[lang], JLabel.CENTER), BorderLayout.NORTH);
		panel.add(vertical, BorderLayout.WEST);
		panel.add(horAndRot2, BorderLayout.CENTER);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		panel2.add(panel);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel2, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		
		pack();
		// Sizes are read from the first pack, so it must come first. The vertical slider is cut to
		// two thirds of its packed height. The top spacer of the horizontal/rotation block gets
		// half that height minus half the middle spacer, which moves that block down toward the
		// middle of the slider.
		int verHeight = (int)(sldVertical.getHeight() / 1.5);
		sldVertical.setSize(new Dimension(sldVertical.getWidth(), verHeight));
		sldVertical.setPreferredSize(new Dimension(sldVertical.getWidth(), verHeight));
		horSpace.setSize(new Dimension(horSpace.getWidth(), verHeight / 2 - spacer.getHeight() / 2));
		horSpace.setPreferredSize(new Dimension(horSpace.getWidth(), verHeight / 2 - spacer.getHeight() / 2));
		
		List<Component> widgets = new ArrayList<Component>();
		widgets.add(btnOK);
		widgets.add(btnReset);
		widgets.add(btnCancel);

		GUIUtils.equalizeWidgets(widgets);
		// The second pack applies the new preferred sizes and the equalized button widths.
		pack();
		
		// The free width is divided by 100, which puts the window near the left screen edge: a
		// 1920 px screen and a 400 px window give x = 15. Vertically it is centered.
		setLocation((screenWidth - getWidth()) / 100, (screenHeight - getHeight()) / 2);
		setVisible(true);
		// Runs once after showing, so the dialog core holds a grid for the initial slider values
		// before any slider is moved.
		calculateShape(sldVertical.getValue(), sldHorizontal.getValue(), sldRotate.getValue());
	}
	
	
	/**
	 * Calculates the shape of the perspective grid from the slider values and sets it in the DialogCore.
	 * @param v The vertical shaping value, relative to a maximum of 100.
	 * @param h The horizontal shaping value, relative to a maximum of 100.
	 * @param rot The rotation value, relative to a maximum of 100.
	 */
	private void calculateShape(int v, int h, int rot){
		// All coordinates live in a 0..100 square. Corner 1 is top left, 2 top right, 3 bottom
		// left and 4 bottom right; the mirroring below relies on this numbering.
		float x1temp = 0, x2temp = 100, y2temp = 0, y4temp = 100;
		float x1 = 0, x2 = 0, x3 = 0, x4 = 0, y1 = 0, y2 = 0, y3 = 0, y4 = 0;

		// Only non-negative values are shaped. A negative value is built as its positive
		// counterpart and mirrored afterwards.
		boolean mirHor = h < 0, mirVer = v < 0;
		if(mirHor) h = -h;
		if(mirVer) v = -v;

		// With h = 100, y2temp = 25 and y4temp = 75, so the top edge drops and the bottom edge
		// rises by 25 units across the width.
		y2temp = (float) h / 100 * (MAX_DISTORT / 2);
		y4temp = 100 - (float) h / 100 * (MAX_DISTORT / 2);

		// Likewise, v = 100 gives x1temp = 25 and x2temp = 75, so the left and right edges lean
		// inward toward the top.
		x1temp = (float) v / 100 * (MAX_DISTORT / 2);
		x2temp = 100 - (float) v / 100 * (MAX_DISTORT / 2);

		// x1 and y1:
		x1 = 0;
		while(x1 < x1temp && x1 / 100 * y2temp < 100 * (1 - x1 / x1temp)) x1 = x1 + 0.1f;
		// The loop above steps x1 by 0.1 until the top edge y = x * y2temp / 100 meets the left
		// edge from (0, 100) to (x1temp, 0). With v = 0 it stops at once, and short-circuiting
		// keeps x1 / x1temp from being evaluated.
		y1 = x1 / 100 * y2temp;

		// x2 and y2:
		x2 = x2temp;
		while(x2 < 100 && x2 / 100 * y2temp > 100 * (x2 - x2temp) / (100 - x2temp)) x2 = x2 + 0.1f;
		// The loop above walks the top edge until it meets the right edge from (x2temp, 0) to
		// (100, 100). With v = 0, x2temp is 100, so the loop never runs and the division by 100 -
		// x2temp is never reached.
		y2 = x2 / 100 * y2temp;

		// x3 and y3:
		x3 = 0;
		// The bottom-left corner is the fixed anchor of the unmirrored shape.
		y3 = 100;

		// x4 and y4:
		x4 = x2temp;
		while(x4 < 100 && 100 - x4 / 100 * (100 - y4temp) > 100 * (x4 - x2temp) / (100 - x2temp)) x4 = x4 + 0.1f;
		// The loop above walks the bottom edge from (0, 100) toward (100, y4temp) until it meets
		// the same right edge.
		y4 = 100 - x4 / 100 * (100 - y4temp);

		
		// Reflects across x = 50 and swaps left and right corners (1 with 2, 3 with 4) so the
		// numbering keeps its meaning.
		if(mirHor) {
			float temp = x1;
			x1 = 100 - x2;
			x2 = 100 - temp;
			temp = x3;
			x3 = 100 - x4;
			x4 = 100 - temp;
			temp = y1;
			y1 = y2;
			y2 = temp;
			temp = y3;
			y3 = y4;
			y4 = temp;
		}

		// Reflects across y = 50 and swaps top and bottom corners (1 with 3, 2 with 4).
		if(mirVer) {
			float temp = x1;
			x1 = x3;
			x3 = temp;
			temp = x2;
			x2 = x4;
			x4 = temp;
			temp = y1;
			y1 = 100 - y3;
			y3 = 100 - temp;
			temp = y2;
			y2 = 100 - y4;
			y4 = 100 - temp;
		}
		
		if(rot != 0) {
			// Rotation is about the grid center (50, 50) and comes after mirroring.
			float angle = (float) rot / 100 * MAX_ANGLE;
			float[] point1 = rotate(angle, x1, y1, 50, 50);
			float[] point2 = rotate(angle, x2, y2, 50, 50);
			float[] point3 = rotate(angle, x3, y3, 50, 50);
			float[] point4 = rotate(angle, x4, y4, 50, 50);
			x1 = point1[0];
			y1 = point1[1];
			x2 = point2[0];
			y2 = point2[1];
			x3 = point3[0];
			y3 = point3[1];
			x4 = point4[0];
			y4 = point4[1];
		}
		
		// Rotation can push corners outside the square, so the shape is scaled uniformly by the
		// smaller factor and then centered. Example: a bounding box 110 wide and 100 high gives
		// scale = 100 / 110 ≈ 0.909 on both axes.
		float scaleX = (float) 100 / (Math.max(x2, x4) - Math.min(x1, x3));
		float scaleY = (float) 100 / (Math.max(y3, y4) - Math.min(y1, y2));
		float scale = Math.min(scaleX, scaleY);
		float startX = Math.min(x1 * scale, x3 * scale);
		float sizeX = Math.max(x2 * scale, x4 * scale) - startX;
		float startY = Math.min(y1 * scale, y2 * scale);
		float sizeY = Math.max(y3 * scale, y4 * scale) - startY;
		float offsetX = - startX + ((100 - sizeX) / 2);
		float offsetY = - startY + ((100 - sizeY) / 2);
		
		// The clamp absorbs float rounding that could leave a coordinate slightly outside 0..100.
		x1 = Math.max(0, Math.min(x1 * scale + offsetX, 100));
		x2 = Math.max(0, Math.min(x2 * scale + offsetX, 100));
		x3 = Math.max(0, Math.min(x3 * scale + offsetX, 100));
		x4 = Math.max(0, Math.min(x4 * scale + offsetX, 100));
		y1 = Math.max(0, Math.min(y1 * scale + offsetY, 100));
		y2 = Math.max(0, Math.min(y2 * scale + offsetY, 100));
		y3 = Math.max(0, Math.min(y3 * scale + offsetY, 100));
		y4 = Math.max(0, Math.min(y4 * scale + offsetY, 100));
		
		dc.setPerspectiveGrid(x1, x2, x3, x4, y1, y2, y3, y4);
	}
	
	
	/**
	 * A method for rotating a point around another.
	 * @param angle The angle to rotate, in rads.
	 * @param pointX The x coordinate of the point to rotate.
	 * @param pointY The y coordinate of the point to rotate.
	 * @param centerX The x coordinate of the point to rotate around.
	 * @param centerY The y coordinate of the point to rotate around.
	 * @return The coordinates of the point after rotating, as a 2-dimensional float array.
	 */
	private float[] rotate(float angle, float pointX, float pointY, float centerX, float centerY){
		float dx = pointX - centerX;
		float dy = pointY - centerY;
		// The angle is computed on absolute offsets in the first quadrant, and the quadrant is
		// restored at the end.
		boolean mirHor = dx < 0;
		boolean mirVer = dy < 0;
		dx = Math.abs(dx);
		dy = Math.abs(dy);

		// With dx = 0 and dy > 0 the quotient is positive infinity and atan gives pi/2, so points
		// straight above or below the center work.
		float alpha = (float) Math.atan(dy / dx);

		float r = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
		
		// Reflecting across exactly one axis reverses the turning sense, so the angle is negated
		// there to keep every point turning the same way.
		if(mirHor ^ mirVer) angle = -angle;
		
		float x = (float) (Math.cos(alpha + angle) * r);
		float y = (float) (Math.sin(alpha + angle) * r);
		
		if(mirHor) x = -x;
		if(mirVer) y = -y;
		
		return new float[]{centerX + x, centerY + y};
	}
}
