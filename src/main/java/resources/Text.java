/*
 * Holds the application's user-visible strings as public static final constants. Most are
 * two-element String arrays: index 0 is English and index 1 is German, in the same order as
 * MISC_LANGUAGE_CODE. A caller picks a constant and indexes it with the active language position,
 * so one integer chooses the wording everywhere. The entries cover menu names, labels, status
 * lines, confirmation and error messages, and page-format names, and many carry HTML markup such
 * as <br> and <b>. The class has no methods, and its only internal cross-reference is
 * MESSAGE_DEMO_OVER reading MISC_WEBSITE_URL while the class initializes.
 */
package resources;

/**
 * Every String[] here keeps exactly one entry per language, in MISC_LANGUAGE_CODE order. Adding a
 * language means appending an entry to every array; otherwise lookups with the new index throw
 * ArrayIndexOutOfBoundsException. For example, with the German index 1, LABEL_CANCEL[1] yields
 * "Abbrechen", while index 2 fails on every two-element array in this class.
 */
public class Text {

	/**
	 * Both entries are identical, but the array form is still needed so the title is read with the
	 * same language index as every other label.
	 */
	public static final String[]	LABEL_TITLE						= { "Cam to Scan",
		"Cam to Scan"										};
	/**
	 * This is a single String rather than an array, so it is read without a language index. The
	 * version text inside MESSAGE_ABOUT is literal and does not come from this field, so changing
	 * one leaves the other as it was.
	 */
	public static final String		LABEL_VERSION					= "2.0";
	/**
	 * The three edition labels that follow are identical in both languages; only their array shape
	 * ties them to the shared language index.
	 */
	public static final String[]	LABEL_STANDARD					= { "Standard",
		"Standard"											};
	public static final String[]	LABEL_ADVANCED					= { "Advanced",
		"Advanced"											};
	public static final String[]	LABEL_PROFESSIONAL				= { "Professional",
		"Professional"										};
	/**
	 * Entry 1 is the German wording of the same prompt as entry 0, following the same per-language
	 * layout as the labels.
	 */
	public static final String[]	MISC_SELECT_LANGUAGE			= {
		"Please select your language:", "Bitte w\u00E4hlen Sie Ihre Sprache aus:" };
	/**
	 * Each name is written in its own language, "Deutsch" rather than "German", so a list built
	 * from this array reads the same whichever language is active. Its positions must match
	 * MISC_LANGUAGE_CODE one to one.
	 */
	public static final String[]	MISC_LANGUAGE_NAME				= { "English",
		"Deutsch"											};
	/**
	 * These are two-letter ISO 639-1 codes. The position of a code here is the language index used
	 * for every other array, so "de" at position 1 means that all German texts sit at index 1.
	 */
	public static final String[]	MISC_LANGUAGE_CODE				= { "en",
		"de"												};
	/**
	 * There is one address per language. MESSAGE_DEMO_OVER reads both entries during class
	 * initialization. Static fields initialize in textual order, so this field must stay declared
	 * above it; if it were moved below, the read would find null and embed the text "null" in the
	 * message.
	 */
	public static final String[]	MISC_WEBSITE_URL				= {
		"http://www.vendor-site.example",
		"http://www.vendor-site-de.example"					};
	/**
	 * The first array starting on the line above cannot be collapsed into a plain String even
	 * though both entries match. Callers index every label the same way.
	 */
	public static final String[]	LABEL_OK						= { "OK",
		"OK"												};
	public static final String[]	LABEL_CANCEL					= { "Cancel",
		"Abbrechen"											};
	public static final String[]	LABEL_POINT_PROPERTIES			= {
		"Point Properties", "Punkt-Eigenschaften"			};
	public static final String[]	LABEL_TYPE						= { "Type", "Art" };
	public static final String[]	LABEL_POSITION					= {
		"Position", "Lage"									};
	public static final String[]	LABEL_DELETE					= { "Delete",
		"L\u00F6schen"										};
	public static final String[]	LABEL_OPEN						= { "Open",
		"\u00D6ffnen"										};
	public static final String[]	LABEL_OUTLINE					= { "Outline",
		"Umriss"											};
	public static final String[]	LABEL_STRAIGHTEN				= {
		"Straighten", "Entzerren"							};
	public static final String[]	LABEL_BRIGHTNESS				= {
		"Brightness", "Helligkeit"							};
	public static final String[]	LABEL_SAVE						= { "Save",
		"Speichern"											};
	public static final String[]	LABEL_SAVE_AS					= {
		"Save As", "Speichern unter"						};
	public static final String[]	LABEL_PAGESETUP					= {
		"Page Setup", "Seite einrichten"					};
	public static final String[]	LABEL_PRINT						= { "Print",
		"Drucken"											};
	public static final String[]	LABEL_UNDO						= { "Undo",
		"R\u00FCckg\u00E4ngig"								};
	public static final String[]	LABEL_REDO						= {
		"Redo", "Wiederholen"								};
	public static final String[]	LABEL_QUIT						= { "Quit",
		"Beenden"											};
	public static final String[]	LABEL_PREFS						= {
		"Preferences", "Einstellungen"						};
	/**
	 * The product name is kept in both entries, and only the surrounding word is translated.
	 */
	public static final String[]	LABEL_ABOUT						= {
		"About Cam to Scan", "\u00DCber Cam to Scan"		};
	public static final String[]	LABEL_DOC						= {
		"Cam to Scan documentation", "Cam to Scan Dokumentation" };
	public static final String[]	LABEL_APPLY						= {
		"Apply", "\u00DCbernehmen"							};
	public static final String[]	LABEL_ERROR						= { "Error",
		"Fehler"											};
	public static final String[]	LABEL_WARNING					= {
		"Warning", "Warnung"								};
	public static final String[]	LABEL_NOTICE					= {
		"Notice", "Hinweis"									};
	/**
	 * The parentheses are part of the text itself, so a caller shows this string as is and adds no
	 * brackets of its own.
	 */
	public static final String[]	LABEL_NO_POINT_SELECTED			= {
		"(No point selected)", "(Kein Punkt ausgew\u00E4hlt)" };
	public static final String[]	LABEL_AUTODETECT				= {
		"Auto-detect", "Autom. erkennen"					};
	public static final String[]	LABEL_CORNER					= {
		"Corner", "Ecke"									};
	public static final String[]	LABEL_BORDER					= {
		"Border", "Rand"									};
	public static final String[]	LABEL_TOP						= { "Top",
		"Oben"												};
	public static final String[]	LABEL_BOTTOM					= {
		"Bottom", "Unten"									};
	public static final String[]	LABEL_LEFT						= { "Left",
		"Links"												};
	public static final String[]	LABEL_RIGHT						= {
		"Right", "Rechts"									};
	public static final String[]	LABEL_TOPLEFT					= {
		"Top left", "Oben links"							};
	public static final String[]	LABEL_TOPRIGHT					= {
		"Top right", "Oben rechts"							};
	public static final String[]	LABEL_BOTTOMLEFT				= {
		"Bottom left", "Unten links"						};
	public static final String[]	LABEL_BOTTOMRIGHT				= {
		"Bottom right", "Unten rechts"						};
	public static final String[]	LABEL_UNDEFINED					= {
		"Undefined", "Nicht definiert"						};
	public static final String[]	LABEL_LOAD						= { "Load",
		"Laden"												};
	public static final String[]	LABEL_CLOSE						= {
		"Close", "Schlie\u00DFen"							};
	public static final String[]	LABEL_PLEASE_WAIT				= {
		"Please wait", "Bitte warten"						};
	public static final String[]	LABEL_FILE_FORMAT				= {
		"File format", "Dateiformat"						};
	/**
	 * Format names stay the same across languages except where a generic word such as
	 * "Image"/"Bild" in the next entry is translated.
	 */
	public static final String[]	LABEL_PNG						= {
		"Portable Network Graphics (PNG)",
		"Portable Network Graphics (PNG)"					};
	public static final String[]	LABEL_JPG						= {
		"JPEG Image (JPG)", "JPEG-Bild (JPG)"				};
	/**
	 * This option and the next one appear to belong to the same save-format choice as
	 * LABEL_FILE_FORMAT, PNG and JPG above. They are separate entries, so each is translated on
	 * its own.
	 */
	public static final String[]	LABEL_ACC_OPENED				= {
		"According to opened image", "Entsprechend dem ge\u00F6ffneten Bild" };
	public static final String[]	LABEL_DONT_ASK					= {
		"Do not ask while saving", "Beim Speichern nicht nachfragen" };
	public static final String[]	LABEL_ROTATE					= {
		"Rotate", "Drehen"									};
	public static final String[]	LABEL_DONT_ROTATE				= {
		"Do not rotate", "Nicht drehen"						};
	/**
	 * This is kept apart from LABEL_LEFT because the German wording differs ("Nach links" against
	 * "Links"). Reusing LABEL_LEFT for a rotation choice would give correct English but the wrong
	 * German.
	 */
	public static final String[]	LABEL_ROTATE_LEFT				= {
		"Left", "Nach links"								};
	/**
	 * For the same reason as the left variant, this differs from LABEL_RIGHT only in its German
	 * entry.
	 */
	public static final String[]	LABEL_ROTATE_RIGHT				= {
		"Right", "Nach rechts"								};
	public static final String[]	LABEL_ROTATE_180				= {
		"180 degrees", "Um 180 Grad"						};
	public static final String[]	LABEL_MIRROR					= {
		"Mirror", "Spiegeln"								};
	public static final String[]	LABEL_DONT_MIRROR				= {
		"Do not mirror", "Nicht spiegeln"					};
	/**
	 * The three mirror choices pair with LABEL_DONT_MIRROR. "Horizontal" happens to be spelled the
	 * same in both languages, but it still needs its own slot per language.
	 */
	public static final String[]	LABEL_MIRROR_HORIZONTAL			= {
		"Horizontal", "Horizontal"							};
	public static final String[]	LABEL_MIRROR_VERTICAL			= {
		"Vertical", "Vertikal"								};
	public static final String[]	LABEL_MIRROR_HV					= {
		"Horizontal and vertical", "Horizontal und Vertikal" };
	public static final String[]	LABEL_OUTPUT_FORMAT				= {
		"Output format", "Ausgabeformat"					};
	public static final String[]	LABEL_SIZE						= { "Size",
		"Gr\u00F6\u00DFe"									};
	public static final String[]	LABEL_PRESET					= {
		"Preset", "Vordefiniert"							};
	public static final String[]	LABEL_CUSTOM					= {
		"Custom", "Benutzerdefiniert"						};
	/**
	 * Both entries are the same single letter, stored as an array only to match the indexing of
	 * the other labels.
	 */
	public static final String[]	LABEL_X							= { "x", "x" };
	public static final String[]	LABEL_PIXELS					= {
		"Pixels", "Pixel"									};
	public static final String[]	LABEL_INCHES					= {
		"Inches", "Zoll"									};
	/**
	 * Unit abbreviations such as cm and mm are identical in both languages. The spelled-out units
	 * LABEL_PIXELS and LABEL_INCHES are translated.
	 */
	public static final String[]	LABEL_CM						= { "cm", "cm" };
	public static final String[]	LABEL_MM						= { "mm", "mm" };
	public static final String[]	LABEL_RESOLUTION				= {
		"Resolution", "Aufl\u00F6sung"						};
	public static final String[]	LABEL_DPI						= {
		"DPI", "DPI"										};
	public static final String[]	LABEL_LOW						= {
		"Low", "Niedrig"									};
	public static final String[]	LABEL_HIGH						= {
		"High", "Hoch"										};
	/**
	 * This is the only two-dimensional table: the first index is the level from 0 (lowest) to 4
	 * (highest) and the second is the language. For example, LABEL_RES_DETAIL[2][1] is "Mittel".
	 * Swapping the indices either throws, as [1][2] does on a two-element inner array, or silently
	 * returns the wrong text, as [0][1] returns "Niedrigste".
	 */
	public static final String[][]	LABEL_RES_DETAIL				= {
		{ "Lowest", "Niedrigste" }, { "Low", "Niedrig" },
		{ "Medium", "Mittel" }, { "High", "Hoch" },
		{ "Highest", "H\u00F6chste" }						};
	public static final String[]	LABEL_PREVIEW					= {
		"Preview", "Vorschau"								};
	public static final String[]	LABEL_LIGHTING					= {
		"Light distribution", "Helligkeitsverteilung"		};
	/**
	 * The German entry is much longer than the English one, so any component showing it must allow
	 * for the wider text.
	 */
	public static final String[]	LABEL_COMPENSATE_UNEQUAL_LIGHTING = {
		"Compensate uneven lighting",
		"Ungleichm\u00E4\u00DFige Ausleuchtung kompensieren" };
	/**
	 * From here the MESSAGE_ entries are full sentences for dialogs and status displays rather
	 * than short control labels.
	 */
	public static final String[]	MESSAGE_CONFIRM_QUIT			= {
		"Quit program?", "Programm beenden?"				};
	public static final String[]	MESSAGE_LOAD_ERROR				= {
		"The file could not be opened.",
		"Die Datei konnte nicht ge\u00F6ffnet werden."		};
	public static final String[]	MESSAGE_SAVE_ERROR				= {
		"The file could not be saved.",
		"Die Datei konnte nicht gespeichert werden."		};
	public static final String[]	MESSAGE_PRINT_ERROR				= {
		"Printout failed.", "Drucken fehlgeschlagen."		};
	/**
	 * The minimum of four points is literal text in both entries. It is not derived from any value
	 * in this class, so a change to the real minimum must be typed in here by hand.
	 */
	public static final String[]	MESSAGE_DEFINE_OUTLINE			= {
		"Define an outline by adding at least four points to the previously opened image.",
		"Definieren Sie einen Umri\u00DF, indem Sie im zuvor ge\u00F6ffneten Bild mindestens vier Punkte festlegen." };
	public static final String[]	MESSAGE_LOAD_SAVE_OUTLINE		= {
		"You may also load, save and reset an outline here.",
		"Laden, speichern oder l\u00F6schen Sie einen Umri\u00DF hier, falls erforderlich." };
	/**
	 * Progress texts such as this one end in three dots in both languages, matching the other
	 * "...ing" messages below.
	 */
	public static final String[]	MESSAGE_OPENING_IMAGE			= {
		"Opening image...", "\u00D6ffne Bild..."			};
	public static final String[]	MESSAGE_PROCESS_IMAGE			= {
		"Processing image...", "Verarbeite Bild..."			};
	public static final String[]	MESSAGE_SELECT_FORMAT			= {
		"Please select the image format.",
		"Bitte w\u00E4hlen Sie das Bildformat aus."			};
	public static final String[]	MESSAGE_SAVING_IMAGE			= {
		"Saving image...", "Speichere Bild..."				};
	public static final String[]	MESSAGE_PREVIEW					= {
		"Left / right click to zoom in / out, drag mouse to move view",
		"Links / rechts klicken zum vergr\u00F6\u00DFern / verkleinern, Maus ziehen um Ansicht zu verschieben" };
	public static final String[]	MESSAGE_OVERVIEW				= {
		"Please open an image or drag an image file here.",
		"Bitte \u00F6ffnen Sie ein Bild oder ziehen Sie eine Bilddatei hierher." };
	/**
	 * The <br> tag splits the sentence into two lines only where the string is shown by a
	 * component that renders HTML; elsewhere the tag appears literally.
	 */
	public static final String[]	MESSAGE_FILE_EXISTS				= {
		"File already exists.<br>Do you want to overwrite it?",
		"Die Datei existiert bereits.<br>M\u00F6chten Sie sie \u00FCberschreiben?" };
	public static final String[]	MESSAGE_PROCESS_IMAGES			= {
		"Processing images...", "Verarbeite Bilder..."		};
	/**
	 * This is the multi-file counterpart of MESSAGE_FILE_EXISTS and uses the same <br> break
	 * before the question.
	 */
	public static final String[]	MESSAGE_CONFIRM_OVERWRITE		= {
		"At least one of the output files already exists and will be overwritten.<br>Do you want to continue?",
		"Mindestens eine der Ausgabedateien existiert bereits und wird \u00FCberschrieben.<br>M\u00F6chten Sie fortfahren?" };
	/**
	 * The four duplicate-corner errors that follow differ only in the corner named. Each language
	 * spells its corner order differently: English top-left against German "linke obere".
	 */
	public static final String[]	ERROR_TOPLEFT_DUPLICATE			= {
		"The top left corner is defined more than once.",
		"Die linke obere Ecke ist mehr als einmal definiert." };
	public static final String[]	ERROR_TOPRIGHT_DUPLICATE		= {
		"The top right corner is defined more than once.",
		"Die rechte obere Ecke ist mehr als einmal definiert." };
	public static final String[]	ERROR_BOTTOMLEFT_DUPLICATE		= {
		"The bottom left corner is defined more than once.",
		"Die linke untere Ecke ist mehr als einmal definiert." };
	public static final String[]	ERROR_BOTTOMRIGHT_DUPLICATE		= {
		"The bottom right corner is defined more than once.",
		"Die rechte untere Ecke ist mehr als einmal definiert." };
	/**
	 * Unlike the per-corner errors, this one does not say which corner failed, so it fits any
	 * number of undetected corners.
	 */
	public static final String[]	ERROR_CORNER_DETECTION			= {
		"At least one corner could not be detected automatically.",
		"Mindestens eine Ecke konnte nicht automatisch erkannt werden." };
	/**
	 * The POSITON spelling in these three names is the identifier as declared, so code referring
	 * to them must use it exactly. The English text begins its second sentence with lower case.
	 */
	public static final String[]	ERROR_TOPLEFT_POSITON			= {
		"Invalid corners. please check the upper left corner.",
		"Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die linke obere Ecke." };
	public static final String[]	ERROR_TOPRIGHT_POSITON			= {
		"Invalid corners. please check the upper right corner.",
		"Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die rechte obere Ecke." };
	public static final String[]	ERROR_BOTTOMLEFT_POSITON		= {
		"Invalid corners. please check the lower left corner.",
		"Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die linke untere Ecke." };
	/**
	 * This error names no particular corner and covers outline points that lie beyond a corner
	 * point.
	 */
	public static final String[]	ERROR_FORBIDDEN_POINTS			= {
		"Invalid outline. At least one point lies beyond a corner point.",
		"Ung\u00FCltiger Umri\u00DF. Mindestens ein Punkt liegt hinter einem Eckpunkt." };
	public static final String[]	LABEL_ORIENTATION				= {
		"Orientation", "Ausrichtung"						};
	public static final String[]	LABEL_AUTOMATIC					= {
		"Automatic", "Automatisch"							};
	public static final String[]	LABEL_PORTRAIT					= {
		"Portrait", "Hochformat"							};
	public static final String[]	LABEL_LANDSCAPE					= {
		"Landscape", "Querformat"							};
	/**
	 * The page-format names are identical in both languages. Only FORMAT_UNKNOWN is translated.
	 */
	public static final String[]	FORMAT_A1						= {
		"DIN A1", "DIN A1"									};
	public static final String[]	FORMAT_A2						= {
		"DIN A2", "DIN A2"									};
	public static final String[]	FORMAT_A3						= {
		"DIN A3", "DIN A3"									};
	public static final String[]	FORMAT_A4						= {
		"DIN A4", "DIN A4"									};
	public static final String[]	FORMAT_A5						= {
		"DIN A5", "DIN A5"									};
	public static final String[]	FORMAT_A6						= {
		"DIN A6", "DIN A6"									};
	public static final String[]	FORMAT_INVOICE					= {
		"US Invoice", "US Invoice"							};
	public static final String[]	FORMAT_EXECUTIVE				= {
		"US Executive", "US Executive"						};
	public static final String[]	FORMAT_LEGAL					= {
		"US Legal", "US Legal"								};
	public static final String[]	FORMAT_LETTER					= {
		"US Letter", "US Letter"							};
	public static final String[]	FORMAT_TABLOID					= {
		"US Tabloid", "US Tabloid"							};
	public static final String[]	FORMAT_FLIPCHART				= {
		"Flipchart", "Flipchart"							};
	/**
	 * The ratios in the two monitor formats are part of the display text only. No size values are
	 * stored here.
	 */
	public static final String[]	FORMAT_MONITOR_43				= {
		"Monitor / TV (4:3)", "Monitor / TV (4:3)"			};
	public static final String[]	FORMAT_MONITOR_169				= {
		"Monitor / TV (16:9)", "Monitor / TV (16:9)"		};
	/**
	 * Despite the field name, the shown text means "Original size" in both languages.
	 */
	public static final String[]	FORMAT_UNKNOWN					= {
		"Original size", "Originalgr\u00F6\u00DFe"			};
	public static final String[]	LABEL_GENERAL					= {
		"General", "Allgemein"								};
	public static final String[]	LABEL_LANGUAGE					= {
		"Language", "Sprache"								};
	public static final String[]	LABEL_DEFAULT_FORMAT			= {
		"Default format", "Standardformat"					};
	public static final String[]	LABEL_DEFAULT_RESOLUTION		= {
		"Default resolution", "Standardaufl\u00F6sung"		};
	/**
	 * The three print options below form one choice: always fit, fit only when larger, or always
	 * keep the size.
	 */
	public static final String[]	LABEL_PRINT_OUTPUT				= {
		"Print output", "Druckausgabe"						};
	public static final String[]	LABEL_ALWAYS_FIT				= {
		"Always fit to page", "Immer auf Seite anpassen"	};
	public static final String[]	LABEL_FIT_WHEN_LARGER			= {
		"Fit to page when larger", "Zu gro\u00DFe Ausgabe verkleinern" };
	public static final String[]	LABEL_KEEP_SIZE					= {
		"Always keep original size", "Immer Originalgr\u00F6\u00DFe beibehalten" };
	public static final String[]	LABEL_EDGE_DETECTION			= {
		"Edge detection when placing points",
		"Randerkennung beim Punkte setzen"					};
	/**
	 * The two edge-detection options differ in whether the Shift key turns the feature on or makes
	 * placement precise; the texts carry that difference in both languages.
	 */
	public static final String[]	LABEL_ED_DEFAULT				= {
		"Active by default, precise placement by holding Shift key",
		"Standardm\u00E4\u00DFig aktiv, pr\u00E4zise Plazierung mit Shift-Taste" };
	public static final String[]	LABEL_ED_WITH_SHIFT				= {
		"Active when holding Shift key", "Aktiv mit Shift-Taste" };
	/**
	 * The tooltip texts that follow describe settings groups: general, straighten, brightness and
	 * multiple images.
	 */
	public static final String[]	LABEL_TOOLTIP_GENERAL			= {
		"General settings", "Allgemeine Einstellungen"		};
	public static final String[]	LABEL_TOOLTIP_STRAIGHTEN		= {
		"Default settings for straightening",
		"Standardeinstellungen f\u00FCr Entzerren"			};
	public static final String[]	LABEL_TOOLTIP_BRIGHTNESS		= {
		"Default settings for brightness",
		"Standardeinstellungen f\u00FCr Helligkeit"			};
	public static final String[]	LABEL_TOOLTIP_MULTIPLE_IMAGES	= {
		"Default settings for processing multiple images",
		"Standardeinstellungen zur Verarbeitung mehrerer Bilder" };
	/**
	 * The message tells the user that a language change takes effect only after a restart.
	 */
	public static final String[]	MESSAGE_LANGUAGE_RESTART		= {
		"Please restart the application for the new language setting to take effect.",
		"Bitte starten Sie die Anwendung neu, um die ge\u00E4nderte Spracheinstellung zu \u00FCbernehmen." };
	public static final String[]	LABEL_ADDITIONAL_SETTINGS		= {
		"Additional adjustment", "Zus\u00E4tzliche Einstellung" };
	public static final String[]	LABEL_COLOR_CORRECTION			= {
		"Enable color correction", "Farbkorrektur aktivieren" };
	public static final String[]	LABEL_MULTIPLE_IMAGES			= {
		"Multiple images", "Mehrere Bilder"					};
	public static final String[]	LABEL_OUTPUT_FOLDER				= {
		"Output folder", "Ausgabeordner"					};
	/**
	 * This option appears alongside LABEL_BROWSE as the choice for where output folders come from.
	 */
	public static final String[]	LABEL_SAME_AS_SOURCE_FILES		= {
		"Same folder as input files", "Selber Ordner wie die Quelldateien" };
	public static final String[]	LABEL_BROWSE					= {
		"Browse...", "Durchsuchen..."						};
	public static final String[]	LABEL_LABEL_FILES				= {
		"Append label to output files",
		"Kennzeichnung zu Ausgabedateien hinzuf\u00FCgen"	};
	public static final String[]	LABEL_LABEL						= {
		"Label", "Kennzeichnung"							};
	public static final String[]	LABEL_TEXT						= {
		"Text", "Text"										};
	public static final String[]	LABEL_EG						= {
		"e.g.", "z.B."										};
	public static final String[]	LABEL_MYIMAGE1					= {
		"MyImage1", "MeinBild1"								};
	public static final String[]	LABEL_SELECT					= {
		"Select", "Ausw\u00E4hlen"							};
	/**
	 * This is a language-dependent folder name, so output created from it differs by the language
	 * active at the time.
	 */
	public static final String[]	TEXT_SAMPLEDIR					= {
		"Cam to Scan Output", "Cam to Scan Ausgabe"			};
	/**
	 * The suffix begins with an underscore and is translated, so text built from it differs
	 * between languages ("_out" against "_ausgabe").
	 */
	public static final String[]	TEXT_SAMPLEFILE					= {
		"_out", "_ausgabe"									};
	public static final String[]	MENU_FILE						= {
		"File", "Datei"										};
	/**
	 * This differs from MENU_FILE only in the German entry, which uses the word "Ablage" instead
	 * of "Datei".
	 */
	public static final String[]	MACMENU_FILE					= {
		"File", "Ablage"									};
	public static final String[]	MENU_EDIT						= {
		"Edit", "Bearbeiten"								};
	public static final String[]	MENU_IMAGE						= {
		"Image", "Bild"										};
	/**
	 * The menu wording repeats the direction ("Rotate left"), whereas LABEL_ROTATE_LEFT holds only
	 * "Left" for use next to a separate rotate label.
	 */
	public static final String[]	MENU_ROTATE_LEFT				= {
		"Rotate left", "Nach links drehen"					};
	public static final String[]	MENU_ROTATE_RIGHT				= {
		"Rotate right", "Nach rechts drehen"				};
	public static final String[]	MENU_HELP						= {
		"Help", "Hilfe"										};
	/**
	 * HTML entities &copy; and &nbsp; turn into symbols only where the string is rendered as HTML.
	 * The version number here is typed in, not read from LABEL_VERSION.
	 */
	public static final String[]	MESSAGE_ABOUT					= {
		"<b>Cam to Scan</b><br><br>Version 2.0<br>&copy;&nbsp;Alex Example",
		"<b>Cam to Scan</b><br><br>Version 2.0<br>&copy;&nbsp;Alex Example" };
	/**
	 * This message breaks its line with \n rather than <br>, so the break shows only where the
	 * text is displayed as plain text. The English sentence repeats the word "installed".
	 */
	public static final String[]	MESSAGE_DOC_ERROR				= {
		"An error occured while opening the documentation.\nIt might not be installed installed properly.",
		"Beim \u00D6ffnen der Dokumentation ist ein Fehler aufgetreten.\nM\u00F6glicherweise ist sie nicht vollst\u00E4ndig installiert." };
	/**
	 * This is one long HTML string per language, with explicit <br> breaks fixing the line length
	 * instead of relying on word wrap.
	 */
	public static final String[]	MESSAGE_DEMO					= {
		"<b>Thank you for trying Cam to Scan.</b><br><br>This is the trial version of Cam to Scan.<br>All functions are available without any restrictions, thus<br>it is possible for you to test Cam to Scan extensively.<br>However, after frequent usage, a visible watermark<br>will be embedded into the images.<br><br>Please select the Cam to Scan version that you would<br>like to test:",
		"<b>Vielen Dank, da\u00DF Sie Cam to Scan ausprobieren.</b><br><br>Dies ist die Demoversion von Cam to Scan.<br>Alle Funktionen sind uneingeschr\u00E4nkt nutzbar, so da\u00df es<br>f\u00FCr Sie m\u00F6glich ist, Cam to Scan ausgiebig zu testen.<br>Allerdings wird nach h\u00E4ufiger Nutzung ein sichtbares<br>Wasserzeichen in die Bilder eingeblendet.<br><br>Bitte w\u00E4hlen Sie die Cam to Scan Version aus die Sie<br>testen m\u00F6chten:" };
	/**
	 * This value is built while the class initializes, because an array access is not a
	 * compile-time constant. Entry 0 embeds MISC_WEBSITE_URL[0] and entry 1 embeds
	 * MISC_WEBSITE_URL[1]. The integer 5 is concatenated as the text "5", so the count of
	 * remaining saves shown is fixed here and does not follow any value elsewhere.
	 */
	public static final String[]	MESSAGE_DEMO_OVER				= {
		"It's great that you like to use Cam to Scan!<br>However, this version is only intended for evaluation purposes.<br>Therefore, from now on watermarks are going to be embedded<br>into your images. Please use the full version of Cam to Scan,<br>it is available at <font color=\"#000099\"><u>" +
			Text.MISC_WEBSITE_URL[0] +
			"</u></font>.<br><br>In order to complete your current work, it is possible<br>to save another " +
			5 + " times without watermark.",
		"Sch\u00F6n, da\u00DF Sie Cam to Scan gerne verwenden!<br>Diese Version ist allerdings nur zum Ausprobieren gedacht.<br>Deswegen werden von jetzt an Wasserzeichen in die verarbeiteten<br>Bilder eingeblendet. Bitte verwenden Sie Vollversion von Cam to Scan,<br>sie ist unter <font color=\"#000099\"><u>" +
			Text.MISC_WEBSITE_URL[1] +
			"</u></font> erh\u00E4ltlich.<br><br>Um Ihre aktuelle Arbeit ungest\u00F6rt abschlie\u00DFen zu k\u00F6nnen,<br>ist es m\u00F6glich noch " +
			5 + " Mal ohne Wasserzeichen zu speichern." };
	/**
	 * The labels from here to LABEL_CLEAR_POINTS are the outline tools: automatic detection,
	 * setting points, and deleting one point or all of them.
	 */
	public static final String[]	LABEL_AUTOTRACE					= {
		"Automatic Detection", "Automatische Erkennung"		};
	public static final String[]	LABEL_ADD_POINTS				= {
		"Set outline points", "Umrisspunkte setzen"			};
	public static final String[]	LABEL_CLEAR_SELECTED_POINT		= {
		"Delete selected point", "Ausgew\u00E4hlten Punkt l\u00F6schen" };
	public static final String[]	LABEL_CLEAR_POINTS				= {
		"Delete all points", "Alle Punkte l\u00F6schen"		};
	/**
	 * The German term means "falling lines", the usual phrase for this effect, rather than a
	 * literal translation of "perspective distortion".
	 */
	public static final String[]	LABEL_PERSPECTIVE				= {
		"Perspective distortion", "St\u00FCrzende Linien"	};
	public static final String[]	LABEL_LENS_DISTORTION			= {
		"Lens distortion", "Linsenverzeichnung"				};
	public static final String[]	LABEL_RUN_WIZARD				= {
		"Run wizard", "Assistent starten"					};
	public static final String[]	LABEL_DEFAULT_VALUES			= {
		"Default values", "Standardwerte"					};
	/**
	 * The two grid-adjustment prompts end with a colon in both languages, so they read as
	 * introductions to a control that follows.
	 */
	public static final String[]	LABEL_ADJUST_PERSPECTIVE		= {
		"Adjust grid lines to perspective distortion:",
		"Gitternetz an st\u00FCrzende Linien anpassen:"		};
	public static final String[]	LABEL_ADJUST_LENS				= {
		"Adjust grid lines to lens distortion:",
		"Gitternetz an Linsenverzeichnung anpassen:"		};
	public static final String[]	LABEL_ORIGINAL_IMAGE			= {
		"Original Image", "Urspr\u00FCngliches Bild"		};
	public static final String[]	LABEL_AFTER						= {
		"After", "Nach"										};
	public static final String[]	LABEL_VIEW						= {
		"View", "Ansicht"									};
	public static final String[]	LABEL_DESCRIPTION				= {
		"Description", "Beschreibung"						};
	/**
	 * This option is offered next to LABEL_PREVIEW, LABEL_VIEW and related view labels as a choice
	 * of display resolution.
	 */
	public static final String[]	LABEL_HIRES						= {
		"Show in high resolution", "In hoher Aufl\u00F6sung zeigen" };
	/**
	 * The leading &nbsp; indents the status text. It is an HTML entity and, like the other markup,
	 * renders only where HTML is interpreted. The same applies to the following MESSAGE_TRACE_*
	 * and MESSAGE_IMAGE_OK entries.
	 */
	public static final String[]	MESSAGE_TRACE_NO_IMAGE			= {
		"&nbsp;No image opened.", "&nbsp;Kein Bild ge\u00F6ffnet." };
	/**
	 * The status texts below share the leading &nbsp; indent described above and cover the states
	 * of outline detection.
	 */
	public static final String[]	MESSAGE_TRACE_NOT_AVAILABLE		= {
		"&nbsp;Outline detection not available.",
		"&nbsp;Umrisserkennung nicht verf\u00FCgbar."		};
	public static final String[]	MESSAGE_TRACE_FAULT				= {
		"&nbsp;No outline found.", "&nbsp;Kein Umriss erkannt." };
	public static final String[]	MESSAGE_TRACE_INCOMPLETE		= {
		"&nbsp;Outline might be faulty.",
		"&nbsp;Umri\u00df evtl. fehlerhaft."				};
	public static final String[]	MESSAGE_IMAGE_OK				= {
		"&nbsp;Image OK.", "&nbsp;Bild in Ordnung."			};
	/**
	 * This confirmation warns that manual changes are lost when the detected outline is restored.
	 * The <br> again needs an HTML-rendering component.
	 */
	public static final String[]	MESSAGE_TRACE_SET_POINTS		= {
		"The current outline will be reset to the one that was detected automatically.<br>All manual changes will be discarded. Do you want to continue?",
		"Der aktuelle Umri\u00DF wird auf den automatisch erkannten Umri\u00DF zur\u00FCckgesetzt.<br>Alle manuellen \u00C4nderungen werden verworfen. M\u00F6chten Sie fortfahren?" };
	/**
	 * This confirms a bulk removal and pairs with LABEL_CLEAR_POINTS.
	 */
	public static final String[]	MESSAGE_DELETE_POINTS			= {
		"All outline points will be removed.<br>Do you want to continue?",
		"Alle Umri\u00dFpunkte werden gel\u00F6scht.<br>M\u00F6chten Sie fortfahren?" };
	public static final String[]	LABEL_IMAGE						= {
		"Image", "Bild"										};
	public static final String[]	LABEL_IMAGES					= {
		"Images", "Bilder"									};
	public static final String[]	LABEL_TIPS						= {
		"Tips...", "Tipps..."								};
	public static final String[]	LABEL_ADD						= {
		"Add", "Hinzuf\u00FCgen"							};
	public static final String[]	LABEL_EDIT						= {
		"Edit", "Bearbeiten"								};
	/**
	 * The edit-mode choice below offers always asking, fine editing at high resolution, or quick
	 * editing at low resolution.
	 */
	public static final String[]	LABEL_EDITMODE					= {
		"Edit mode", "Bearbeitungsmodus"					};
	public static final String[]	LABEL_ALWAYS_ASK				= {
		"Always ask", "Immer fragen"						};
	public static final String[]	LABEL_FINE_EDIT					= {
		"Fine edit (high resolution)", "Fein bearbeiten (Hohe Aufl\u00F6sung)" };
	public static final String[]	LABEL_QUICK_EDIT				= {
		"Quick edit (low resolution)", "Schnell bearbeiten (Niedrige Aufl\u00F6sung)" };
	public static final String[]	LABEL_REMOVE					= {
		"Remove", "Entfernen"								};
	public static final String[]	LABEL_OUTLINE_DETECTION			= {
		"Outline detection", "Umrisserkennung"				};
	public static final String[]	LABEL_PROCESSING				= {
		"Processing", "Verarbeitung"						};
	public static final String[]	LABEL_SAVE_ALL					= {
		"Save all", "Alle speichern"						};
	public static final String[]	LABEL_DOCUMENTATION				= {
		"Documentation", "Dokumentation"					};
	/**
	 * The filter label ends with a colon and is followed by the three filter choices: all images,
	 * faulty or missing outline, and missing outline only.
	 */
	public static final String[]	LABEL_FILTER_DISPLAY			= {
		"Display:", "Anzeigen:"								};
	public static final String[]	LABEL_FILTER_ALL				= {
		"All images", "Alle Bilder"							};
	/**
	 * This filter covers both faulty and missing outlines, while LABEL_FILTER_NO_TRACE below
	 * covers only the missing case.
	 */
	public static final String[]	LABEL_FILTER_TRACE_INCOMPLETE	= {
		"Outline faulty / not found",
		"Umriss fehlerhaft / nicht erkannt"					};
	public static final String[]	LABEL_FILTER_NO_TRACE			= {
		"No outline found", "Umriss nicht erkannt"			};
	/**
	 * The rotate tooltips refer to selected images in the plural, which separates them from the
	 * single-image menu entries.
	 */
	public static final String[]	LABEL_TOOLTIP_ROTATE_LEFT		= {
		"Rotate selected images left",
		"Ausgew\u00E4hlte Bilder nach links drehen"			};
	public static final String[]	LABEL_TOOLTIP_ROTATE_RIGHT		= {
		"Rotate selected images right",
		"Ausgew\u00E4hlte Bilder nach rechts drehen"		};
	public static final String[]	LABEL_TOOLTIP_ZOOM				= {
		"Zoom in / out", "Ansicht vergr\u00F6\u00DFern / verkleinern" };
	/**
	 * The "(s)" and "(en)" forms let one text cover both a single dropped file and several.
	 */
	public static final String[]	MESSAGE_LOAD_DND_ERROR			= {
		"The file(s) could not be opened.",
		"Die Datei(en) konnte(n) nicht ge\u00F6ffnet werden."	};
	/**
	 * This is used where several files were opened and only some failed. The English entry
	 * misspells "opened".
	 */
	public static final String[]	MESSAGE_LOAD_MULTIPLE_ERROR		= {
		"At least one of the files could not be openend.",
		"Mindestens eine der Dateien konnte nicht ge\u00F6ffnet werden." };
	/**
	 * The limit of 5 files is literal text in both languages and is not linked to any constant in
	 * this class. Changing the real limit requires editing both entries.
	 */
	public static final String[]	MESSAGE_LOAD_MAXIMUM_REACHED	= {
		"<b>Too many files.</b><br><br>This version of Cam to Scan can handle a maximum of 5 files.<br>Please remove some files in order to add new ones.",
		"<b>Zu viele Dateien.</b><br><br>Diese Version von Cam to Scan kann maximal 5 Dateien verwalten.<br>Bitte entfernen Sie ein paar Dateien um neue hinzuf\u00FCgen zu k\u00F6nnen." };
	/**
	 * Likewise, the limit of 10 points is written into both strings directly.
	 */
	public static final String[]	MESSAGE_POINTS_MAXIMUM_REACHED	= {
		"<b>Too many points.</b><br><br>This version of Cam to Scan can handle a maximum of 10 points.<br>Please remove some old points in order to add new ones.",
		"<b>Zu viele Punkte.</b><br><br>Diese Version von Cam to Scan kann maximal 10 Punkte verwalten.<br>Bitte entfernen Sie ein paar alte Punkte um neue hinzuf\u00FCgen zu k\u00F6nnen." };
	public static final String[]	MESSAGE_OPENING_IMAGES			= {
		"Opening images...", "\u00D6ffne Bilder..."			};
	public static final String[]	MESSAGE_STARTING_EDITOR			= {
		"Starting editor...", "Starte Editor..."			};
	public static final String[]	MESSAGE_PRINTING				= {
		"Printing...", "Druckt..."							};
	public static final String[]	LABEL_UPGRADE					= {
		"Cam to Scan Upgrade", "Cam to Scan Upgrade"		};
	/**
	 * This welcome text asks for an installer file from an earlier edition and uses <b> and <br>
	 * markup throughout.
	 */
	public static final String[]	MESSAGE_UPGRADE_WELCOME			= {
		"<b>Cam to Scan Upgrade</b><br><br>Thank you for choosing Cam to Scan.<br>This is an upgrade version. In order to use it,<br>please provide an installer file from the<br>Cam to Scan version that you want to upgrade from.<br>Use the file that you obtained when buying / downloading<br>the previous Version of Cam to Scan.",
		"<b>Cam to Scan Upgrade</b><br><br>Vielen Dank, da\u00DF Sie sich f\u00FCr Cam to Scan entschieden haben.<br>Dies ist eine Upgrade-Version. Um sie benutzen zu k\u00F6nnen,<br>stellen Sie bitte eine Installationsdatei von der<br>Cam to Scan Version bereit, von der Sie upgraden m\u00F6chten.<br>Verwenden Sie die Datei, die Sie erhalten haben, als Sie<br>die vorige Version von Cam to Scan gekauft / geladen haben." };
	/**
	 * This is a wizard button label, the only navigation label alongside the dialog texts of the
	 * upgrade flow.
	 */
	public static final String[]	LABEL_NEXT						= {
		"Next", "Weiter"									};
	/**
	 * Each language entry names its own contact address inside an <i> tag, so the two entries do
	 * not share the same address.
	 */
	public static final String[]	MESSAGE_UPGRADE_NOT_FOUND		= {
		"<b>Previous version not found.</b><br><br>The wizard could not locate a version Cam to Scan which is eligible for this upgrade.<br>If you need assistance for upgrading, please contact <i>info@vendor-site.example</i>.",
		"<b>Vorige Version nicht gefunden.</b><br><br>Der Assistent konnte keine Cam to Scan Version finden, die f\u00FCr ein Upgrade geeignet ist.<br>Falls Sie f\u00FCrs Upgrade Unterst\u00FCtzung ben\u00F6tigen, kontaktieren Sie bitte <i>info@vendor-site-de.example</i>." };
}
