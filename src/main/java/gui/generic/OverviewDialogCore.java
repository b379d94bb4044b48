/*
 * Keeps every opened image's editor in a master list and a filtered list, lays the filtered list
 * out as a grid of thumbnail cells, and turns mouse input into selection, rectangle selection and
 * drag reordering. Batch actions such as adding, rotating, removing, filtering, printing and
 * writing output also live here. It extends Observable, and each change of list or selection calls
 * setChanged and notifyObservers so a view can repaint. The cell geometry set by
 * calculateThumbnailSpace and paintImages is reused by the hit tests. A drag is handled as press,
 * then drag, then release, with fields carrying state between these calls until the release resets
 * them.
 */
package gui.generic;

import app.ApplicationCore;
import app.EditorInstance;
import app.PrintHandler;
import app.Utils;

import data.ProgressProperties;

import gui.swing.OverviewWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import resources.GlobalInfos;
import resources.Text;

import utils.Preferences;

/**
 * Coordinates between view and model (actually consists of view <i>and</i>
 * model parts).
 */
public class OverviewDialogCore extends Observable
{
    /**
     * Height-to-width factor of the thumbnail box; at 1.0 each thumbnail is fitted into a square
     * of side thumbContainerWidth.
     */
    private static final double THUMBNAIL_RATIO = 1.0;
    /**
     * Pixel budget passed to Utils.limitPixels in doAddImage; its result is the scale factor the
     * preview editor is built with.
     */
    private static final int PREVIEW_PIXELS = 300000;

    private int lang;
    private IDialogs dialogs;
    private Preferences prefs;

    /**
     * Master list of editors in user order. filteredImageEditors is a subset that keeps this order
     * and is rebuilt by setFilter. Reordering on release edits both lists so they stay in step.
     * All display and index maths uses the filtered list.
     */
    private List allImageEditors = new ArrayList();       // EditorInstance[]
    private List filteredImageEditors = new ArrayList(); // EditorInstance[]
    /**
     * A single list handed to every EditorInstance created in doAddImage, so all editors share it.
     */
    private List unscaledAppCores = new ArrayList();     // ApplicationCore[]

    private Image traceSpacerIconSmall;
    private Image traceFaultIconSmall;
    private Image traceIncompleteIconSmall;
    private Image traceOKIconSmall;

    private boolean iconsOK = false;

    private Color black = new Color(0,0,0);
    private Color gray128 = new Color(128,128,128);
    private Color white = new Color(255,255,255);
    private Color yellow = new Color(255,255,128);
    private Color darkYellow = new Color(192,192,96);
    
    /**
     * Filled during a center drag: the index of the dragged cell and the index of the cell under
     * the pointer in the filtered list.
     */
    private int sourceIndex;
    private int targetIndex;
    /**
     * True while the pointer is in the left half of the target cell, so the drop goes before the
     * target rather than after it.
     */
    private boolean dropBeforeTarget;

    /**
     * Returns false only when the flags are exactly ALLBITS, so drawing keeps asking for updates
     * until the whole image has arrived.
     */
    private ImageObserver imgObs = new ImageObserver()
    { public boolean imageUpdate(Image img, int infoflags,int x,int y,
	    int width,int height)
    {
	if (infoflags!=ALLBITS) return true; else return false;
    }
    };

    private int imagesWidth = 0; // pane width available for images
    private double thumbContainerWidth = 80; // width of the thumbnail itself
    private int thumbSpaceWidth; // width occupied for a single thumbnail
    private int thumbSpaceHeight; // height occupied for a single thumbnail

    private int thumbsPerLine; // number of thumbnail 'cells' per line
    private int thumbSpacing; // extra horizontal space between 'cells'

    /**
     * paintImages chooses its border from this value: a four-ring green border, a two-ring red
     * one, or none for any other value. Setting it does not repaint.
     */
    private int dropStatus = GlobalInfos.DROP_CLEAR; // set to 1 when a supported file is dropped,
                                // set to 2 as long as dropped file is not 
			        // supported
    private int firstSelectedIndex = -1; // used for shift-click selection
    /**
     * A value of -1 means no button is down. The drag handler and paintImages check for values of
     * 0 or more before using the press point.
     */
    private int mousePressedX = -1; // used for drag and drop
    private int mousePressedY = -1;
    private int mouseActX; // used for rectangle
    private int mouseActY;
    /**
     * Set on press when the press lands in the middle of an existing cell. A drag then moves
     * images instead of drawing a selection rectangle.
     */
    private boolean centerClicked = false; // if true, insertion mode

    /**
     * The help picture shown when the pane is empty, and where it was last drawn. isMessageArea
     * uses that position to hit-test clicks. It stays null when the resource cannot be read, and
     * then nothing is drawn.
     */
    private BufferedImage msgImg = null;
    private int imgX;
    private int imgY;
    private int imgW;
    private int imgH;

    private PrintHandler printHandler = null;

    public OverviewDialogCore(int lang,IDialogs dialogs,Preferences prefs)
    {
	this.lang = lang;
	this.dialogs = dialogs;
	this.prefs = prefs;

	// The geometry must be computed before the first paint, because paintImages divides by
	// thumbSpaceWidth.
	calculateThumbnailSpace();

	printHandler = new PrintHandler(prefs);

	// If any of the four icons fails to load, iconsOK stays false and paintImages draws no status
	// icons at all.
	try
	{
	    traceSpacerIconSmall = ImageIO.read(
		ClassLoader.getSystemResource("resources/TraceSpacer.png"));
	    traceFaultIconSmall = ImageIO.read(
		ClassLoader.getSystemResource("resources/TraceFault.png"));
	    traceIncompleteIconSmall = ImageIO.read(
		ClassLoader.getSystemResource("resources/TraceWarn.png"));
	    traceOKIconSmall = ImageIO.read(
		ClassLoader.getSystemResource("resources/TraceOK.png"));
	    iconsOK = true;
	}

	catch (IOException e) { iconsOK = false; }

	try
	{
	    // The picture is chosen by the language code for lang. A read failure is ignored and
	    // leaves msgImg null.
	    msgImg = ImageIO.read(ClassLoader.getSystemResource(
		"resources/Overview_" + 
		Text.MISC_LANGUAGE_CODE[lang] + ".png"));
	}

	catch (MalformedURLException e) {}
	catch (IOException e) {}
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //  Paint method called whenever the pane needs to be redrawn             //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public void paintImages(Graphics g, int width, int height)
    {
	// Recomputes the layout from the real pane width on every paint. For example, with cells 100
	// wide, a width of 550 gives floor(5.5) = 5 cells per line and (550 - 500) / 5 = 10 pixels of
	// spacing per cell. The max(1, …) keeps at least one cell per line, which also keeps the
	// spacing division from dividing by zero.
	imagesWidth = width;

	thumbsPerLine = (int)Math.max(1,Math.floor((double)imagesWidth 
	    / (double)thumbSpaceWidth));

	thumbSpacing = Math.max(0,
	    (imagesWidth-thumbsPerLine*thumbSpaceWidth)/thumbsPerLine);

	g.setColor(new Color(255,255,255));
        g.fillRect(0,0,width,height);

	// Draws nested rectangles, each one pixel further in and lighter, to give a fading border.
	switch (dropStatus)
	{
	    case GlobalInfos.DROP_OK:
		g.setColor(new Color(0,128,0));
		g.drawRect(0,0,width-1,height-1);
	        g.setColor(new Color(64,160,64));
		g.drawRect(1,1,width-3,height-3);
	        g.setColor(new Color(128,192,128));
		g.drawRect(2,2,width-5,height-5);
	        g.setColor(new Color(192,224,192));
		g.drawRect(3,3,width-7,height-7);
		break;

	    case GlobalInfos.DROP_REJECTED:
		g.setColor(new Color(192,0,0));
		g.drawRect(0,0,width-1,height-1);
	        g.setColor(new Color(224,128,128));
		g.drawRect(1,1,width-3,height-3);
		break;
	}

	// The first cell starts at half the spacing so the leftover width is split on both sides of
	// each cell.
	int x = thumbSpacing / 2, y = 0;
	int imgXmin, imgYmin, iconXmin, iconYmin, imageWidth, imageHeight;
	EditorInstance imageEditor;

	Iterator it = filteredImageEditors.iterator();

	while (it.hasNext())
	{
	    imageEditor = (EditorInstance)it.next();

	    boolean highlight = imageEditor.isSelected();

	    Image img = imageEditor.getImage();

	    if (img!=null)
	    {
		// Fits the image into the thumbnail box while keeping its width-to-height ratio, so size
		// holds the drawn width and height.
		int[] size = Utils.getSize((int)thumbContainerWidth,
		    (int)(thumbContainerWidth * THUMBNAIL_RATIO),
		    (float)img.getWidth(imgObs) / (float)img.getHeight(imgObs));

		imageWidth = size[0];
		imageHeight = size[1];

		// Centres the image in its cell. Vertically it reserves 21 pixels at the bottom for the
		// row of status icons.
		imgXmin = (thumbSpaceWidth - imageWidth) / 2;
		imgYmin = (thumbSpaceHeight - imageHeight - 21) / 2;

		// The icon row is 48 pixels wide (three 16-pixel slots), centred, and starts 7 pixels
		// below the image.
		iconXmin = (thumbSpaceWidth - 48) / 2;
		iconYmin = imgYmin + imageHeight + 7;

		// Draw image and shadow

		g.setColor(gray128);
		// A gray box offset by one pixel acts as a drop shadow. The white fill beneath shows
		// through transparent or partly loaded images.
		g.fillRect(x+imgXmin+1,y+imgYmin+1,
		    imageWidth+2,imageHeight+2);
		g.setColor(white);
		g.fillRect(x+imgXmin,y+imgYmin,imageWidth,imageHeight);

		// A selected thumbnail gets a two-ring yellow frame instead of the single black outline.
		if (highlight)
		{
		    g.setColor(darkYellow);
		    g.drawRect(x+imgXmin-1,y+imgYmin-1,imageWidth+1,imageHeight+1);
		    g.setColor(yellow);
		    g.drawRect(x+imgXmin-2,y+imgYmin-2,imageWidth+3,imageHeight+3);
		}

		else
		{
		    g.setColor(black);
		    g.drawRect(x+imgXmin-1,y+imgYmin-1,imageWidth+1,imageHeight+1);
		}

		g.drawImage(img,x+imgXmin,y+imgYmin,imageWidth,imageHeight,
		    imgObs);

		// if demo version: draw watermark
		if (GlobalInfos.isDemo() && GlobalInfos.getNum()>30)
		  Utils.drawWatermark(g,x+imgXmin,y+imgYmin,imageWidth,imageHeight);

		// Three fixed slots show fault, incomplete and OK. Only the slot that matches the trace
		// state shows its icon; the others get the spacer, so the row keeps its width.
		if (iconsOK)
		{
		    int status = imageEditor.getTraceState();

		    if (status==ApplicationCore.TRACE_FAULT)
			g.drawImage(traceFaultIconSmall,x+iconXmin,y+iconYmin,
			    imgObs);

		    else
			g.drawImage(traceSpacerIconSmall,x+iconXmin,y+iconYmin,
			    imgObs);

		    if (status==ApplicationCore.TRACE_INCOMPLETE)
			g.drawImage(traceIncompleteIconSmall,
			    x+iconXmin+16,y+iconYmin,imgObs);

		    else
			g.drawImage(traceSpacerIconSmall,x+iconXmin+16,
			y+iconYmin,imgObs);

		    if (status==ApplicationCore.TRACE_OK)
			g.drawImage(traceOKIconSmall,
			    x+iconXmin+32,y+iconYmin,imgObs);

		    else
			g.drawImage(traceSpacerIconSmall,x+iconXmin+32,
			    y+iconYmin,imgObs);
		}
	    }

	    // Advances to the next cell if a whole further cell still fits to the right, and otherwise
	    // wraps to a new row. For example, with width 500, cells 100 wide and no spacing: at
	    // x=300, 300+200 ≤ 500, so x becomes 400; at x=400, 600 > 500, so the next image wraps.
	    // That gives five per line, matching thumbsPerLine.
	    if ((x+thumbSpaceWidth*2+thumbSpacing/2)<=imagesWidth)
	    {
		x = x + thumbSpaceWidth + thumbSpacing;
	    }

	    else
	    {
		x = thumbSpacing / 2;
		y = y + thumbSpaceHeight;
	    }
	}

	// Draw help message in empty window

	if (filteredImageEditors.size()==0 && msgImg!=null)
	{
	    // Calculate image area

	    imgW = msgImg.getWidth();
	    imgH = msgImg.getHeight();

	    // Shrinks the help picture only when it overflows the pane minus a 10-pixel margin. Panes
	    // of 100 pixels or less in either direction get no picture.
	    if ((imgW>width-10 || imgH>height-10) && width>100 && height>100)
	    {
		int[] size = Utils.getSize(width-10,
		    height-10,
		    (float)imgW / (float)imgH);

		imgW = size[0];
		imgH = size[1];
	    }

	    if (width>100 && height>100)
	    {
		// Centres the picture and stores its position for isMessageArea.
		imgX = (width - imgW)/2;
		imgY = (height - imgH)/2;

		// Draw message box

		g.drawImage(msgImg,imgX,imgY,imgW,imgH,new ImageObserver()
		{ public boolean imageUpdate(Image img, int infoflags,int x,int y,
    		    int width,int height)
    		  {
        	    if (infoflags!=ALLBITS) return true; else return false;
    		  }
		});
	    }
	}

	// Draw selection rectangle

	if (mousePressedX>=0 && mousePressedY>=0 && !centerClicked)
	{
	    // Normalises the press point and the current point into a rectangle, so a drag in any
	    // direction works.
	    int rectX, rectY, rectWidth, rectHeight;

	    rectX = Math.min(mousePressedX,mouseActX);
	    rectY = Math.min(mousePressedY,mouseActY);
	    rectWidth = Math.abs(mouseActX-mousePressedX);
	    rectHeight = Math.abs(mouseActY-mousePressedY);

    	    g.setColor(new Color(128,128,128,64));
    	    g.fillRect(rectX+1,rectY+1,rectWidth-1,rectHeight-1);

    	    g.setColor(new Color(64,64,64,128));
    	    g.drawRect(rectX,rectY,rectWidth,rectHeight);
	}

	// Draw center line

	else if (mousePressedX>=0 && mousePressedY>=0 &&
		targetIndex<filteredImageEditors.size())
	{
	    // Snaps the pointer to the nearest cell boundary. For example, with a cell pitch of 100:
	    // x=140 gives 190 - 90 = 100, and x=160 gives 210 - 10 = 200. The line spans 30% to 70% of
	    // the row's height, raised 10 pixels, and shows where a drop will land.
	    int col = mouseActX 
		+ (thumbSpaceWidth+thumbSpacing)/2
		- (mouseActX + (thumbSpaceWidth+thumbSpacing)/2) 
		% (thumbSpaceWidth+thumbSpacing);

	    int row = mouseActY - mouseActY % thumbSpaceHeight;

	    g.setColor(gray128);
	    g.drawLine(col,(int)(row - 10 + 0.3*thumbSpaceHeight),
		col,(int)(row - 10 + 0.7*thumbSpaceHeight));
	}
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //  Handles mouse events                                                  //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public void registerImagesClick(int x, int y, boolean shift, boolean ctrl)
    { 
	// Maps the pointer to a grid cell. The hit box then leaves out the cell's outer edge (8 pixels
	// left and top, 2 pixels right and bottom, plus spacing). The last test rejects x past the
	// final column, where getIndex would otherwise point into the next row.
	int row = (int)Math.floor(y /thumbSpaceHeight);
	int column = (int)Math.floor(x/(thumbSpaceWidth+thumbSpacing));
	int index = getIndex(row,column);

	int xmin = column * (thumbSpaceWidth + thumbSpacing) + 8
	    + thumbSpacing / 2;

	int xmax = (column + 1) * (thumbSpaceWidth + thumbSpacing) - 2
	    - thumbSpacing / 2;

	int ymin = row * thumbSpaceHeight + 8;
	int ymax = (row + 1) * thumbSpaceHeight - 2;

	boolean ok = x>=xmin && x<xmax && 
	    y>=ymin && y<ymax && x<(thumbSpaceWidth + thumbSpacing)*thumbsPerLine;

	// A plain click, or any click with no anchor, clears the selection. It then selects the hit
	// cell and makes it the anchor. A click on empty space leaves nothing selected and no anchor.
	if ((!shift && !ctrl) || firstSelectedIndex==-1)
	{
	    unselectAll();
	    firstSelectedIndex = -1;

	    if (ok && index<filteredImageEditors.size())
	    {
		EditorInstance ei = (EditorInstance)filteredImageEditors.get(index);
		ei.setSelected(true);
		firstSelectedIndex = index;
	    }
	}

	// Shift selects the run from the anchor to the clicked cell, in either direction, and the
	// anchor itself does not change. For example, anchor 2 and click 5 selects 2, 3, 4 in the loop
	// and then 5.
	if (shift && ok && firstSelectedIndex >= 0 &&
		index<filteredImageEditors.size())
	{
	    unselectAll();

	    int step = firstSelectedIndex<index ? 1 : -1;

	    EditorInstance ei;

	    for (int i = firstSelectedIndex;i!=index;i+=step)
	    {
		ei = (EditorInstance)filteredImageEditors.get(i);
		ei.setSelected(true);
	    }

	    ei = (EditorInstance)filteredImageEditors.get(index);
	    ei.setSelected(true);
	}

	else if (ctrl && ok && index<filteredImageEditors.size())
	{
	    // Ctrl adds the cell to the selection and never deselects. With no anchor, the first
	    // branch has already cleared the selection and set the anchor.
	    EditorInstance ei = (EditorInstance)filteredImageEditors.get(index);
	    ei.setSelected(true);
	}

	setChanged();
	notifyObservers();
    }

    /**
     * Uses the same cell mapping and hit box as registerImagesClick. The result is the image's
     * file name, or an empty string when no thumbnail is under the pointer.
     */
    public String getImageToolTipText(int x, int y)
    {
	int row = (int)Math.floor(y /thumbSpaceHeight);
	int column = (int)Math.floor(x/(thumbSpaceWidth+thumbSpacing));
	int index = getIndex(row,column);

	String result = "";

	int xmin = column * (thumbSpaceWidth + thumbSpacing) + 8
	    + thumbSpacing / 2;

	int xmax = (column + 1) * (thumbSpaceWidth + thumbSpacing) - 2
	    - thumbSpacing / 2;

	int ymin = row * thumbSpaceHeight + 8;
	int ymax = (row + 1) * thumbSpaceHeight - 2;

	boolean ok = x>=xmin && x<xmax && 
	    y>=ymin && y<ymax && x<(thumbSpaceWidth + thumbSpacing)*thumbsPerLine;

	if (ok && index<filteredImageEditors.size())
	{
	    EditorInstance ei = (EditorInstance)filteredImageEditors.get(index);
	    result = ei.getFile().getName();
	}

	return result;
    }

    public void registerImagesMousePressed(int x, int y)
    {
	mousePressedX = x;
	mousePressedY = y;

	double row = getRow(mousePressedY), column = getColumn(mousePressedX);

	// The fractional part of the column and row is the press point's relative position inside its
	// cell. For example, with a pitch of 100, x=250 gives column 2.5 and localX 0.5.
	double localX = column - Math.floor(column);
	double localY = row - Math.floor(row);

	int index = getIndex((int)Math.floor(row),(int)Math.floor(column));

	// Only the middle 60% of a cell, in both directions, starts a move. The cell must also hold an
	// image; otherwise the drag becomes rectangle selection.
	centerClicked = (localX > 0.2 && localX < 0.8) && 
	    (localY > 0.2 && localY < 0.8) && index < filteredImageEditors.size();
    }

    public void registerImagesMouseDragged(int x, int y)
    { 
	// Ignores drags with no recorded press, and drags over an empty grid.
	if ((mousePressedX < 0) || (mousePressedY < 0) || 
		(filteredImageEditors.size() < 1)) 
	    return;

	mouseActX = x;
	mouseActY = y;

	// Do not select unless mouse has moved 5 pixels

	if ((Math.abs(mousePressedX - mouseActX) < 5) && 
		(Math.abs(mousePressedY - mouseActY) < 5)) return;

	// getColumn and getRow clamp, so a drag past the left or right edge stays in the first or
	// last column, and one above the pane in the first row.
	int row1 = (int)Math.floor(getRow(mousePressedY));
	int column1 = (int)Math.floor(getColumn(mousePressedX));
	int row2 = (int)Math.floor(getRow(mouseActY));
	int column2 = (int)Math.floor(getColumn(mouseActX));

	int tmp;
	int row, column, index;

	// Rectangle selection

	if (!centerClicked)
	{
	    // Swap rows and columns if dragged in wrong direction

	    if (row1 > row2) { tmp = row2; row2 = row1; row1 = tmp; }

	    // After swapping, row1 ≤ row2 and column1 ≤ column2, so the loops below cover the
	    // rectangle whichever way the mouse went.
	    if (column1 > column2) 
	    { 
		tmp = column2; column2 = column1; column1 = tmp; 
	    }

	    // Select rectangular area

	    unselectAll();

	    // Selects every cell inside the rectangle. The selection is cleared first, so shrinking
	    // the rectangle deselects cells. Indices past the last image are skipped.
	    for (row = row1; row <= row2; row++)
	    {
		for (column = column1; column <= column2; column++)
		{
		    index = getIndex(row,column);
		    EditorInstance ie;

		    if (index < filteredImageEditors.size())
		    {
			ie = (EditorInstance)filteredImageEditors.get(index);
			ie.setSelected(true);
		    }
		}
	    }
	}

	// Drag and drop

	else
	{
	    // Only records the move here; the lists change on release. The view uses targetIndex to
	    // draw the insertion line.
	    sourceIndex = getIndex(row1,column1);
	    targetIndex = getIndex(row2,column2);

	    dropBeforeTarget = getColumn(mouseActX) - Math.floor(getColumn(mouseActX)) < 0.5;
	}

	setChanged();
	notifyObservers();
    }

    public void registerImagesMouseReleased()
    {
	// Open website if help message area is clicked

	if (filteredImageEditors.size() == 0 && 
		isMessageArea(mousePressedX,mousePressedY)) 
	    dialogs.openURL(Text.MISC_WEBSITE_URL[lang]);

	// A target past the last image means the drop goes after the last one.
	if (targetIndex > filteredImageEditors.size() - 1) 
	    dropBeforeTarget = false;

	// Clamps the target into the list so the get calls below stay in range.
	targetIndex = Math.min(Math.max(0,targetIndex),
	    filteredImageEditors.size() - 1);

	// Perform item re-ordering

	if (centerClicked && sourceIndex != targetIndex)
	{
	    // Collects the editors being moved, in their original order, for one block insert.
	    List selected = new ArrayList(); // EditorInstance[]
	    // The anchor follows its image to its new place.
	    Object anchor = firstSelectedIndex>=0 ? filteredImageEditors.get(firstSelectedIndex) : null;

	    EditorInstance target = 
		(EditorInstance)filteredImageEditors.get(targetIndex);

	    EditorInstance source = 
		(EditorInstance)filteredImageEditors.get(sourceIndex);

	    // Dragging an unselected image moves only that image and leaves the selection alone.
	    if (!source.isSelected())
	    {
		filteredImageEditors.remove(source);
		allImageEditors.remove(source);
		selected.add(source);
	    }

	    else
	    {
		// Dragging a selected image moves the whole selection. A selected target is part of what
		// moves, so the target steps left to the nearest unselected image and the drop goes after
		// it.
		while (target.isSelected() && targetIndex > 0)
		{
		    targetIndex--;
		    dropBeforeTarget = false;
		    target = (EditorInstance)filteredImageEditors.get(targetIndex);
		}
		
		// If every image from the start up to the target is selected, the block goes in front of
		// index 0.
		if (targetIndex == 0 && target.isSelected() && !dropBeforeTarget)
		    dropBeforeTarget = true;

		// Walks backwards so each removal leaves earlier indices valid. add(0, …) restores the
		// original order. For example, with selected indices 1 and 3, index 3 is found first and
		// then 1, giving [1, 3].
		for (int i = filteredImageEditors.size()-1;i>=0;i--)
		{
		    EditorInstance ie = 
			(EditorInstance)filteredImageEditors.get(i);

		    if (ie.isSelected())
		    {
			filteredImageEditors.remove(ie);
			allImageEditors.remove(ie); 
			selected.add(0,ie);
		    }
		}
	    }

	    // Removals have shifted positions, so the target's index is looked up again, in each
	    // list, as the filter may hide images. A removed target gives 0.
	    targetIndex = filteredImageEditors.indexOf(target)>-1 ? 
		filteredImageEditors.indexOf(target) : 0;
	    int allIndex = Math.max(0,allImageEditors.indexOf(target));
    
	    // Inserts after the target unless dropBeforeTarget. For example, in A B C D, dropping an
	    // unselected A on C's right half removes A, leaving B C D with C at index 1, and inserts
	    // at 2, giving B C A D.
	    filteredImageEditors.addAll(targetIndex+(dropBeforeTarget?0:1),selected);
	    allImageEditors.addAll(allIndex+(dropBeforeTarget?0:1),selected);
	    // Finds the anchor again by identity. It gives -1 when there was no anchor.
	    firstSelectedIndex = filteredImageEditors.indexOf(anchor);
	}

	// Reset values

	mousePressedX = -1; mousePressedY = -1;
	// Resetting both indices to 0 makes them equal, so a later release without a drag moves
	// nothing.
	sourceIndex = 0; targetIndex = 0;
	centerClicked = false;

	setChanged();
	notifyObservers(); 
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  Miscellaneous public methods                                         //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////

    public void doAddImage(File f) throws Exception
    {
	// Steps run in order: read, work out the preview scale, build the editor, then setAndTrace,
	// scale and doAutoRun. ImageIO.read returns null when no reader accepts the file, and the next
	// line then throws to the caller.
	BufferedImage img = ImageIO.read(f);

	double scaleFactor = 
	    Utils.limitPixels(img.getWidth(),img.getHeight(),PREVIEW_PIXELS);

	EditorInstance editor = new EditorInstance(lang,prefs,f,
	    scaleFactor,unscaledAppCores);

	editor.setAndTrace(img);
	editor.scale();
	editor.doAutoRun();

	// A new image is added to both lists whatever the current filter is.
	allImageEditors.add(editor);
	filteredImageEditors.add(editor);

	setChanged();
	notifyObservers();
    }

    public void rotateSelection(int rotMode)
    {
	// Only selected images in the filtered list rotate; hidden ones are left alone even if they
	// are flagged selected.
	Iterator it = filteredImageEditors.iterator();

	while (it.hasNext())
	{
	    EditorInstance ie = (EditorInstance)it.next();

	    if (ie.isSelected()) ie.doRotate(rotMode);
	}

	setChanged();
	notifyObservers();
    }

    public void removeSelection()
    {
	// Walks backwards so remove(i) does not shift images not yet visited. The master list is
	// matched by identity.
	for (int i = filteredImageEditors.size()-1;i>=0;i--)
	{
	    EditorInstance ie = (EditorInstance)filteredImageEditors.get(i);

	    if (ie.isSelected())
	    {
		allImageEditors.remove(ie);
		filteredImageEditors.remove(i);
	    }
	}

	// Removal can shift or delete the anchor's image, so the anchor is cleared.
	firstSelectedIndex = -1;

	setChanged();
	notifyObservers();
    }

    public void startEditor(
		OverviewWindow ow,ProgressProperties props,boolean hiRes)
	throws IOException
    {
	// With nothing selected, this opens the first visible image (see getSingleSelectedImage).
	EditorInstance ei = getSingleSelectedImage();
	ei.startEditor(ow,props,hiRes);
    }

    public void setFilter(int filter)
    {
	// The anchor follows its image, or is cleared when the image is hidden.
	Object anchor = firstSelectedIndex>=0 ? filteredImageEditors.get(firstSelectedIndex) : null;
	filteredImageEditors.clear();

	EditorInstance ei;
	Iterator it = allImageEditors.iterator();

	while (it.hasNext())
	{
	    ei = (EditorInstance)it.next();

	    // Keeps images whose trace state is at most filter, so the filter value is a numeric upper
	    // bound on the TRACE_ constants. Order follows allImageEditors.
	    if (ei.getTraceState()<=filter) filteredImageEditors.add(ei);
	}

	firstSelectedIndex = filteredImageEditors.indexOf(anchor);

	setChanged();
	notifyObservers();
    }

    public void doPrint(ProgressProperties props)
	throws PrinterException
    {
	// Shows the page setup first. Then it prints the visible images in display order.
	printHandler.showPageSetup();

	Object[] editors = filteredImageEditors.toArray();
	ApplicationCore[] appCores = new ApplicationCore[editors.length];

	for (int i=0;i<appCores.length;i++) 
	    appCores[i] = ((EditorInstance)editors[i]).getAppCore();

	printHandler.startPrintout(appCores,props);
    }

    public void doQuit()
    { 
	// Exits the process only when the quit dialog returns true.
	if (dialogs.quitDialog()) System.exit(0); 
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  Set methods                                                          //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////

    public void setImagesWidth(int imagesWidth)
    {
	// Only stores the width; paintImages recomputes thumbsPerLine and spacing from the width it is
	// given.
	this.imagesWidth = imagesWidth;
    }

    public void setThumbnailSize(int size)
    {
	// The cell size follows from the new thumbnail size, and observers are told so the pane can
	// change its height and repaint.
	thumbContainerWidth = size;
	calculateThumbnailSpace();

	setChanged();
	notifyObservers();
    }

    public void setDropStatus(int status)
    {
	// Does not notify observers; the new border appears at the next paint.
	dropStatus = status;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //  Get methods                                                          //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////

    public int getImagesHeight()
    {
	// Rounds the line count up. For example, 11 images at 5 per line give 3 lines.
	int lines = (int)Math.ceil((double)filteredImageEditors.size()
	    / thumbsPerLine);

	return lines * thumbSpaceHeight;
    }

    public int imageCount()
    {
	return allImageEditors.size();
    }

    public int filteredImageCount()
    {
	return filteredImageEditors.size();
    }

    /**
     * Counts only selected images in the filtered list.
     */
    public int selectedImageCount()
    {
	int result = 0;

	EditorInstance ei;

	Iterator it = filteredImageEditors.iterator();

	while (it.hasNext())
	{
	    ei = (EditorInstance)it.next();
	    if (ei.isSelected()) result++;
	}

	return result;
    }

    public void unselect()
    {
	unselectAll();

	setChanged();
	notifyObservers();
    }

    /**
     * These three counters look only at the filtered list.
     */
    public int getTraceOKCount()
    { 
	int result = 0;

	Iterator it = filteredImageEditors.iterator();
	
	while (it.hasNext())
	    if (((EditorInstance)it.next()).getTraceState()==ApplicationCore.TRACE_OK) result++;

	return result;
    }

    public int getTraceWarnCount()
    { 
	int result = 0;

	Iterator it = filteredImageEditors.iterator();
	
	while (it.hasNext())
	    if (((EditorInstance)it.next()).getTraceState()==ApplicationCore.TRACE_INCOMPLETE) result++;

	return result;
    }

    public int getTraceFaultCount()
    { 
	int result = 0;

	Iterator it = filteredImageEditors.iterator();
	
	while (it.hasNext())
	    if (((EditorInstance)it.next()).getTraceState()==ApplicationCore.TRACE_FAULT) result++;

	return result;
    }

    public EditorInstance getSingleSelectedImage()
    {
	// Returns the first selected image in display order, or else the first visible one. On an
	// empty filtered list, get(0) throws IndexOutOfBoundsException.
	Iterator it = filteredImageEditors.iterator();

	while (it.hasNext())
	{
	    EditorInstance ei = (EditorInstance)it.next();
	    if (ei.isSelected()) return ei;
	}

	return (EditorInstance)filteredImageEditors.get(0);
    }

    public boolean isEditorScaled()
    {
	return getSingleSelectedImage().isScaled();
    }

    public void runCommandQueues(ProgressProperties props, String outDir)
	throws IOException
    {
	// Works on allImageEditors, so hidden images are written too.
	if (allImageEditors.size()<1) return;

	List children = new ArrayList();
	List files = new ArrayList();
	boolean overwriteConfirmed = false;

	// The output format is asked once per run, as Save As asks it. An empty answer writes each
	// image as opened, and cancelling the question cancels the run.
	String format = Utils.selectFormat(null, Text.LABEL_SAVE[lang], prefs, lang);
	// A null answer stops the run. An empty string becomes null, meaning keep each image's own
	// extension.
	if (format==null) return;
	if (format.length()==0) format = null;

	// First pass: for each image, create a progress child weighted by its progress weight divided
	// by 1000, and work out its output file. Nothing is processed until every path is known and
	// any overwrite has been confirmed.
	for (int i=0;i<=allImageEditors.size()-1;i++)
	{
	    children.add(new ProgressProperties(true,true,
		((EditorInstance)allImageEditors.get(i)).getProgressWeight()/1000));

	    File file = ((EditorInstance)allImageEditors.get(i)).getFile();
	    File outdir;

	    // An absolute outDir is used as is. A relative one is taken inside each image's own
	    // folder, so images from different folders go to different places.
	    if (new File(outDir).isAbsolute())
	    {
		outdir = new File(outDir);
	        outdir.mkdirs();
	    }

	    else
	    {
		File parent = file.getAbsoluteFile().getParentFile();
		outdir = new File(parent.getPath()+File.separator+outDir);
	        outdir.mkdirs();
	    }

	    String inputName = file.getName();
	    // The label is appended to the base name only when LabelOutputFiles is on.
	    String fileLabel = ((Boolean)prefs.get("Cam2Scan.LabelOutputFiles")).booleanValue() ?
		(String)prefs.get("Cam2Scan.FileLabel") : "";
	    // Splits at the last dot. For example, "a.b.png" gives "a.b" and "png"; a name with no dot
	    // keeps the whole name and gets an empty extension.
	    int extPos = inputName.lastIndexOf(".");
	    String inputExt = (extPos>=0 ? inputName.substring(extPos+1) : "");
	    inputName = (extPos>=0 ? inputName.substring(0,extPos) : inputName);

	    // create output directory, if it does not exist already

	    outdir.mkdirs();

	    // For example, "scan.jpg" with label "_x" and no chosen format gives "scan_x.jpg" in
	    // outdir.
	    File outfile = new File(outdir.getPath()+
		File.separator+inputName+fileLabel+"."+(format!=null ? format : inputExt));
	    files.add(outfile);

	    // Asks only at the first existing file. Yes covers every later clash; any other answer
	    // cancels the whole run before any image is processed.
	    if (outfile.exists() && !overwriteConfirmed)
	    {
		 int result = JOptionPane.showConfirmDialog(null,
		    "<html>"+Text.MESSAGE_CONFIRM_OVERWRITE[lang]+"</html>",
		    Text.LABEL_SAVE[lang],
		    JOptionPane.YES_NO_OPTION,
		    JOptionPane.WARNING_MESSAGE);

		if (result!=JOptionPane.YES_OPTION) return;
		overwriteConfirmed = true;
	    }
	}

	// The children must be attached before processing so the overall progress can follow them. The
	// index i pairs each editor with its child and its file.
	props.setChildren(children);

	for (int i=0;i<=allImageEditors.size()-1;i++)
	{
	    // Cancellation is checked between images; the image already running finishes.
	    if (props.isCancelled()) break;

	    EditorInstance ei = (EditorInstance)allImageEditors.get(i);
	    ei.runCommandQueue(
		(ProgressProperties)children.get(i),(File)files.get(i),format);
	}

	setChanged();
	notifyObservers();
    }

    public String getPresetOutputDir()
    {
	// Same as source: an empty relative folder, which runCommandQueues takes inside each image's
	// own folder.
	if (((Boolean)prefs.get("Cam2Scan.OutDirSameAsSource")).booleanValue()) return "";

	// Builds the folder that runCommandQueues would use, with the first image's folder as the base
	// for a relative path. At least one image must be loaded.
	String outDir = (String)prefs.get("Cam2Scan.OutputDirectory");
	File file = ((EditorInstance)allImageEditors.get(0)).getFile();
	File outdir;

	if (new File(outDir).isAbsolute())
	{
	    outdir = new File(outDir);
	}

	else
	{
	    File parent = file.getAbsoluteFile().getParentFile();
	    outdir = new File(parent.getPath()+File.separator+outDir);
	}

	return outdir.toString();
    }

    /////////////////////////////////////////////////////////////////////////// 
    //                                                                       //
    //  Private methods                                                      //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////

    private void calculateThumbnailSpace()
    {
	// A cell is the thumbnail box plus 20 pixels of width and 41 of height, the extra height
	// holding the icon row. For example, 80 gives cells of 100×121.
	thumbSpaceWidth = (int)(thumbContainerWidth + 20);
	thumbSpaceHeight = (int)(thumbContainerWidth*THUMBNAIL_RATIO + 41);
	// Before the first paint, imagesWidth is 0, which gives one cell per line until paintImages
	// sets the real width.
	thumbsPerLine = (int)Math.max(1,Math.floor((double)imagesWidth 
	    / (double)thumbSpaceWidth));
    }

    /**
     * Clears only images in the filtered list; hidden images keep their selected flag.
     */
    private void unselectAll()
    {
	EditorInstance ei;

	Iterator it = filteredImageEditors.iterator();

	while (it.hasNext())
	{
	    ei = (EditorInstance)it.next();
	    ei.setSelected(false);
	}
    }

    private double getColumn(float mouseX)
    {
	// Clamps x so the column never goes before the first or past the last cell of a line.
	int maxX = (thumbSpaceWidth+thumbSpacing) * thumbsPerLine - 1;
	// Returns a fractional column: the integer part is the cell, and the fraction is the position
	// inside it. For example, with a pitch of 100 and 3 per line, x=350 is clamped to 299, giving
	// 2.99.
	return Math.min(Math.max(0,mouseX),maxX) / (thumbSpaceWidth+thumbSpacing);
    }

    /**
     * Returns a fractional row, used like getColumn's result for cell and position inside it.
     */
    private double getRow(float mouseY)
    {
	// A drag above the pane stays in the first row.
	return Math.max(0,mouseY) / thumbSpaceHeight;
    }

    private int getIndex(int row, int column)
    {
	// Row-major index. A column at or beyond thumbsPerLine would point into the next row, so
	// callers clamp or test it.
	return row * thumbsPerLine + column;
    }

    private boolean isMessageArea(int panelX, int panelY)
    {
	// The help picture counts as clickable only in demo mode or when the type is 1. Its bounds are
	// inclusive on all sides.
	if (imgX!=-1 && 
		(GlobalInfos.isDemo() || GlobalInfos.getType()==1) &&
		panelX>=imgX && panelX<=imgX+imgW && panelY>=imgY &&
		panelY<=imgY+imgH)
	    return true;

	else
	    return false;
    }

}
