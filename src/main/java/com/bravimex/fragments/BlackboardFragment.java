/*
 * Runs a blackboard screen: a drawing canvas with a text layer on top, a tool menu (pencil,
 * eraser, text, color, brush size) and a document menu (new, open, save, delete) that stores
 * PNG-encoded snapshots in a Blackboard folder on external storage. onCreateView finds the views
 * and wires one shared listener per menu group, onActivityCreated marks the pencil as the active
 * tool, and onResume draws the file named in the arguments. The fileName field links the document
 * actions: null means the board was never saved, so Save asks for a name, while a set name makes
 * Save overwrite that file and lets Delete remove it. The selectedTextColor and erase fields carry
 * the current color and eraser mode between handlers.
 */
package com.bravimex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.bravimex.activities.BlackboardActivity;
import com.bravimex.activities.BrowseBlackboardActivity;
import com.bravimex.es.R;
import com.bravimex.views.DrawingView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlackboardFragment extends Fragment {

	/**
	 * Receives the strokes, the committed text boxes and any loaded image.
	 */
	private DrawingView drawingView;
	/**
	 * Current eraser mode; onBrushSizeSelected passes it back to the drawing view together with a
	 * new size.
	 */
	private boolean erase;
	/**
	 * Text layer; removeFocusFromText casts every child to EditText, so only EditTexts may be
	 * added here.
	 */
	private RelativeLayout layoutTextArea;
	/**
	 * Host activity, set in onCreate and used for toasts and the save dialog.
	 */
	private Context context;
	/**
	 * ARGB color for new and edited text boxes; it starts black, while the pencil starts with its
	 * own fixed color.
	 */
	private int selectedTextColor;
	/**
	 * selectedMenu is the tool item shown as selected; the click handler clears its highlight
	 * before highlighting the new one.
	 */
	View arcMain, menuView, selectedMenu, menuItemText, menuItemPencil,
			menuItemBrushSize, menuItemEraser,menuItemColor;
	/**
	 * layoutBlackboard is the layout whose drawing cache becomes the saved image.
	 */
	View layoutColorSelection, layoutBrushSelection, layoutBlackboard;
	/**
	 * Name on disk including its extension; when set, getOutputMediaFile uses it in place of the
	 * name passed in.
	 */
	private String fileName;
	// The arguments' file is loaded once into each new view, not on every resume.
	private boolean argumentsFileLoaded;

	private View menuDocNew, menuDocOpen, menuDocSave, menuDocDelete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before onCreateView, so every later handler has a context for toasts and
		// dialogs.
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.blackboard_fragment_layout,
				container, false);
		initViews(view);
		// A new view starts with an empty canvas, so the argument file must be drawn again on its
		// next resume.
		argumentsFileLoaded = false;
		return view;
	}

	/**
	 * Finds every view and attaches the handlers, then calls setUpDrawingView so the default color
	 * and brush are set before any touch.
	 */
	private void initViews(View view) {
		initToolbar(view);
		drawingView = (DrawingView) view.findViewById(R.id.drawingView);
		layoutBlackboard = view.findViewById(R.id.blackboardLayout);

		layoutTextArea = (RelativeLayout) view
				.findViewById(R.id.layoutTextArea);

		arcMain = view.findViewById(R.id.arcMain);
		menuView = view.findViewById(R.id.menuView);
		menuItemText = view.findViewById(R.id.menuText);
		menuItemPencil = view.findViewById(R.id.menuPencil);
		menuItemColor = view.findViewById(R.id.menuColor);
		menuItemBrushSize = view.findViewById(R.id.menuBrushSize);
		menuItemEraser = view.findViewById(R.id.menuEraser);
		layoutColorSelection = view
				.findViewById(R.id.layoutColorSelection);
		layoutBrushSelection = view
				.findViewById(R.id.layoutBrushSelection);

		// Toggles the tool panel; the other handlers call arcMain.performClick() to flip the panel
		// after a choice, so it closes if it was open.
		arcMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuView.setVisibility(menuView.isShown() ? View.GONE
						: View.VISIBLE);
			}
		});

		// All five tool items share one listener, which dispatches on the clicked view's id.
		menuItemBrushSize.setOnClickListener(onBlackboardMenuItemClicked);
		menuItemColor.setOnClickListener(onBlackboardMenuItemClicked);
		menuItemEraser.setOnClickListener(onBlackboardMenuItemClicked);
		menuItemPencil.setOnClickListener(onBlackboardMenuItemClicked);
		menuItemText.setOnClickListener(onBlackboardMenuItemClicked);

		// for color selection
		view.findViewById(R.id.menuColorBlack).setOnClickListener(
				onPaintColorSelected);
		// Each color item carries its color as a hex string tag, read by onPaintColorSelected.
		view.findViewById(R.id.menuColorBlue).setOnClickListener(
				onPaintColorSelected);
		view.findViewById(R.id.menuColorGreen).setOnClickListener(
				onPaintColorSelected);
		view.findViewById(R.id.menuColorPink).setOnClickListener(
				onPaintColorSelected);
		view.findViewById(R.id.menuColorPurple).setOnClickListener(
				onPaintColorSelected);
		view.findViewById(R.id.menuColorYellow).setOnClickListener(
				onPaintColorSelected);

		// for the brush selection
		view.findViewById(R.id.menuBrush1).setOnClickListener(
				onBrushSizeSelected);
		// Each brush item maps to one integer resource in onBrushSizeSelected.
		view.findViewById(R.id.menuBrush2).setOnClickListener(
				onBrushSizeSelected);
		view.findViewById(R.id.menuBrush3).setOnClickListener(
				onBrushSizeSelected);
		view.findViewById(R.id.menuBrush4).setOnClickListener(
				onBrushSizeSelected);
		view.findViewById(R.id.menuBrush5).setOnClickListener(
				onBrushSizeSelected);
		view.findViewById(R.id.menuBrush6).setOnClickListener(
				onBrushSizeSelected);

		setUpDrawingView();
		Log.i("SETUPDRAWINGVIEW", "SETUPDRAWINGVIEW");
		// Touches reach this layer only while it is in front, which the text tool arranges.
		layoutTextArea.setOnTouchListener(onTextAreaTouched);

		menuDocNew = view.findViewById(R.id.menuDocNew);
		menuDocOpen = view.findViewById(R.id.menuDocOpen);
		menuDocDelete = view.findViewById(R.id.menuDocDelete);
		menuDocSave = view.findViewById(R.id.menuDocSave);

		menuDocNew.setOnClickListener(onDocumentMenuClicked);
		menuDocOpen.setOnClickListener(onDocumentMenuClicked);
		menuDocDelete.setOnClickListener(onDocumentMenuClicked);
		menuDocSave.setOnClickListener(onDocumentMenuClicked);

	}

	/**
	 * Only a BlackboardActivity host has the toolbar installed as its action bar with a back
	 * arrow; in any host the navigation click asks before leaving.
	 */
	private void initToolbar(View view) {
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarLayout);
		if (getActivity() instanceof BlackboardActivity) {
			((ActionBarActivity) getActivity()).setSupportActionBar(mToolbar);
			((BlackboardActivity) getActivity()).getSupportActionBar()
					.setDisplayShowTitleEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setDisplayShowHomeEnabled(false);
			mToolbar.setNavigationIcon(getResources().getDrawable(
					R.drawable.ic_arrow_prev_pink));
		}

		mToolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitConfirmDialog();
			}
		});
	}

	private void setUpDrawingView() {
		// Initial pencil color as an ARGB hex string; brush_size_2 matches the second brush item.
		drawingView.setColor("#FFd0103a");
		selectedTextColor = Color.BLACK;
		drawingView.setBrushSize(getResources().getInteger(
				R.integer.brush_size_2));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreateView so the pencil starts highlighted and the tool
		// listener can clear that highlight later.
		menuItemPencil.setSelected(true);
		selectedMenu = menuItemPencil;

	}

	/**
	 * Each touch replaces the current text box with a new EditText placed at the touch point;
	 * returning false leaves the event unconsumed.
	 */
	private View.OnTouchListener onTextAreaTouched = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final EditText txt = new EditText(getActivity());
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The box is raised 40 px above the touch: a touch at (100, 300) gives left margin 100
			// and top margin 260.
			lp.setMargins((int) event.getX(), (int) event.getY() - 40, 0, 0);
			txt.setMinimumWidth(420);
			txt.setLayoutParams(lp);
			txt.setBackgroundResource(R.drawable.blackboard_edittext_bg);
			// Needed so getDrawingCache in the focus-lost handler returns an image of the box.
			txt.setDrawingCacheEnabled(true);
			txt.setTextColor(selectedTextColor);
			txt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			Log.i("blackboard", "adding view");
			// Only one text box exists at a time; a box removed here loses its focus, and its
			// focus-lost handler draws it onto the canvas.
			layoutTextArea.removeAllViews();
			txt.requestFocus();
			layoutTextArea.addView(txt);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txt, 0);
			// On losing focus, the background and cursor are dropped first so the captured image
			// holds only the text, which is drawn at the box's left and top before the box is
			// removed.
			txt.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean isFocused) {

					if (isFocused) {
						txt.setBackgroundResource(R.drawable.blackboard_edittext_bg);
						txt.setCursorVisible(true);
					} else {
						txt.setBackgroundResource(0);
						txt.setCursorVisible(false);
						final Bitmap textBitmap = txt.getDrawingCache();

						drawingView.drawTextOnCanvas(textBitmap, txt.getLeft(),
								txt.getTop());
						Log.i("blackboard", "removing view");
						layoutTextArea.removeView(txt);

					}

				}
			});

			txt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Reapplies the current color on every edit, so a palette change made while
					// typing recolors the whole box.
					txt.setTextColor(selectedTextColor);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			return false;
		}
	};

	/**
	 * Brush and color items toggle their own panel and hide the other; text, pencil and eraser
	 * hide both panels, flip the tool panel and bring their layer to the front.
	 */
	View.OnClickListener onBlackboardMenuItemClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (selectedMenu != null)
				selectedMenu.setSelected(false);
			selectedMenu = v;
			selectedMenu.setSelected(true);
			switch (v.getId()) {
			case R.id.menuBrushSize:

				layoutColorSelection.setVisibility(View.GONE);
				layoutBrushSelection
						.setVisibility(layoutBrushSelection.isShown() ? View.GONE
								: View.VISIBLE);
				break;
			case R.id.menuText:
				layoutColorSelection.setVisibility(View.GONE);
				layoutBrushSelection.setVisibility(View.GONE);
				arcMain.performClick();
				layoutTextArea.bringToFront();
				// Text mode turns drawing off, so touches on the text layer create boxes instead
				// of strokes.
				drawingView.setDrawable(false);
				break;

			case R.id.menuPencil:
				// Leaving text mode commits any open box to the canvas by clearing its focus.
				removeFocusFromText();
				layoutColorSelection.setVisibility(View.GONE);
				layoutBrushSelection.setVisibility(View.GONE);
				erase = false;
				drawingView.setErase(erase);
				arcMain.performClick();
				drawingView.bringToFront();
				drawingView.setDrawable(true);
				break;
			case R.id.menuEraser:
				removeFocusFromText();
				layoutColorSelection.setVisibility(View.GONE);
				layoutBrushSelection.setVisibility(View.GONE);
				erase = true;
				drawingView.setErase(erase);
				drawingView.setDrawable(true);
				arcMain.performClick();
				drawingView.bringToFront();
				break;
			case R.id.menuColor:
				layoutBrushSelection.setVisibility(View.GONE);
				layoutColorSelection.setVisibility(layoutColorSelection
						.isShown() ? View.GONE : View.VISIBLE);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The same tag sets both the text color, parsed into an int by Color.parseColor, and the
	 * pencil color, passed as a string.
	 */
	View.OnClickListener onPaintColorSelected = new OnClickListener() {

		@Override
		public void onClick(View v) {

			arcMain.performClick();
			selectedTextColor = Color.parseColor((String) v.getTag());
			drawingView.setColor((String) v.getTag());
		}
	};

	View.OnClickListener onBrushSizeSelected = new OnClickListener() {

		@Override
		public void onClick(View v) {
			arcMain.performClick();
			// brush_size_3 is the fallback for any id not listed below.
			int brushSize = getResources()
					.getInteger(R.integer.brush_size_3);

			switch (v.getId()) {
			case R.id.menuBrush1:
				brushSize = getResources().getInteger(R.integer.brush_size_1);
				break;
			case R.id.menuBrush2:
				brushSize = getResources().getInteger(R.integer.brush_size_2);
				break;
			case R.id.menuBrush3:
				brushSize = getResources().getInteger(R.integer.brush_size_3);
				break;
			case R.id.menuBrush4:
				brushSize = getResources().getInteger(R.integer.brush_size_4);
				break;
			case R.id.menuBrush5:
				brushSize = getResources().getInteger(R.integer.brush_size_5);
				break;
			case R.id.menuBrush6:
				brushSize = getResources().getInteger(R.integer.brush_size_6);
				break;
			default:
				break;
			}
			drawingView.setErase(erase);
			drawingView.setBrushSize(brushSize);
			// The size is stored both as the current and as the last brush size.
			drawingView.setLastBrushSize(brushSize);
		}
	};

	/**
	 * New and Delete clear the canvas and reset fileName after confirmation; Open starts the
	 * browser; Save writes a snapshot, asking for a name first if none is known.
	 */
	private OnClickListener onDocumentMenuClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.menuDocNew:

				AlertDialog.Builder newDialog = new AlertDialog.Builder(
						getActivity());
				newDialog.setTitle(R.string.blackboard);
				newDialog.setMessage(R.string.start_new_blackboard_);
				newDialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								drawingView.startNew();
								layoutTextArea.removeAllViews();
								final EditText txt = new EditText(
										getActivity());
								// Adds a zero-sized EditText holding one character; being an
								// EditText keeps removeFocusFromText's cast valid.
								LayoutParams lp = new LayoutParams(0, 0);
								txt.setLayoutParams(lp);
								txt.setText("a");
								layoutTextArea.addView(txt);
								dialog.dismiss();
								// Cleared so the next Save asks for a name instead of overwriting
								// the old file.
								fileName = null;
							}
						});
				newDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				newDialog.show();

				break;
			case R.id.menuDocOpen:
				Intent intent = new Intent(getActivity(),
						BrowseBlackboardActivity.class);
				// Started from the activity with request code 1, so the result is delivered to the
				// host activity rather than to this fragment.
				getActivity().startActivityForResult(intent, 1);
				break;

			case R.id.menuDocSave:

				// Hides backgrounds and cursors at once; the clearFocus calls are posted and run
				// on a later pass of the message loop.
				removeFocusFromText();

				if (fileName != null && fileName.length() > 0) {
					// The cache is built, turned into a separate bitmap with Bitmap.createBitmap,
					// and only then switched off.
					layoutBlackboard.setDrawingCacheEnabled(true);
					layoutBlackboard.buildDrawingCache();
					Bitmap drawingCache = layoutBlackboard.getDrawingCache(true);
					Bitmap snapshot = Bitmap.createBitmap(drawingCache);
					layoutBlackboard.setDrawingCacheEnabled(false);

					// fileName is set here, so getOutputMediaFile writes to that name and the file
					// is overwritten.
					if (storeImage(snapshot, fileName)) {
						Toast.makeText(context, R.string.blackboard_saved,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					EditText input = new EditText(context);
					// Limits the name to letters, digits and spaces.
					input.setFilters(new InputFilter[] { alphaNumericFilter });

					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.setTitle(R.string.save_blackboard)
							.setMessage(R.string.add_file_name).setView(input)

							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();

					// getButton returns the button only once the dialog has been shown; replacing
					// its click handler keeps the dialog open until SaveNameListener dismisses it
					// after a save.
					Button okButton = alertDialog
							.getButton(DialogInterface.BUTTON_POSITIVE);
					okButton.setOnClickListener(new SaveNameListener(
							alertDialog, input));
				}
				break;

			case R.id.menuDocDelete:

				// An unsaved board has no file, so Delete does nothing.
				if (fileName != null && fileName.length() > 0) {

					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
							getActivity());
					deleteDialog.setTitle("Borrar nota");
					deleteDialog
							.setMessage(getString(R.string.delete_blackboard_confirm_message));
					deleteDialog.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Same folder that getOutputMediaFile writes to.
									File fileOrDirectory = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/Blackboard/"
													+ fileName);
									if (fileOrDirectory.exists())
										deleteRecursive(fileOrDirectory);
									// The canvas is cleared and fileName reset, so the next Save
									// asks for a new name.
									drawingView.startNew();
									dialog.dismiss();
									fileName = null;
								}
							});
					deleteDialog.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					deleteDialog.show();

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles the save dialog's OK button: a name that is blank after trimming sets an error on
	 * the field and keeps the dialog open; otherwise it saves and dismisses.
	 */
	class SaveNameListener implements View.OnClickListener {
		EditText input;

		private final Dialog dialog;

		public SaveNameListener(Dialog dialog, EditText input) {
			this.dialog = dialog;
			this.input = input;
		}

		@Override
		public void onClick(View v) {

			String userInput = input.getText().toString();

			if (userInput != null && userInput.trim().length() > 0) {
				layoutBlackboard.setDrawingCacheEnabled(true);
				layoutBlackboard.buildDrawingCache();
				Bitmap drawingCache = layoutBlackboard.getDrawingCache(true);
				Bitmap snapshot = Bitmap.createBitmap(drawingCache);
				layoutBlackboard.setDrawingCacheEnabled(false);

				// fileName is still null on this path, so getOutputMediaFile appends ".jpg" to the
				// trimmed name. fileName is then set to that file's name, so the next Save
				// overwrites it without asking for a name.
				if (storeImage(snapshot, userInput.trim())) {
					fileName = userInput.trim() + ".jpg";
					Toast.makeText(context, R.string.blackboard_saved,
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

			} else {
				input.setError(getActivity().getString(
						R.string.no_filename_added));
			}
		}
	}

	/**
	 * Hides each box's background and cursor right away; clearFocus is posted, so the focus-lost
	 * handler's removeView runs after this loop and does not shift child indexes under it.
	 */
	private void removeFocusFromText() {
		for (int i = 0; i < layoutTextArea.getChildCount(); i++) {
			final EditText txt = (EditText) layoutTextArea.getChildAt(i);
			txt.setBackgroundResource(0);
			txt.post(new Runnable() {

				@Override
				public void run() {
					txt.clearFocus();
				}
			});
			txt.setCursorVisible(false);

		}
	}

	/**
	 * Rejects the whole inserted text if any character in it is not a letter, digit or space:
	 * pasting "ab-c" inserts nothing, while typing "a" or a letter such as "ñ" is accepted (null
	 * keeps the input).
	 */
	InputFilter alphaNumericFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dst, int dstart, int dend) {

			for (int index = start; index < end; index++) {

				if (!Character.isLetterOrDigit(src.charAt(index))
						&& src.charAt(index) != ' ') {
					return "";
				}
			}

			return null;
		}
	};

	/**
	 * Depth-first: children go before their folder, because File.delete does not remove a
	 * non-empty directory. The results of delete are not checked.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
		Log.i("delete", "deleting file: " + fileOrDirectory.getName());
	}

	/**
	 * Builds the target path without creating the file; it returns null only when the folder is
	 * missing and cannot be made. With fileName null, "notes" becomes Blackboard/notes.jpg;
	 * otherwise fileName is used and name is ignored.
	 */
	private File getOutputMediaFile(String name) {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Blackboard");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String mediaFileName = name;

		if (fileName == null)
			mediaFileName += ".jpg";
		else
			mediaFileName = fileName;

		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ mediaFileName);

		return mediaFile;
	}

	/**
	 * Returns true only when the compress, flush and close calls all finish without an
	 * IOException; a failure to open the file is a FileNotFoundException and is caught here too.
	 */
	private boolean storeImage(Bitmap imageData, String name) {

		boolean success = false;
		File mediaFile = getOutputMediaFile(name);

		// A null file means the Blackboard directory could not be created.
		if (mediaFile != null) {
			BufferedOutputStream bos = null;
			try {
				String storepath = mediaFile.toString();
				FileOutputStream fileOutputStream = new FileOutputStream(
						storepath);

				bos = new BufferedOutputStream(
						fileOutputStream);

				// Quality 100 is passed, but PNG is lossless and ignores it. If an exception is
				// thrown, success stays false.
				imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);

				bos.flush();
				bos.close();

				success = true;

			} catch (IOException e) {
				// reported below
			} finally {
				if (bos != null) {
					try {
						// Closes the stream when an exception skipped the close above; after a
						// normal close the call runs a second time.
						bos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Either failure shows the same fixed error toast, so the caller shows no "saved" toast.
		if (!success)
			Toast.makeText(context, "No se pudo guardar la nota",
					Toast.LENGTH_SHORT).show();
		return success;
	}

	/**
	 * Called from onResume with the arguments; it sets fileName, so a later Save overwrites this
	 * file and Delete removes it. Text boxes are removed before startNew, so a box drawn onto the
	 * canvas by its focus-lost handler is wiped along with the old strokes.
	 */
	public void loadFile(String fileName, String filePath) {
		layoutTextArea.removeAllViews();
		// The parameter hides the field, so this. is required.
		this.fileName = fileName;
		File imgFile = new File(filePath);
		Log.i("path LOAD FILE", imgFile.getAbsolutePath() + " "
				+ Environment.getExternalStorageDirectory() + "/Blackboard"
				+ "/" + fileName);
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Asks for 32-bit ARGB pixels when decoding.
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
		drawingView.startNew();

		drawingView.drawBitmap(bitmap);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("onResume", "Executed1");
		// The arguments persist, so their file is loaded only on the first resume of a view;
		// later resumes keep unsaved strokes.
		Bundle extras = getArguments();
		if (extras != null && !argumentsFileLoaded) {
			argumentsFileLoaded = true;
			Log.i("onResume", "Executed2");
			// Read from the "filePath" and "fileName" argument keys.
			String filePath = extras.getString("filePath");
			String fileName = extras.getString("fileName");
			loadFile(fileName, filePath);
		}
	}

	/**
	 * Yes finishes a BlackboardActivity host or pops the back stack in any other host; neither
	 * button saves the board.
	 */
	public void showExitConfirmDialog() {
		AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
		newDialog.setTitle(R.string.blackboard);
		newDialog.setMessage(R.string.exit_blackboard_confirm_message);
		newDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (getActivity() instanceof BlackboardActivity) {
							getActivity().finish();
						} else {
							getActivity().getSupportFragmentManager()
									.popBackStackImmediate();
						}
					}
				});
		newDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		newDialog.show();
	}

}
