/*
 * Runs the crossword screen: it creates the puzzle view and a floating keyboard, and sends key
 * presses, menu choices and dialog choices to that view. The game field is set in createGameView,
 * and almost every other method reads it, so the view must exist before any menu or dialog is
 * used. A second way to answer comes from showKeyboardHelp, which builds one text field per clue;
 * saving an answer refreshes the hints of the crossing clues' fields. downloadQuestions builds a
 * request from the local question counts and checks the network first. QuestionDownloadTask then
 * fetches the response off the main thread, parses its pipe-separated lines and adds them to the
 * quiz manager.
 */
package com.torretix.crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.android.engine.GameActivity;
import framework.GameView;
import keyboard.FloatingKeyboard;
import keyboard.KeyboardListener;
import util.Toaster;

import com.google.android.gms.ads.AdView;
import com.torretix.crossword.database.Question;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the crossword game and its dialogs, and receives letters from the floating keyboard
 * through KeyboardListener.onKeyPressed.
 */
public class BibleCrossword extends GameActivity implements KeyboardListener {

	/**
	 * Set only by createGameView; every menu, dialog and keyboard handler works through this
	 * reference.
	 */
	public CrosswordView game;
	public FloatingKeyboard keyboard;
	/**
	 * Holds the dialog last shown by showKeyboardHelp, so that the dialog's Close buttons can
	 * dismiss it.
	 */
	public AlertDialog keyboardDialog;
	public AlertDialog themeDialog;
	/**
	 * Guard flag, cleared the first time createGameView runs, so buildThemeDialog runs only once
	 * even if the view is created again.
	 */
	public boolean themeNotBuilt = true;// theme dialog is built on the first createGameView call

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lines after this use game, so game must already be non-null by this point.
		super.onCreate(savedInstanceState);
		keyboard = new FloatingKeyboard(this, this);
		// Keys are drawn at twice the view's base cell size.
		keyboard.setKeySize(CrosswordView.BASE_SIZE * 2);
		// Registering the keyboard as the view's scroll listener lets scrolling the grid reach the
		// keyboard; deselecting then starts with no cell active.
		keyboard.show();
		// hook keyboard to scroll view
		game.setScrollListener(keyboard);
		game.deselectCell();
	}

	/* Inflate the menu when menu button is pressed */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The second argument is the item ID that onOptionsItemSelected switches on; the insertion
		// order here is the order shown to the player.
		menu.add(0, 1, 0, "New Puzzle");
		menu.add(0, 5, 0, "Check Answers");
		menu.add(0, 6, 0, "Change background color");
		menu.add(0, 17, 0, "Change font type");
		menu.add(0, 12, 0, "Help");
		menu.add(0, 3, 0, "Soft Menu");
		menu.add(0, 14, 0, "Download more questions");
		menu.add(0, 11, 0, "Rate this App");
		menu.add(0, 7, 0, "Apps by Developer");
		menu.add(0, 2, 0, "Exit");
		return true;
	}

	/* Called when an option menu item is selected */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each matched ID returns true to mark the event as consumed; any other ID falls through
		// to return false.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
			case 1:
				confirmNextPuzzle();
				return true;
			case 11:
				openStorePage();
				return true;
			case 7:
				openDeveloperPage();
				return true;
			case 6:
				showColorChoices();
				return true;
			case 8:
				game.setThemeColor(CrosswordView.THEME_BRIGHT_GRAY);
				return true;
			case 13:
				game.setThemeColor(CrosswordView.THEME_GRAY);
				return true;
			case 10:
				game.setThemeColor(CrosswordView.THEME_BLUE);
				return true;
			case 9:
				game.setThemeColor(CrosswordView.THEME_SKY_BLUE);
				return true;
			case 5:
				confirmCheckAnswers();
				return true;
			case 14:
				downloadQuestions(true);
				return true;
			case 15:
				game.shareProgress(false);
				return true;
			case 2:
				showThankYou();
				return true;
			case 12:
				game.showInstructions();
				return true;
			case 3:
				game.togglePause();
				return true;
			case 17:
				showFontChooser();
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back never closes the activity directly; it opens the action list, whose Exit entry goes
		// through showThankYou.
		showActionMenu();
	}

	public final void showAdSettings() {
		showPrivacyOptions();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Safe to call before the dialog has ever been shown, because of the null check.
	 */
	public void dismissKeyboardDialog() {
		if (keyboardDialog != null)
			keyboardDialog.dismiss();
	}

	public final void confirmNextPuzzle() {
		// Only the positive button acts, loading a new puzzle; No just lets the dialog close.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						game.loadQuestions(true);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// if answers are showing, no need to confirm
		if (game.isShowingAnswers()) {
			// When the answers are already shown, no progress can be lost, so the new puzzle loads
			// at once.
			game.loadQuestions(true);
		} else {
			// if answers are not showing yet, confirm
			builder.setMessage("Are you sure you want to load the next puzzle? You haven't checked the answers yet.").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		}
	}

	public final void confirmCheckAnswers() {
		// Yes reveals the answers; No does nothing.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						game.showAnswers();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// if the puzzle is solved, no need to confirm
		if (game.isPuzzleSolved()) {
			// A solved puzzle loses nothing by revealing the answers, so the dialog is skipped.
			game.showAnswers();
		} else {
			// otherwise confirm
			builder.setMessage("Are you sure you want to check the answers? You haven't finished answering the questions.").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		}
	}

	/**
	 * Builds a one-line clue caption from the direction arrow, display number, question text and
	 * answer length; for example, an across clue numbered 3 with the question "Garden" and the
	 * answer EDEN gives "→3. Garden (4)".
	 */
	public final String formatClueLabel(Clue clue) {
		return (clue.isAcross() ? "→" : "↓") + clue.getDisplayNumber() + ". " + clue.getQuestion().getQuestion() + " (" + clue.getAnswer().length() + ")";
	}

	/**
	 * Maps each list label to a theme constant by comparing the chosen string; the last entry
	 * opens the full colour grid instead.
	 */
	public void buildThemeDialog() {
		// set up choice list
		final String[] themes = {"Bright Gray", "Gray", "Blue", "Sky Blue", "More colors..."};
		// make the choice dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose theme").setItems(themes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String choice = themes[which];
				if (choice.equals("Bright Gray")) {
					game.setThemeColor(CrosswordView.THEME_BRIGHT_GRAY);
				} else if (choice.equals("Gray")) {
					game.setThemeColor(CrosswordView.THEME_GRAY);
				} else if (choice.equals("Blue")) {
					game.setThemeColor(CrosswordView.THEME_BLUE);
				} else if (choice.equals("Sky Blue")) {
					game.setThemeColor(CrosswordView.THEME_SKY_BLUE);
				} else if (choice.equals("More colors...")) {
					showColorChoices();

				}
			}
		});
		themeDialog = builder.create();
	}

	/**
	 * Hides the top banner while the list is open; the dismiss listener shows it again however the
	 * dialog closes.
	 */
	public final void showActionMenu() {
		super.hideTopAd();
		final String[] choices = {"Next Puzzle", "Check Answers", "Keyboard", "Change font type", "Change background color", "Help", "Download more questions", "Rate this App", "Apps by Developer", "Take me back", "Exit", "SETTINGS - Ads"};
		// The ad is read before the dialog opens so the dismiss listener can restore the same
		// view; it may be null, which the listener checks.
		final AdView adView = getTopAd();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Action").setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dispatch compares the chosen label text, so renaming an entry in choices also
				// needs the matching branch renamed.
				String choice = choices[which];
				if (choice.equals("Next Puzzle")) {
					confirmNextPuzzle();
				} else if (choice.equals("Check Answers")) {
					confirmCheckAnswers();
				} else if (choice.equals("Share Puzzle")) {
					game.shareProgress(false);
				} else if (choice.equals("Change background color")) {
					showColorChoices();
				} else if (choice.equals("Change font type")) {
					showFontChooser();
				} else if (choice.equals("Keyboard")) {
					showKeyboardHelp();
				} else if (choice.equals("Help")) {
					game.showInstructions();
				} else if (choice.equals("Download more questions")) {
					downloadQuestions(true);
				} else if (choice.equals("Rate this App")) {
					openStorePage();
				} else if (choice.equals("Apps by Developer")) {
					openDeveloperPage();
				} else if (choice.equals("Exit")) {
					showThankYou();
				} else if (choice.equals("SETTINGS - Ads")) {
					showAdSettings();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (adView == null)
					return;
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
			}
		});
		alert.show();
	}

	/**
	 * Check for the latest puzzle questions
	 *
	 * @param showMessages
	 *            <code>true</code> to display status messages, or
	 *            <code>false</code> to update quietly and not disturb the
	 *            player
	 */
	public void downloadQuestions(final boolean showMessages) {
		// Without the quiz manager there are no counts to build the request from, so nothing
		// is checked.
		if (game.getQuizManager() == null)
			return;
		// The same count goes into the request and, when messages are on, into the status toast.
		int count = game.getQuizManager().getQuestionCount();
		// The request carries the local question count, the number of used questions and their
		// total usage as parameters.
		final String scriptPathWithParams = String.format(Urls.QUESTIONS_URL_TEMPLATE, count, game.getQuizManager().getDatabase().countUsedQuestions(), game.getQuizManager().getDatabase().getTotalUsage());
		// getActiveNetworkInfo returns null when no network is active; the null check routes that
		// case to the "not connected" branch.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (showMessages) {
				Toaster.show(this, "Database will be updated if updates exist. Current size is: " + count, Toast.LENGTH_LONG);
			}
			// The network read runs on a background thread; the parsed results are stored back on
			// the main thread in onPostExecute.
			new QuestionDownloadTask().execute(scriptPathWithParams);
		} else {
			if (showMessages) {
				Toaster.show(this, "It seems you are not connected to the internet", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Inserts a new MediaStore image row, named with the current time in milliseconds so names do
	 * not clash, and writes the bitmap into it as PNG; it returns null if the insert or the write
	 * fails.
	 */
	public final Uri saveScreenshot(Bitmap bitmap) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, "BibleCrossword_" + System.currentTimeMillis() + ".png");
		values.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

		// From Android Q on, the image goes under a subfolder of Pictures through RELATIVE_PATH;
		// older versions use the default location.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/BibleCrossword");
		}

		android.net.Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) return null;

		try (java.io.OutputStream stream = getContentResolver().openOutputStream(uri)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		}
		return uri; // This is the shareable URI
	}

	/**
	 * Saves the bitmap, then opens a share chooser that sends the image URI together with the
	 * caller's text.
	 */
	public void shareScreenshot(android.graphics.Bitmap bitmap, String shareText) {
		// older devices need the storage permission first
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			// Below Android Q, writing to shared storage needs this permission; if it is missing,
			// the request is made (code 1001) and nothing is shared this time, so the player must
			// share again after granting it.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
				return;
			}
		}

		Uri pngUri = saveScreenshot(bitmap);

		if (pngUri == null) {
			Log.e("ShareApp", "Failed to save screenshot");
			return;
		}

		android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
		i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(android.content.Intent.EXTRA_STREAM, pngUri);
		i.setType("image/png");
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check this out!");

		startActivity(android.content.Intent.createChooser(i, "Share using"));
	}

	public final void showThankYou() {
		// Cannot be cancelled, so the only way to close it is OK, which exits the app.
		new AlertDialog.Builder(this).setTitle("Thank you").setMessage("Thank you for playing Bible Crossword. May God bless you.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				game.exitApp();
			}
		}).setCancelable(false).create().show();
	}

	public final void showFontChooser() {
		// set up choice list
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select desired font");
		final String[] fonts = {"Phone's default font", "App's font"};
		// The -1 means no entry starts selected; the chosen label string itself is passed on as
		// the font preference.
		builder.setSingleChoiceItems(fonts, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				setFontType(fonts[item]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a scrollable form with one label, text field and Update/Close pair per clue, across
	 * clues first and then down clues, as an alternative to typing on the grid.
	 */
	public void showKeyboardHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Typeface font = game.loadTypeface();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// remove view from parent if it has one; without consent there is no banner
		android.view.ViewParent parent = getBottomAd() == null ? null : getBottomAd().getParent();
		// A view can have only one parent, so the banner is removed from its current layout before
		// being added here; if that parent is not a LinearLayout, the banner is not added.
		if (parent != null) {
			if (parent instanceof LinearLayout) {
				((LinearLayout) parent).removeAllViews();
				linearLayout.addView(getBottomAd());
			}
		} else if (getBottomAd() != null) {
			linearLayout.addView(getBottomAd());
		}
		ScrollView sv = new ScrollView(this);
		LinearLayout childLayout = new LinearLayout(this);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setPadding(20, 20, 20, 20);
		sv.addView(childLayout);
		linearLayout.addView(sv);
		builder.setView(linearLayout);

		// add instructions
		TextView instructions = new TextView(this);
		String text =
				"As an alternative to the floating keyboard you can use the device's keyboard to enter answers here. Tap in a text field to start entering the answer. Click 'UPDATE' to save the answer. Click 'CLOSE' to return to the puzzle grid.\n\n";
		instructions.setText(text);
		childLayout.addView(instructions);
		instructions.setTypeface(font);

		// create 'ACROSS' CATEGORY
		TextView tv = new TextView(this);
		String acrossCaption = "ACROSS";
		tv.setText(acrossCaption);
		tv.setTypeface(font);
		childLayout.addView(tv);

		// create button styling
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);

		// store for button click
		final List<EditText> textFields = new ArrayList<>();
		// Across fields and down fields are kept apart so each Update handler searches only the
		// list for the other direction when refreshing crossing hints.
		final List<EditText> downFields = new ArrayList<>();
		// The first pass handles across clues only; the second loop below takes the rest.
		for (final Clue clue : game.getPuzzle().getPlacements()) {
			if (!clue.isAcross())
				continue;

			// question
			tv = new TextView(this);
			tv.setText(formatClueLabel(clue));
			tv.setTypeface(font);
			childLayout.addView(tv);

			// answer field
			final EditText editText = new EditText(this);
			// The hint shows what the grid holds for this clue now, and the length filter stops
			// input at the answer length, e.g. 4 characters for EDEN.
			editText.setHint(game.answerText(clue));
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(clue.getAnswer().length())});
			editText.setTypeface(font);
			// Fields are disabled once the answers are revealed; the Update handler checks the
			// same state again in case the state changes while the dialog is open.
			editText.setEnabled(!game.getState().equals(CrosswordView.GameState.ShowingAnswers));
			childLayout.addView(editText);

			// button
			final Button updateButton = new Button(this);
			updateButton.setTypeface(font);
			updateButton.setText("Update");
			// Button and field both carry the clue's id string; crossing-field lookups match on
			// that tag.
			updateButton.setTag(clue.getIdString());
			editText.setTag(clue.getIdString());
			textFields.add(editText);

			LinearLayout buttonLinearLayout = new LinearLayout(this);
			buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			updateButton.setLayoutParams(buttonParams);
			buttonLinearLayout.addView(updateButton);

			// cancel button
			Button cancelButton = new Button(this);
			cancelButton.setText("Close");
			cancelButton.setTypeface(font);
			cancelButton.setLayoutParams(buttonParams);
			buttonLinearLayout.addView(cancelButton);

			childLayout.addView(buttonLinearLayout);

			// button click
			updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (game.getState().equals(CrosswordView.GameState.ShowingAnswers))
						return;
					String answer = editText.getText().toString();
					// On success, the typed text, uppercased and trimmed, becomes the field's hint
					// and the field is cleared, so the hint always shows the saved answer.
					if (submitAnswer(clue, answer)) {
						// change hint to new answer and clear entry field
						editText.setHint(editText.getText().toString().toUpperCase().trim());
						editText.setText("");
						// change hint for crossing fields to reflect any effects of this field's change
						for (Clue relatedClue : clue.getConnections()) {
							if (relatedClue == null || clue.getDirection() == relatedClue.getDirection())
								continue;
							for (EditText editText : downFields) {
								if (editText.getTag().toString().equals(relatedClue.getIdString())) {
									editText.setHint(game.answerText(relatedClue));
								}
							}
						}
					}
					// Called after every across Update press, whether or not the answer was
					// accepted.
					game.tryShowAd();
				}
			});

			// cancel button click
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissKeyboardDialog();
				}
			});
		}

		// create 'DOWN' TITLE
		tv = new TextView(this);
		String downCaption = "DOWN";
		tv.setText(downCaption);
		tv.setPadding(20, 20, 20, 20);
		childLayout.addView(tv);
		tv.setTypeface(font);
		// Same layout and handlers as the across loop, but these fields go into downFields, and
		// their updates refresh hints in the across list.
		for (final Clue clue : game.getPuzzle().getPlacements()) {
			if (clue.isAcross())
				continue;

			// question
			tv = new TextView(this);
			tv.setText(formatClueLabel(clue));
			tv.setTypeface(font);
			childLayout.addView(tv);

			// answer
			final EditText editText = new EditText(this);
			editText.setHint(game.answerText(clue));
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(clue.getAnswer().length())});
			editText.setTypeface(font);
			childLayout.addView(editText);
			editText.setEnabled(!game.getState().equals(CrosswordView.GameState.ShowingAnswers));
			// button
			final Button updateButton = new Button(this);
			updateButton.setText("Update");
			updateButton.setTypeface(font);
			updateButton.setTag(clue.getIdString());
			editText.setTag(clue.getIdString());
			downFields.add(editText);
			LinearLayout buttonLinearLayout = new LinearLayout(this);
			buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			updateButton.setLayoutParams(buttonParams);
			buttonLinearLayout.addView(updateButton);

			// cancel button
			Button cancelButton = new Button(this);
			cancelButton.setTypeface(font);
			cancelButton.setText("Close");
			cancelButton.setLayoutParams(buttonParams);
			buttonLinearLayout.addView(cancelButton);

			childLayout.addView(buttonLinearLayout);

			// button click
			updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (game.getState().equals(CrosswordView.GameState.ShowingAnswers))
						return;
					String answer = editText.getText().toString();
					if (submitAnswer(clue, answer)) {
						// change hint to new answer and clear entry field
						editText.setHint(editText.getText().toString().toUpperCase().trim());
						editText.setText("");
						// change hint for crossing fields to reflect any effects of this field's change
						for (Clue relatedClue : clue.getConnections()) {
							if (relatedClue == null || clue.getDirection() == relatedClue.getDirection())
								continue;
							for (EditText editText : textFields) {
								if (editText.getTag().toString().equals(relatedClue.getIdString())) {
									editText.setHint(game.answerText(relatedClue));
								}
							}
						}
					}
				}
			});

			// cancel button click
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissKeyboardDialog();
				}
			});
		}
		tv = new TextView(this);
		tv.setTypeface(font);
		String ending = "\nEnd of questions.\nGo to Menu -> Help to learn how to use the floating keyboard effectively.\n\n\n\"The LORD bless you and keep you;\nThe LORD make His face shine upon you, And be gracious to you;\nThe LORD lift up His countenance upon you, And give you peace.\" \n\nNumbers 6:24-26 NKJV\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
		tv.setText(ending);
		childLayout.addView(tv);
		// builder.show() returns the dialog, which is kept so the Close buttons can dismiss it.
		keyboardDialog = builder.show();
	}

	/** Show colour choices for theme in a grid */
	public final void showColorChoices() {
		TableLayout table = new TableLayout(this);
		// 31 hex colours; Color.parseColor accepts both the #RRGGBB form and the #AARRGGBB form
		// used by the first entry.
		String[] colors = {"#aa59bce3", "#00A0DC", "#C5C1AA", "#666666", "#008080", "#47A3A3", "#7CA21E", "#00AAFF", "#9963FB", "#FF00AA", "#B27E00", "#00B27E", "#007EB2", "#6BD2F7", "#B2007E", "#454FA1", "#EF413D", "#4C0036",
				"#E44424", "#67BCDB", "#A2AB58", "#585858", "#118C4E", "#C1E1A6", "#FF9009", "#191919", "#DF3D82", "#005A31", "#404040", "#6DBDD6", "#39c6bc"};
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each swatch is a sixth of the screen width, so a row of five leaves spare width; for
		// example, 1080 pixels wide gives 180 by 178 pixel buttons.
		int space = Math.round(dm.widthPixels / 6);
		table.setPadding(1, 1, 1, 1);
		int i;
		TableRow row = new TableRow(this);
		for (i = 0; i < colors.length; i++) {
			Button b = new Button(this);
			b.setTag(colors[i]);
			b.setTextColor(Color.rgb(100, 200, 200));
			b.setBackgroundColor(Color.parseColor(colors[i]));
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The button's tag holds its hex string, so one listener serves every swatch.
					game.setThemeColorHex((String) v.getTag());
				}
			});
			row.addView(b, space, space - 2);
			// A row is closed after every fifth button and after the last one: 31 colours give six
			// full rows and a final row of one.
			if ((i + 1) % 5 == 0 || i == colors.length - 1) {
				table.addView(row);
				row = new TableRow(this);
			}
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setPositiveButton("Close", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setView(table);
		builder.setTitle("Choose Color");
		final android.app.Dialog d = builder.create();
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		// The width and height are set only after show(), because the dialog window takes its
		// layout when shown and the full-width setting has to come after that to hold.
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		d.show();
		d.getWindow().setAttributes(lp);
	}

	public void openMenu() {
		showActionMenu();
	}

	@Override
	public GameView createGameView() {
		// Only the first call builds the theme dialog; every call creates a new view and stores it
		// in game.
		if (themeNotBuilt) {
			themeNotBuilt = false;
			buildThemeDialog();
		}
		return (game = new CrosswordView(this));
	}

	public void setFontType(String fontType) {
		if (fontType != null) {
			game.setFontPref(fontType);
		}
	}

	/**
	 * Record an answer to the puzzle and inform views
	 *
	 * @param question
	 *            Clue being answered
	 * @param answerText
	 *            User's answer
	 * @return <code>true</code> if the answer was filled in
	 */
	public final boolean submitAnswer(Clue question, String answerText) {
		// Input is normalised before filling, e.g. " eden " becomes "EDEN"; the view decides
		// whether the answer fits and returns that result.
		answerText = answerText.toUpperCase().trim();
		return game.fillAnswer(question, answerText);
	}

	@Override
	public void onKeyPressed(String s) {
		// Anything that is not a single ASCII letter is treated as delete and sends an empty
		// string, which clears the current cell.
		if (!s.matches("[a-zA-Z]")) {
			// assume it's a delete button
			game.typeLetter("");
			return;
		}
		if (s.equals("\u2326")) {
			game.typeLetter("");
			return;
		}
		if (s.equals("\u232B")) {
			game.typeLetter("");
			return;
		}
		// A single letter is passed through unchanged in the case it was typed.
		game.typeLetter(s);
	}

	/** Asynchronous task to check for new questions on the Web, and add them to the
	 * puzzle database if there are any */
	public class QuestionDownloadTask extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... urls) {
			try {
				// Only the first URL is used; a failed read becomes an empty string, which
				// parseAndStore ignores.
				return readUrl(urls[0]);
			} catch (IOException e) {
				// failed to read data from server
				return "";
			}
		}

		@Override
		public void onPostExecute(String downloadResult) {
			parseAndStore(downloadResult);
		}

		/**
		 * Sorts each line by field count after splitting on '|': "Q|A" becomes a Question, four
		 * fields become a clue entry, and any other count is dropped.
		 */
		public void parseAndStore(String downloadResult) {
			if (downloadResult == null || downloadResult.trim().length() == 0)
				return;
			// lines with 2 fields are questions, lines with 4 fields are clues
			String[] lines;
			List<Question> questions = new ArrayList<>(100);
			List<String[]> clues = new ArrayList<>(100);
			lines = downloadResult.split("\n");
			String[] vals;
			for (String line : lines) {
				// Java's split drops trailing empty fields, so a line such as "a|b||" counts as
				// two fields and is read as a question.
				vals = line.split("\\|");
				switch (vals.length) {
					case 2:// question
						questions.add(new Question(vals[0], vals[1]));
						break;
					case 4:// clue
						clues.add(vals);
						break;
				}

			}
			// add the questions and clues from the web to the local db
			game.getQuizManager().addShuffledQuestions(questions);
			game.getQuizManager().addEntries(clues);
			game.getQuizManager().removeDuplicates();
			game.setQuestionCount(game.getQuizManager().getQuestionCount());
		}

		/**
		 * Fetches the URL with a GET and returns its non-blank lines, each trimmed and ending in a
		 * newline; any network or HTTP error reaches the caller as an IOException.
		 */
		public final String readUrl(String urlText) throws IOException {
			InputStream is = null;
			try {
				URL url = new URL(urlText);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Waits up to 15 seconds to connect and 10 seconds between reads, after which the
				// read fails with an exception.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("User-Agent", "BibleCrossword/7.0");
				conn.setRequestProperty("X-API-KEY", "YOUR_API_KEY");
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.equals(""))
						continue;
					sb.append(line).append("\n");// eliminate whitespace and empty lines
				}
				br.close();
				return sb.toString();
			} finally {
				// The finally block closes the stream even when reading fails partway; after a
				// normal read the stream has already been closed through the reader.
				if (is != null) {
					is.close();
				}
			}
		}
	}

}
