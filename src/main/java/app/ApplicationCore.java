package app;

import data.ApplicationState;
import data.BrightnessSettings;
import data.DataModel;
import data.ExtendedPoint;
import data.ExtendedPointV2;
import data.MiscSettings;
import data.Outline;
import data.PointValidator;
import data.ProgressProperties;
import data.StraightenSettings;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import resources.GlobalInfos;

public class ApplicationCore extends Observable implements Cloneable
{
	public final static int NO_TRACE = 0;
	public final static int TRACE_FAULT = 1;
	public final static int TRACE_INCOMPLETE = 2;
	public final static int TRACE_OK = 3;
	public final static int OUTLINE_VERSION_2 = 2;
	private final static float MIN_TRACE_QUALITY = 60;
	
	// array of all available unscaled application cores
	private List unscaledAppCores;
	// the scale factor of the points in the editor
	// this is necessary when calling this.scale()
	private double editorScaleFactor;
	// the originally loaded file, this is used when running a saved
	// command queue
	private URI originalURI;
	// the loaded image (data model)
	private DataModel data = new DataModel();
	// the point validator
	private PointValidator validator = new PointValidator(this);
	//the selected point (Point is treated as selected if equals selected point returns true)
	private ExtendedPointV2 singleSelectedPoint = null;
	private List multiSelectedPoints = new ArrayList();
	//the output resolution
	private int outputDPI = 150;
	//the state list
	private List states = new ArrayList();
	//the state pointer
	private int stateIndex = 0;
	//the trace outline
	private Outline outline = null;
	//the trace flag
	private int traceState = NO_TRACE;
	//changed flag (Set to true when user manually modified outline)
	private boolean autoTraceChanged = false;
	//the image straightening settings
	private StraightenSettings straightenSettings = new StraightenSettings();
	//the brightness settings
	private BrightnessSettings brightnessSettings = new BrightnessSettings();
	//the misc settings
	private MiscSettings miscSettings = new MiscSettings();
	// the scale factors of the image in x and y direction
	private double scaleFactorX = 1;
	private double scaleFactorY = 1;
	// the format of the image
	private String imageFormat = "jpg";
	
	public ApplicationCore() { this(new ArrayList(), 1, null); }
	
	public ApplicationCore(List unscaledAppCores, double editorScaleFactor,
			URI originalURI)
	{
		this.unscaledAppCores = unscaledAppCores;
		this.editorScaleFactor = editorScaleFactor;
		this.originalURI = originalURI;
	}
	
	public void load(URI uri) throws IOException
	{
		// load the file from specified URI
		BufferedImage input = ImageIO.read(uri.toURL());
		if(input == null) throw new IOException();
		// set image and trace it
		setAndTrace(input);
		setImageFormat(uri);
		// notify observers
		update();
	}
	
	public void setAndTrace(BufferedImage img)
	{
		// clear state list and points
		states.clear();
		stateIndex = 0;
		data.clearPoints();
		setImage(img);
		// reset image processor static fields
		ImageProcessor.resetFields();
		// and do the autotrace
		int state = autoTrace(img);
		// set the trace state
		switch(state)
		{
			case Outline.TRACE_FAULT: // trace failed
				traceState = TRACE_FAULT;
				break;
			case Outline.TRACE_INCOMPLETE: // trace incomplete
				traceState = TRACE_INCOMPLETE;
				setPointsFromOutline();
				break;
			case Outline.TRACE_OK: // trace ok
				traceState = TRACE_OK;
				setPointsFromOutline();
				break;
			default:
				traceState = NO_TRACE;
				break;
		}
	}
	
	public void save(URI uri, String formatName) throws IOException
	{
		// save only if there is an image
		BufferedImage temp = data.getImage();
		if(temp != null)
		{
			BufferedImage out = temp;
			// if we're just a demo, add a watermark
			if(GlobalInfos.isDemo())
			{
				BufferedImage temp2 = new BufferedImage(
						temp.getWidth(), temp.getHeight(),
						BufferedImage.TYPE_4BYTE_ABGR);
				((Graphics2D)temp2.getGraphics()).drawRenderedImage(temp,
						new AffineTransform());
				if(GlobalInfos.getNum() > 35)
				{
					Utils.drawWatermark(temp2.getGraphics(), 0, 0,
							temp2.getWidth(), temp2.getHeight());
				}
				out = new BufferedImage(
						temp.getWidth(), temp.getHeight(),
						BufferedImage.TYPE_3BYTE_BGR);
				((Graphics2D)out.getGraphics()).drawRenderedImage(temp2,
						new AffineTransform());
			}	
			
			// save to specified output URI
			ImageWriter iw = null;
			URLConnection urlc = uri.toURL().openConnection();
			urlc.setDoOutput(true);
			OutputStream os;
			try
			{
				os = urlc.getOutputStream();
			}
			catch(java.net.UnknownServiceException e)
			{
				os = new FileOutputStream(new File(uri));
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(os);
			// get image writer
			Iterator it = ImageIO.getImageWritersByFormatName(formatName);
			if(it.hasNext()) iw = (ImageWriter)it.next();
			// generate some xml data
			IIOMetadata meta = iw.getDefaultImageMetadata(
					new ImageTypeSpecifier(out),
					new ImageWriteParam(Locale.getDefault()));
			IIOMetadataNode nodes = (IIOMetadataNode)meta.
			getAsTree("javax_imageio_1.0");
			IIOMetadataNode hsize =
				new IIOMetadataNode("HorizontalPixelSize");
			IIOMetadataNode vsize =
				new IIOMetadataNode("VerticalPixelSize");
			IIOMetadataNode dim =
				new IIOMetadataNode("Dimension");
			hsize.setAttribute("value", String.valueOf(outputDPI/25.4));
			vsize.setAttribute("value", String.valueOf(outputDPI/25.4));
			dim.appendChild(hsize);
			dim.appendChild(vsize);
			nodes.appendChild(dim);
			meta.setFromTree("javax_imageio_1.0", nodes);
			iw.setOutput(ios);
			iw.write(new IIOImage(out, null, meta));
			ios.close();
			os.close();
		}
	}
	
	public BufferedImage getImage() { return data.getImage(); }
	
	public void addPointWithEdgeScan(float x, float y)
	{
		if(data.getImage() == null) return;
		int w = data.getImage().getWidth();
		int h = data.getImage().getHeight();
		int centerX = w / 2;
		int centerY = h / 2;
		
		//first determine the angle alpha in respect to the center
		double angle;
		if(centerY - y != 0) angle = Math.atan(
				(centerX - x) / (centerY - y));
		else angle = Math.PI / 2;

		//calculate edgescanning vector
		float dx = (float)Math.sin(angle) * (centerX / 30);
		float dy = (float)Math.cos(angle) * (centerY / 30);
		//choose scanning direction
		if(y > centerY)
		{
			//invert
			dx = -dx;
			dy = -dy;
		}
		
		int startX = Math.round(x - dx);
		int stopX = Math.round(x + dx);
		int startY = Math.round(y - dy);
		int stopY = Math.round(y + dy);

		//find edge
		int[] xy = Outline.scanEdge(
				startX, startY, stopX, stopY, this.data.getImage());
		if(xy[0] >= 0 && xy[1] >= 0) addPoint(xy[0], xy[1]);
		else addPoint(x, y);
	}
	
	/**
	 * Adds a point to the list. Also changes the
	 * point selection to the new point.
	 * @param x the x coordinate of the point to be added
	 * @param y the y coordinate of the point to be added
	 * @param type the type of the point to be added
	 * @param position the position of the point to be added
	 */
	public void addPoint(float x, float y, int type, int position)
	{
		unselectAllPoints();
		ExtendedPointV2 p = new ExtendedPointV2(x, y,
				new Dimension(
						data.getImage().getWidth(),
						data.getImage().getHeight()),
				type, position);
		data.addPoint(p);
		singleSelectedPoint = p;
		registerOutlineChanged();
		//revalidate
		validator.validate(data);
		update();
	}
	
	/**
	 * Selects the <code>p</code> if it's an element of the
	 * points list. Unselects all other points and sets the selected
	 * point to <code>p</code>. To unselect all points, set <code>p</code>
	 * to <code> null</code>.
	 * @param p The point to be marked as selected point.
	 */
	public void selectSinglePoint(ExtendedPointV2 p)
	{
		if(p != null)
		{
			if(!multiSelectedPoints.contains(p)) unselectAllPoints();
		}
		if((data.getPoints()).contains(p)) singleSelectedPoint = p;
		else if(p == null) singleSelectedPoint = null;
		update();
	}
	
	/**
	 * Unselects all points and selects those points that are completly
	 * inside the rectangle determined by the parameters.
	 * @param startX The x-coordinate of the starting rectangle edge.
	 * @param startY The y-coordinate of the starting rectangle edge.
	 * @param endX The x-coordinate of the ending rectangle edge.
	 * @param endY The y-coordinate of the ending rectangle edge.
	 */
	public void doMultiSelection(int startX, int startY, int endX, int endY)
	{
		singleSelectedPoint = null;
		multiSelectedPoints.clear();
		List points = data.getPoints();
		Iterator it = points.iterator();
		ExtendedPointV2 p;
		float x, y;
		while(it.hasNext())
		{
			p = (ExtendedPointV2)it.next();
			x = p.getX();
			y = p.getY();
			int temp;
			if(startX > endX)
			{
				temp = startX;
				startX = endX;
				endX = temp;
			}
			if(startY > endY)
			{
				temp = startY;
				startY = endY;
				endY = temp;
			}
			if(x >= startX && x <= endX && y >= startY && y <= endY)
				multiSelectedPoints.add(p);
		}
		update();
	}
	
	public void unselectAllPoints()
	{
		Iterator it = multiSelectedPoints.iterator();
		while(it.hasNext())
		{
			ExtendedPointV2 p = (ExtendedPointV2)it.next();
			p.setLocation(p.getX(), p.getY());
		}
		singleSelectedPoint = null;
		multiSelectedPoints.clear();
		update();
	}
	
	public void modifySelectedPoint(float x, float y, boolean fineAdjusted)
	{
		if(singleSelectedPoint != null)
		{
			float dX = x - singleSelectedPoint.getX();
			float dY = y - singleSelectedPoint.getY();
			// move singleSelectedPoint
			singleSelectedPoint.setLocation(
					Math.max(0, Math.min(x, data.getImage().getWidth())),
					Math.max(0, Math.min(y, data.getImage().getHeight())));
			// set fine adjusted flag
			if(singleSelectedPoint instanceof ExtendedPointV2)
				singleSelectedPoint.setFineAdjusted(fineAdjusted);
			// move other marked points accordingly
			Iterator it = multiSelectedPoints.iterator();
			while(it.hasNext())
			{
				ExtendedPointV2 p = (ExtendedPointV2)it.next();
				if(!p.equals(singleSelectedPoint))
					p.setLocation(p.getRawX() + dX, p.getRawY() + dY);
			}
			registerOutlineChanged();
		}
		else return;
		//revalidate
		validator.validate(data);
		update();
	}
	
	public void deleteSelectedPoints()
	{
		data.deletePoint(singleSelectedPoint);
		singleSelectedPoint = null;
		for(int i = multiSelectedPoints.size() - 1; i >= 0; i--)
		{
			ExtendedPointV2 p = (ExtendedPointV2)multiSelectedPoints.get(i);
			multiSelectedPoints.remove(i);
			data.deletePoint(p);
		}
		registerOutlineChanged();
		//revalidate
		validator.validate(data);
		update();
	}
	
	public List getPoints() { return data.getPoints(); }
	
	public List getLastValidatedPoints() { return validator.getValidPoints(); }
	
	public int getNumberOfPoints() { return data.getPoints().size(); }
	
	public int getNumberOfPointsWithType(int type)
	{
		int returnVal = 0;
		ExtendedPointV2 p;
		Iterator it = data.getPoints().iterator();
		while(it.hasNext())
		{
			p = (ExtendedPointV2)it.next();
			if(p.getType() == type) returnVal++;
		}
		return returnVal;
	}
	
	public int getNumberOfPointsWithPos(int position)
	{
		int returnVal = 0;
		ExtendedPointV2 p;
		Iterator it = data.getPoints().iterator();
		while(it.hasNext())
		{
			p = (ExtendedPointV2)it.next();
			if(p.getPosition() == position) returnVal++;
		}
		return returnVal;
	}
	
	public void setSelectedPointType(int type)
	{
		if(singleSelectedPoint != null)
		{
			// reset the position when the type changes
			if(singleSelectedPoint.getType() != type)
				singleSelectedPoint.setPosition(ExtendedPoint.POSITION_AUTOMATIC);
			singleSelectedPoint.setType(type);
		}
		registerOutlineChanged();
		//revalidate
		validator.validate(data);
		update();
	}
	
	public void setSelectedPointPosition(int position)
	{
		if(singleSelectedPoint != null)
			singleSelectedPoint.setPosition(position);
		registerOutlineChanged();
		//revalidate
		validator.validate(data);
		update();
	}
	
	public void clearPoints()
	{
		singleSelectedPoint = null;
		data.clearPoints();
		registerOutlineChanged();
		//revalidate
		validator.validate(data);
		update();
	}
	
	public ExtendedPointV2 getSingleSelectedPoint()
	{
		return singleSelectedPoint;
	}
	
	public boolean isSelected(ExtendedPointV2 p)
	{
		if((p.equals(singleSelectedPoint) || multiSelectedPoints.contains(p)))
		{
			return true;
		}
		else return false;
	}
	
	public boolean multiSelectionActive()
	{
		if(!multiSelectedPoints.isEmpty()) return true;
		else return false;
	}
	
	public void loadOutline(URI uri) throws IOException, ClassNotFoundException
	{
		InputStream in = uri.toURL().openStream();
		DataInputStream dis = new DataInputStream(in);
		StringBuffer buf = new StringBuffer();
		buf.append(dis.readChar());
		buf.append(dis.readChar());
		buf.append(dis.readChar());
		String id = buf.toString();
		if(!id.equals("C2S"))
		//old points file (serialized point list)
		{
			dis.close();
			in.close();
			in = uri.toURL().openStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			// only a list of points is read; any other class is refused before it is made
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"java.util.ArrayList;java.util.Vector;java.util.LinkedList;java.lang.Object;data.ExtendedPoint;!*"));
			List oldPoints = (List)ois.readObject();
			ois.close();
			in.close();
			List points = new ArrayList();
			Iterator it = oldPoints.iterator();
			while(it.hasNext())
			{
				ExtendedPoint p = (ExtendedPoint)it.next();
				ExtendedPointV2 p2 = new ExtendedPointV2(
						p.getX(), p.getY(),
						new Dimension(
								data.getImage().getWidth(),
								data.getImage().getHeight()),
						p.getType(), p.getPosition());
				p2.setFineAdjusted(p.isFineAdjusted());
				points.add(p2);
			}
			data.setPoints(points);
			registerOutlineChanged();
		}
		else
		{
			int version = dis.readInt();
			// loading methods goes here
			switch(version)
			{
			case OUTLINE_VERSION_2:
				//C2S version 2 file
				List points = new ArrayList();
				int w = dis.readInt();
				int h = dis.readInt();
				float scaleX = (float)data.getImage().getWidth()/(float)w;
				float scaleY = (float)data.getImage().getHeight()/(float)h;
				while(dis.available() >= 4 * 4 + 1)
				{
					float x = scaleX * dis.readFloat();
					float y = scaleY * dis.readFloat();
					int position = dis.readInt();
					int type = dis.readInt();
					int autoPosition = dis.readInt();
					int autoType = dis.readInt();
					boolean fineAdjusted = dis.readBoolean();
					ExtendedPointV2 p = new ExtendedPointV2(x, y,
							new Dimension(
									data.getImage().getWidth(),
									data.getImage().getHeight()),
							type, position);
					p.setAutoType(autoType);
					p.setAutoPosition(autoPosition);
					p.setFineAdjusted(fineAdjusted);
					points.add(p);
				}
				dis.close();
				data.setPoints(points);
				registerOutlineChanged();
				break;
			default:
				dis.close();
				throw new IOException();
			}
		}
		singleSelectedPoint = null;
		//revalidate
		validator.validate(data);
		update();
	}
	
	public void saveOutline(URI uri) throws IOException
	{
		URLConnection urlc = uri.toURL().openConnection();
		urlc.setDoOutput(true);
		OutputStream os;
		try { os = urlc.getOutputStream(); }
		catch(java.net.UnknownServiceException e)
		{ os = new FileOutputStream(new File(uri)); }
		DataOutputStream dos = new DataOutputStream(os);
		dos.writeChars("C2S");
		dos.writeInt(OUTLINE_VERSION_2);
		dos.writeInt(data.getImage().getWidth());
		dos.writeInt(data.getImage().getHeight());
		Iterator it = data.getPoints().iterator();
		while(it.hasNext())
		{
			ExtendedPointV2 p = (ExtendedPointV2)it.next();
			dos.writeFloat(p.getX());
			dos.writeFloat(p.getY());
			dos.writeInt(p.getPosition());
			dos.writeInt(p.getType());
			dos.writeInt(p.getAutoPosition());
			dos.writeInt(p.getAutoType());
			dos.writeBoolean(p.isFineAdjusted());
		}
		dos.close();
	}
	
	public boolean canStraighten()
	{
		if(data.getPoints().size() >= 4) return true;
		else return false;
	}
	
	public List doStraighten(ProgressProperties props, boolean update)
	{
		//validate data
		List errors = data.validatePoints();
		if(errors.size() > 0) return errors;
		//set image and reset undo/redo states
		saveState(data.getImage(), straightenSettings.clone());
		//straighten image
		BufferedImage out = getStraightenedImage(
				straightenSettings.width, straightenSettings.height,
				straightenSettings.res,
				straightenSettings.width, straightenSettings.height, 0, 0, props,
				straightenSettings.rotMode, straightenSettings.mirMode);
		data.unsetPointAutoValues();
		if(out != null)
		{
			setImage(out);
			// kept for the full size image, also when straightened in a scaled preview
			outputDPI = (int)Math.round(straightenSettings.res / scaleFactorX);
			//reset point selection and others
			singleSelectedPoint = null;
			data.clearPoints();
			registerOutlineChanged();
			saveState(data.getImage(), null);
			stateIndex--;
			if(update)
			{
				//revalidate
				validator.validate(data);
				update();
			}
		}
		return errors;
	}
	
	public void doBrightness(ProgressProperties props, boolean update)
	{
		//set image and reset undo/redo states
		saveState(data.getImage(), brightnessSettings.clone());
		//image to process
		BufferedImage out = ImageProcessor.enhance(getImage(),
				brightnessSettings.equalize,
				brightnessSettings.manDark,
				brightnessSettings.manBright,
				brightnessSettings.colorCorrection,
				props);
		ImageProcessor.resetFields();
		if(out != null)
		{
			setImage(out);
			saveState(data.getImage(), null);
			stateIndex--;
			if(update)
			{
				//revalidate
				validator.validate(data);
				update();
			}
		}
	}
	
	public void doMisc(ProgressProperties props, boolean update)
	{
		//set image and reset undo/redo states
		saveState(data.getImage(), miscSettings.clone());
		//image to process
		BufferedImage out = ImageProcessor.rotate(getImage(),
				miscSettings.rotateMode,
				props);
		if(out != null)
		{
			setImage(out);
			saveState(data.getImage(), null);
			stateIndex--;
			if(update)
			{
				//revalidate
				validator.validate(data);
				update();
			}
		}
	}
	
	public BufferedImage getStraightenPreviewImage(int outputWidth,
			int outputHeight, int viewportWidth, int viewportHeight,
			int viewportX, int viewportY, int rotMode, int mirMode)
	{
		List errors = data.validatePoints();
		if(errors.size() > 0) return null;
		BufferedImage result = getStraightenedImage(outputWidth,
				outputHeight, 75, viewportWidth,
				viewportHeight, viewportX, viewportY,
				new ProgressProperties(false, false), rotMode, mirMode);
		data.unsetPointAutoValues();
		return result;
	}
	
	public BufferedImage getBrightnessPreviewImage(int outputWidth,
			int outputHeight, int viewportWidth, int viewportHeight,
			int viewportX, int viewportY, boolean equalize, int manDark,
			int manBright, boolean colorCorrection)
	{
		return ImageProcessor.enhance(getImage(),
				outputWidth, outputHeight, viewportWidth, viewportHeight,
				viewportX, viewportY, equalize, manDark, manBright,
				colorCorrection, null);
	}
	
	public int[] estimateFormat() { return data.estimateFormat(); }
	
	public int getOutputDPI() { return outputDPI; }

	public boolean canDoSave()
	{
		if(data.getImage()!= null) return true;
		else return false;
	}

	public void doUndo(boolean update)
	{
		if(stateIndex > 0) stateIndex--;
		ApplicationState as = (ApplicationState)states.get(stateIndex);
		setState(as);
		//unset the auto values of all points in the model
		if(as.getSettings() instanceof StraightenSettings)
			data.unsetPointAutoValues();
		if(update)
		{
			//revalidate
			validator.validate(data);
			update();
		}
	}

	public void doRedo(boolean update)
	{
		if(stateIndex < states.size() - 1) stateIndex++;
		setState((ApplicationState)states.get(stateIndex));
		if(update)
		{
			//revalidate
			validator.validate(data);
			update();
		}
	}

	public int getStateIndex() { return stateIndex; }

	public void setPoints()
	{
		if(data.getImage() == null) return;
		data.clearPoints();
		setPointsFromOutline();
		update();
	}
	
	public int getTraceState()
	{
		if(traceState == NO_TRACE) return TRACE_OK;
		return traceState;
	}
	
	public boolean isAutoTraceChanged() { return autoTraceChanged; }
	
	public void scale(double scaleX, double scaleY)
	{
		this.scaleFactorX *= scaleX;
		this.scaleFactorY *= scaleY;
		// scale all states
		ApplicationState state;
		for(int i = 0; i < states.size(); i++)
		{
			state = (ApplicationState)states.get(i);
			state.scale(scaleX, scaleY);
		}
		unselectAllPoints();
		// scale outline, image and points
		outline = outline.getScaledInstance(scaleX, scaleY);
		data = data.getScaledInstance(scaleX, scaleY, true);
		// scale settings
		straightenSettings.width *= scaleX;
		straightenSettings.height *= scaleY;
		straightenSettings.res *= scaleX;
		// revalidate
		validator.validate(data);
		// notify observers
		update();
	}
	
	public void scale() { scale(editorScaleFactor, editorScaleFactor); }
	
	public void unscale(double scaleX, double scaleY, boolean update)
	{
		this.outline = outline.getScaledInstance(scaleX, scaleY);
		this.data = data.getScaledInstance(scaleX, scaleY, false);
		if(update) validator.validate(data);
		// scale settings
		straightenSettings.width *= scaleX;
		straightenSettings.height *= scaleY;
		straightenSettings.res *= scaleX;
	}
	
	public void runCommandQueue(ProgressProperties props)
	{
		if(originalURI == null) return;
		// load original file
		BufferedImage image;
		try { image = ImageIO.read(originalURI.toURL()); }
		catch(MalformedURLException e) { return; }
		catch(IOException e) { return; }
		//make "unscale"-factors to scale the outline
		//for the straightener process
		//(it must be scaled to the input image size)
		double unscaleFactorX = 1 / scaleFactorX;
		double unscaleFactorY = 1 / scaleFactorY;
		// save stateIndex (because it's overwritten while processing)
		int steps = stateIndex - 1;
		boolean cancelled = false;
		
		//register this core as unscaled and scale down
		//surplus cached AppCore's
		if(unscaledAppCores == null)
			this.unscaledAppCores = new ArrayList();
		if(unscaledAppCores.contains(this))
			unscaledAppCores.remove(this);
		unscaledAppCores.add(this);
		compressMemory();
		// reset the scale factors
		scaleFactorX = 1;
		scaleFactorY = 1;
		
		// generate progress properties
		Map straightenProgresses = new HashMap();
		Map brightnessProgresses = new HashMap();
		Map miscProgresses = new HashMap();
		List children = new ArrayList();
		ApplicationState state;
		Object settings;
		for(int i = 0; i <= steps; i++)
		{
			state = (ApplicationState)states.get(i);
			settings = state.getSettings();
			if(settings != null && settings instanceof StraightenSettings)
			{
				ProgressProperties newProps = new ProgressProperties(true, true, 1.75F);
				straightenProgresses.put(new Integer(i), newProps);
				children.add(newProps);
			}
			if(settings != null && settings instanceof BrightnessSettings)
			{
				ProgressProperties newProps = new ProgressProperties(true, true, 1.0F);
				brightnessProgresses.put(new Integer(i), newProps);
				children.add(newProps);
			}
			if(settings != null && settings instanceof MiscSettings)
			{
				ProgressProperties newProps = new ProgressProperties(true, true, 0.5F);
				miscProgresses.put(new Integer(i), newProps);
				children.add(newProps);
			}
		}
		if(children.size() > 0) props.setChildren(children);
		
		// for all commands in queue do
		data.setImage(image);
		for(int i = 0; i <= steps; i++)
		{
			state = (ApplicationState)states.get(i);
			//save image (because it's overwritten while processing)
			BufferedImage imgSaved = data.getImage();
			settings = state.getSettings();
			// set state (to get the corresponding settings)
			setState(state);
			//restore the saved image
			data.setImage(imgSaved);
			
			//do the processes
			if(settings == null) continue;
			if(settings instanceof StraightenSettings)
			{
				straightenSettings.setStraightenSettings((StraightenSettings)settings);
				//scale outline, image and points
				unscale(unscaleFactorX, unscaleFactorY, false);
				// start straightener
				ProgressProperties straightenProps = (ProgressProperties)straightenProgresses.get(new Integer(i));
				doStraighten(straightenProps, false);
				cancelled = straightenProps.isCancelled();
			}
			if(settings instanceof BrightnessSettings)
			{
				brightnessSettings.setBrightnessSettings((BrightnessSettings)settings);
				ProgressProperties brightenProps = (ProgressProperties)brightnessProgresses.get(new Integer(i));
				doBrightness(brightenProps, false);
				cancelled = brightenProps.isCancelled();
			}
			if(settings instanceof MiscSettings)
			{
				miscSettings.setMiscSettings((MiscSettings)settings);
				ProgressProperties miscProps = (ProgressProperties)miscProgresses.get(new Integer(i));
				doMisc(miscProps, false);
				cancelled = miscProps.isCancelled();
			}
			if(cancelled) break;
		}
		// delete all new states
		while(states.size() > steps + 2) states.remove(0);
		stateIndex = steps + 1;
		if(children.size() == 0)
		{
			props.setProgress(100.0F);
			update();
		}
	}
	
	public void update()
	{
		// set this instance to be used as latest unscaled core
		if(unscaledAppCores.contains(this))
		{
			// remove it at it's old position
			unscaledAppCores.remove(this);
			unscaledAppCores.add(this);
		}
		// check memory and reduce number of
		// core instances in memory if necessary
		while((GlobalInfos.maxUnscaledAppcores >= 2) &&
				(Runtime.getRuntime().totalMemory() ==
				Runtime.getRuntime().maxMemory()) &&
				(Runtime.getRuntime().freeMemory() < 32000000))
		{
			GlobalInfos.maxUnscaledAppcores--;
			compressMemory();
		}
		setChanged();
		notifyObservers();
	}
	
	public StraightenSettings getStraightenSettings()
	{ return straightenSettings; }
	
	public BrightnessSettings getBrightnessSettings()
	{ return brightnessSettings; }
	
	public MiscSettings getMiscSettings()
	{ return miscSettings; }
	
	public void setImageFormat(URI uri)
	{
		// take the extension only if it has three or four characters
		if((uri.toString().lastIndexOf(".") <= uri.toString().length()-4) && (uri.toString().lastIndexOf(".") >= uri.toString().length()-5))
		{
			String[] supportedFormats = ImageIO.getWriterFormatNames();
			String extension = uri.toString().substring(uri.toString().lastIndexOf(".") + 1).toLowerCase();
			boolean ok = false;
			for(int i=0; i < supportedFormats.length; i++)
			{
				if(extension.equals(supportedFormats[i]) || ok) ok = true;
			}
			if(ok) imageFormat = extension;
		}
	}
	
	public String getImageFormat() { return imageFormat; }
	
	public boolean isScaled()
	{
		if(scaleFactorX == 1 && scaleFactorY == 1) return false;
		else return true;
	}
	
	public double[] getScaleFactors()
	{ return new double[]{scaleFactorX, scaleFactorY}; }
	
	public List getStates() { return states; }
	
	public void startPointValidator() { validator.validate(data); }
	
	public boolean pointsValid() { return validator.isValid(); }
	
	public ApplicationCore clone()
	{
		ApplicationCore cloned = new ApplicationCore();
		cloned.data = data.getScaledInstance(1, 1, true);
		cloned.outputDPI = outputDPI;
		for(int i = 0; i < states.size(); i++)
		{
			ApplicationState state = (ApplicationState)states.get(i);
			cloned.states.add(state.clone());
		}
		cloned.stateIndex = stateIndex;
		cloned.outline = outline != null ? outline.clone() : null;
		cloned.traceState = traceState;
		cloned.autoTraceChanged = autoTraceChanged;
		cloned.straightenSettings = straightenSettings.clone();
		cloned.brightnessSettings = brightnessSettings.clone();
		cloned.miscSettings = miscSettings.clone();
		cloned.scaleFactorX = scaleFactorX;
		cloned.scaleFactorY = scaleFactorY;
		cloned.imageFormat = imageFormat;
		cloned.unscaledAppCores = unscaledAppCores;
		cloned.editorScaleFactor = editorScaleFactor;
		cloned.originalURI = originalURI;
		cloned.validator = new PointValidator(cloned);
		return cloned;
	}
	
	/**
	 * Returns the straightened version of the current image. The outline
	 * is built from the corner and border points, or traced automatically
	 * if there are fewer than four points.
	 * @param outputWidth Width of the output image
	 * @param outputHeight Height of the output image
	 * @param outputDPI Resolution setting for the output image
	 * @param viewportWidth Width of the viewport (tag: imageRelated)
	 * @param viewportHeight Height of the viewport (tag: imageRelated)
	 * @param viewportX X-position of the viewport (tag: imageRelated)
	 * @param viewportY Y-position of the viewport (tag: imageRelated)
	 * @param props The progress properties of the straighten process
	 * @param rotateMode The rotation mode
	 * @param mirrorMode The mirroring mode
	 * @return the straightened image
	 */
	private BufferedImage getStraightenedImage(int outputWidth,
			int outputHeight, int outputDPI, int viewportWidth,
			int viewportHeight, int viewportX, int viewportY,
			ProgressProperties props, int rotateMode, int mirrorMode)
	{
		// outline built from the border points
		Outline o = new Outline(getImage().getWidth(), getImage().getHeight());
		ExtendedPointV2 p;
		ExtendedPointV2 topLeft = null;
		ExtendedPointV2 topRight = null;
		ExtendedPointV2 bottomLeft = null;
		ExtendedPointV2 bottomRight = null;
		double[] edgeX = new double[4];
		double[] edgeY = new double[4];
		if(data.getPoints().size() >= 4)
		{
			Iterator it = data.getPoints().iterator();
			while(it.hasNext())
			{
				p = (ExtendedPointV2)it.next();
				switch(p.getPosition())
				{
				case ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_TOP: // top left corner
					topLeft = p;
					break;
				case ExtendedPoint.POSITION_RIGHT|ExtendedPoint.POSITION_BOTTOM: // bottom right corner
					bottomRight = p;
					break;
				case ExtendedPoint.POSITION_TOP|ExtendedPoint.POSITION_RIGHT: // top right corner
					topRight = p;
					break;
				case ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_BOTTOM: // bottom left corner
					bottomLeft = p;
					break;
				case ExtendedPoint.POSITION_LEFT: // left border
					o.addVertical(p.getX(), Math.round(p.getY()), true);
					break;
				case ExtendedPoint.POSITION_RIGHT: // right border
					o.addVertical(p.getX(), Math.round(p.getY()), false);
					break;
				case ExtendedPoint.POSITION_TOP: // top border
					o.addHorizontal(Math.round(p.getX()), p.getY(), true);
					break;
				case ExtendedPoint.POSITION_BOTTOM: // bottom border
					o.addHorizontal(Math.round(p.getX()), p.getY(), false);
					break;
				}
			}
			//optimize the outline with the corner points
			edgeX[0] = topLeft.getX();
			edgeY[0] = topLeft.getY();
			edgeX[1] = topRight.getX();
			edgeY[1] = topRight.getY();
			edgeX[2] = bottomLeft.getX();
			edgeY[2] = bottomLeft.getY();
			edgeX[3] = bottomRight.getX();
			edgeY[3] = bottomRight.getY();
			o.optimize(edgeX, edgeY);
		}
		else
		{
			BufferedImage img = getImage();
			o.autoTrace(img, img.getWidth() / 2, img.getHeight() / 2);
			edgeX = o.getEdgeX();
			edgeY = o.getEdgeY();
		}
		// straightenize the source image
		BufferedImage out = ImageProcessor.straighten(
				getImage(),
				outputWidth, outputHeight,
				viewportWidth, viewportHeight, viewportX, viewportY,
				edgeX, edgeY, o,
				props, rotateMode, mirrorMode);
		
		return out;
	}
	
	private void saveState(BufferedImage img, Object settings)
	{
		ApplicationState state = getState(img, settings);
		removeRedoStates();
		// add state object after state index
		states.add(state);
		stateIndex = states.size();
	}
	
	private void removeRedoStates()
	{
		// remove all states after stateIndex
		while(states.size() > stateIndex)
			states.remove(states.size()-1);
	}
	
	private ApplicationState getState(BufferedImage img, Object settings)
	{
		List points = data.getScaledInstance(1, 1, false).getPoints();
		Outline o = outline.clone();
		
		return new ApplicationState(points, img, o,
				traceState, autoTraceChanged, settings);
	}
	
	private void setState(ApplicationState state)
	{
		setImage(state.getImage());
		data.setPoints(state.getPoints());
		if(this.outline != null) this.outline.setOutline(state.getOutline());
		traceState = state.getTraceState();
		autoTraceChanged = state.isAutoTraceChanged();
	}
	
	private int autoTrace(BufferedImage img)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		Outline[] outlines = new Outline[3];
		int[] traceResults = new int[3];
		float factor;
		float maxQuality = 0;
		int maxQualityIndex = 0;
		for(int i = 0; i < outlines.length; i++)
		{
			factor = ((float)(i + 1)) / ((float)(outlines.length + 1));
			// create outline for edge detection
			outlines[i] = new Outline(w, h);
			traceResults[i] = outlines[i].autoTrace(img,
					(int)(factor * w),
					(int)(factor * h));
			if(outlines[i].getTraceQuality() > maxQuality)
			{
				maxQuality = outlines[i].getTraceQuality();
				maxQualityIndex = i;
			}
		}
		outline = outlines[maxQualityIndex];
		
		// 0: trace failed
		return maxQuality > MIN_TRACE_QUALITY ?
				traceResults[maxQualityIndex] : Outline.TRACE_FAULT;
	}
	
	private void setImage(BufferedImage img)
	{
		data.setImage(img);
		traceState = NO_TRACE;
	}
	
	/**
	 * Adds a point without type and position to the list. Also changes
	 * the point selection to the new point.
	 * @param x the x coordinate of the point to be added
	 * @param y the y coordinate of the point to be added
	 */
	private void addPoint(float x, float y)
	{
		addPoint(x, y, ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
	}
	
	private void setPointsFromOutline()
	{
		// if no outline defined
		if(outline == null) return;
		double[] edgeX = new double[4];
		double[] edgeY = new double[4];
		edgeX = outline.getEdgeX();
		edgeY = outline.getEdgeY();
		// add corner points
		addPoint((float)edgeX[0], (float)edgeY[0]);
		addPoint((float)edgeX[1], (float)edgeY[1]);
		addPoint((float)edgeX[2], (float)edgeY[2]);
		addPoint((float)edgeX[3], (float)edgeY[3]);
		// for program type 1, automatic border points
		// are only added on 6 defined positions
		if(GlobalInfos.getType() == 1)
		{
			int x = (int)(edgeX[0] + (edgeX[1] - edgeX[0])*0.33);
			addPoint(x, (float)outline.getTop(x));
			x = (int)(edgeX[0] + (edgeX[1] - edgeX[0])*0.67);
			addPoint(x, (float)outline.getTop(x));
			x = (int)(edgeX[2] + (edgeX[3] - edgeX[2])*0.33);
			addPoint(x, (float)outline.getBottom(x));
			x = (int)(edgeX[2] + (edgeX[3] - edgeX[2])*0.67);
			addPoint(x, (float)outline.getBottom(x));
			int y = (int)(edgeY[0] + (edgeY[2] - edgeY[0]) / 2);
			addPoint((float)outline.getLeft(y), y);
			y = (int)(edgeY[1] + (edgeY[3] - edgeY[1]) / 2);
			addPoint((float)outline.getRight(y), y);
			singleSelectedPoint = null;
			return;
		}
		// otherwise calculate auto points
		// at the local extrema of the outline
		int marginX = getImage().getWidth() / 400;
		int marginY = getImage().getHeight() / 300;
		float x;
		float y;
		// test top border
		double oldX = edgeX[0];
		for(int i = (int)Math.round(edgeX[0] + marginX);
			i < (int)Math.round(edgeX[1] - marginX);
			i++)
		{
			// at each extremum (and the border end) add two points in
			// between if the gap to the last point is > length/2.5,
			// one point if it is > length/5; add the extremum itself
			// if the gap is > length/20
			if(!((i == (int)Math.round(edgeX[1] - marginX) - 1) ||
					(outline.getTop(i - 1) < outline.getTop(i) &&
							outline.getTop(i + 1) < outline.getTop(i)) ||
							(outline.getTop(i - 1) > outline.getTop(i) &&
									outline.getTop(i + 1) > outline.getTop(i))))
			{
				continue;
			}
			if(i - oldX > (edgeX[1] - edgeX[0])/2.5)
			{
				x = (float)(oldX + 0.33*(i - oldX));
				addPoint(x, (float)outline.getTop(x));
				x = (float)(oldX + 0.67*(i - oldX));
				addPoint(x, (float)outline.getTop(x));
			}
			else if(i - oldX > (edgeX[1] - edgeX[0])/5)
			{
				x = (float)(oldX + 0.5*(i - oldX));
				addPoint(x, (float)outline.getTop(x));
			}
			if(i == (int)Math.round(edgeX[1] - marginX) - 1 ||
					i - oldX <= (edgeX[1] - edgeX[0])/20)
			{
				continue;
			}
			addPoint(i, (float)outline.getTop(i));
			oldX = i;
		}
		// test bottom border
		oldX = edgeX[2];
		for(int i = (int)Math.round(edgeX[2] + marginX);
			i < (int)Math.round(edgeX[3] - marginX);
			i++)
		{
			// same rules as for the top border
			if(!((i == (int)Math.round(edgeX[3] - marginX) - 1) ||
					(outline.getBottom(i - 1) < outline.getBottom(i) &&
							outline.getBottom(i + 1) < outline.getBottom(i)) ||
							(outline.getBottom(i - 1) > outline.getBottom(i) &&
									outline.getBottom(i + 1) > outline.getBottom(i))))
			{
				continue;
			}
			if(i - oldX > (edgeX[3] - edgeX[2])/2.5)
			{
				x = (float)(oldX + 0.33*(i - oldX));
				addPoint(x, (float)outline.getBottom(x));
				x = (float)(oldX + 0.67*(i - oldX));
				addPoint(x, (float)outline.getBottom(x));
			}
			else if(i - oldX > (edgeX[3] - edgeX[2])/5)
			{
				x = (float)(oldX + 0.5*(i - oldX));
				addPoint(x, (float)outline.getBottom(x));
			}
			if(i == (int)Math.round(edgeX[3] - marginX) - 1 ||
					i - oldX <= (edgeX[3] - edgeX[2])/20)
			{
				continue;
			}
			addPoint(i, (float)outline.getBottom(i));
			oldX = i;
		}
		// test left border
		double oldY = edgeY[0];
		for(int i = (int)Math.round(edgeY[0] + marginY);
			i < (int)Math.round(edgeY[2] - marginY);
			i++)
		{
			// same rules as for the top border
			if(!((i == (int)Math.round(edgeY[2] - marginY) - 1) ||
					(outline.getLeft(i - 1) < outline.getLeft(i) &&
							outline.getLeft(i + 1) < outline.getLeft(i)) ||
							(outline.getLeft(i - 1) > outline.getLeft(i) &&
									outline.getLeft(i + 1) > outline.getLeft(i))))
			{
				continue;
			}
			if(i - oldY > (edgeY[2] - edgeY[0])/2.5)
			{
				y = (float)(oldY + 0.33*(i - oldY));
				addPoint((float)outline.getLeft(y), y);
				y = (float)(oldY + 0.67*(i - oldY));
				addPoint((float)outline.getLeft(y), y);
			}
			else if(i - oldY > (edgeY[2] - edgeY[0])/5)
			{
				y = (float)(oldY + 0.5*(i - oldY));
				addPoint((float)outline.getLeft(y), y);
			}
			if(i == (int)Math.round(edgeY[2] - marginY) - 1 ||
					i - oldY <= (edgeY[2] - edgeY[0])/20)
			{
				continue;
			}
			addPoint((float)outline.getLeft(i), i);
			oldY = i;
		}
		// test right border
		oldY = edgeY[1];
		for(int i = (int)Math.round(edgeY[1] + marginY);
			i < (int)Math.round(edgeY[3] - marginY);
			i++)
		{
			// same rules as for the top border
			if(!((i == (int)Math.round(edgeY[3] - marginY) - 1) ||
					(outline.getRight(i - 1) < outline.getRight(i) &&
							outline.getRight(i + 1) < outline.getRight(i)) ||
							(outline.getRight(i - 1) > outline.getRight(i) &&
									outline.getRight(i + 1) > outline.getRight(i))))
			{
				continue;
			}
			if(i - oldY > (edgeY[3] - edgeY[1])/2.5)
			{
				y = (float)(oldY + 0.33*(i - oldY));
				addPoint((float)outline.getRight(y), y);
				y = (float)(oldY + 0.67*(i - oldY));
				addPoint((float)outline.getRight(y), y);
			}
			else if(i - oldY > (edgeY[3] - edgeY[1])/5)
			{
				y = (float)(oldY + 0.5*(i - oldY));
				addPoint((float)outline.getRight(y), y);
			}
			if(i == (int)Math.round(edgeY[3] - marginY) - 1 ||
					i - oldY <= (edgeY[3] - edgeY[1])/20)
			{
				continue;
			}
			addPoint((float)outline.getRight(i), i);
			oldY = i;
		}
		singleSelectedPoint = null;
		autoTraceChanged = false;
	}
	
	private void registerOutlineChanged()
	{
		autoTraceChanged = true;
		removeRedoStates();
	}
	
	private void compressMemory()
	{
		while(unscaledAppCores.size() > GlobalInfos.maxUnscaledAppcores)
		{
			ApplicationCore toScale = (ApplicationCore)unscaledAppCores.get(0);
			unscaledAppCores.remove(0);
			toScale.scale();
		}
	}
}
