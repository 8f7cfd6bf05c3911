/*
 * Runs a crossword game screen: it loads or restores a puzzle on a background thread, lays out its
 * grid, draws the grid, clue panel, answer and instruction screens each frame, and turns touches
 * into cell selection, typing, clue paging and menu actions. The single state field, a GameState
 * value, picks which draw routine render calls and which touch handler update calls; loading
 * threads, share and interstitial callbacks change it too. Progress lives in shared preferences as
 * a Gson string plus a saved flag, and the constructor reads that flag to choose between restoring
 * and generating. puzzleStack holds puzzles generated ahead of time, so the next load can take one
 * instead of generating.
 */
package com.torretix.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.google.gson.Gson;

import compat.FontLoader;
import crossword.database.BibleQuizManager;
import crossword.database.QuestionMissingException;
import app.android.engine.GameActivity;
import framework.Game;
import framework.GameView;
import framework.Graphics;
import framework.Input.TouchEvent;
import framework.Pixmap;
import keyboard.FloatingKeyboard;
import keyboard.KeyboardScroller;
import keyboard.TouchPoint;
import util.Sparkle;
import util.Toaster;

public class CrosswordView extends GameView {

	/**
	 * All layout rectangles and draw coordinates below are in this render space; toGridScale is
	 * the only place a render y is converted to device pixels.
	 */
	public static final int screenWidth = GameActivity.getRenderWidth();
	public static final int halfWidth = (screenWidth)/2;
	public static final int screenHeight = GameActivity.getRenderHeight();
	public static final int goldColor = Color.parseColor("#FFD700");
	public static final int defaultThemeColor =  Color.parseColor("#aa59bce3");
	public static final int blueColor = Color.parseColor("#00A0DC");
	public static final int accentColor   = Color.parseColor("#5B5B5B");
	public static final int sandColor = Color.parseColor("#C5C1AA");
	public static final int THEME_BRIGHT_GRAY = sandColor;
	public static final int THEME_GRAY = accentColor;
	public static final int THEME_BLUE = blueColor;
	public static final int THEME_SKY_BLUE = defaultThemeColor;
	// Keys are BASE_SIZE * 2 wide, so a row of ten keys spans the 480-pixel render width.
	public static final int BASE_SIZE = 24;
	
	/**
	 * Replaced by the generated or restored puzzle's grid on the loading thread. Cells are indexed
	 * row by row with grid.getColumns() cells per row, so index + 1 is the cell to the right and
	 * index + columns is the cell below; advanceCursor, fillAnswer, answerText and showCheckResult
	 * all rely on this.
	 */
	public Grid grid = new Grid();
	
	/**
	 * Default box in the bottom-right corner; findMenuSpot moves it over a part of the grid area
	 * that has no lettered cells.
	 */
	public Rect menuRect = new Rect(screenWidth - 100, screenHeight - 50, screenWidth, screenHeight);

	/**
	 * Default keypad-button box; findKeypadSpot moves it to a free spot that does not touch
	 * menuRect.
	 */
	public Rect keypadRect = new Rect(screenWidth - 78, screenHeight - 50, screenWidth, screenHeight);
	
	public final BibleQuizManager quizManager;
	
	public boolean paused;

	public Graphics canvas = game.getCanvas();

	public Paint textPaint = new Paint();
	public Paint boxPaint	 = new Paint();
	public Paint labelPaint = new Paint();
	public Paint glowPaint  = new Paint();
	public Paint dotPaint   = new Paint();
	public Paint barPaint	 = new Paint();
	public Paint gridPaint	 = new Paint();
	public Paint numberPaint = new Paint();
	
	/**
	 * On-screen keyboard. Its target is set to screenHeight to hide it, or near a cell to show it;
	 * a top at or below screenHeight is read as hidden by checkKeyTouch and isScrolledOffGrid, and
	 * its bounds hide the menu and keypad buttons when they overlap.
	 */
	public KeyboardScroller scroller = new KeyboardScroller();
	
	public CrosswordGenerator currentPuzzle;
	
	public int highlightX;
	public int highlightY;
	
	/**
	 * -1 means no cell is selected; every read of the selected cell checks the range 0 to size - 1
	 * first.
	 */
	public int selectedIndex = -1;

	/**
	 * Chooses the word the cursor moves along, which cells drawCellHighlight shades and which clue
	 * updateActiveClue shows.
	 */
	public boolean acrossMode =  true;
	public	  int emptyCellColor = Color.parseColor("#E0E0E0");
	public Paint emptyCellPaint = new Paint();
	/**
	 * Set once answers are revealed; handleInstructionsTouch then returns to ShowingAnswers
	 * instead of Running.
	 */
	public boolean showingAnswers = false;
	public final SharedPreferences prefs;
	public final SharedPreferences.Editor prefsEditor;

	public String savedKey = "puzzle_saved";

	/**
	 * savedState holds savedFlag when the last session left a puzzle to restore, and unsavedFlag
	 * otherwise.
	 */
	public int savedFlag = 1;
	public int unsavedFlag = 0;
	public int savedState = 0;
	
	public int questionCount;
	
	/**
	 * Location of the older Java-serialised save, read only when no Gson string is stored under
	 * "gsonPuzzle".
	 */
	public final String savePath = "com.torretix.biblecrossword" + File.separator  + "data.ts";
	
	/**
	 * nanoTime of the last question download started by tryShowAd; clue navigation calls tryShowAd
	 * only after more than 60 seconds (60,000,000,000 ns) have passed since it.
	 */
	public long lastCheckTime = 0L;

	public boolean hasMenuKey = false;

	public FloatingKeyboard scrollListener;

	/**
	 * nanoTime of the last recognised swipe; both swipe checks ignore input for one second after
	 * it.
	 */
	public long lastGestureTime;

	/**
	 * nanoTime of the last interstitial shown by loadQuestions.
	 */
	public long lastAdTime = 0L;

	public final String quoteKey = "INSPIRATIONAL_QUOTE";

	/**
	 * Reads savedState, theme color and the cached quote from preferences, shows the cached quote
	 * in a dialog and starts fetching the next one, then either restores the saved puzzle or loads
	 * a new one, both on background threads. Button rectangles, paints and bitmaps are set up
	 * after the loading thread is started, so that thread runs alongside the rest of construction.
	 */
	public CrosswordView(Game game) {
		super(game);
		
		prefs = game.getFileIO().getPreferences();
		prefsEditor = prefs.edit();
		savedState = prefs.getInt(savedKey, unsavedFlag);
		// The local String named quote on the next line shadows this field, so the holder is
		// reached as this.quote below.
		quote = new QuoteHolder();
		
		String quote = prefs.getString("INSPIRATIONAL_QUOTE", "");
		
		themeColor = prefs.getInt("THEME_COLOR", defaultThemeColor);

		// A stored quote has the form "index|text", which saveQuote guarantees; for example "7|Be
		// still" gives index 7 and text "Be still".
		if(!quote.isEmpty()){
			String[] parts = quote.split("\\|");
			this.quote.setIndex(Integer.parseInt(parts[0]));
			this.quote.setText(parts[1]);
		}
		// The dialog shows the quote cached from an earlier run, while QuoteFetchTask requests the
		// quote for the current index and stores the reply for the next start.
		showDialogAsync("Quote for you!"	, this.quote.getText());
		new QuoteFetchTask().execute(
				Urls.QUOTE_URL_PREFIX + this.quote.getIndex());
		// Set to Running here; loadQuestions and restoreSavedPuzzle switch it to LoadingQuestions
		// and the loading thread sets it back to Running through resetPuzzleView.
		state = GameState.Running;
		
		// Created before either loading path because both read its database.
		quizManager = new BibleQuizManager((Context) game);
		initState();
			
		if(savedState == savedFlag){
			restoreSavedPuzzle();
		}else{
			loadQuestions(false);
		}
		
		// Only the in-memory copy is reset; the stored flag stays until saveProgress,
		// savePuzzleFromStack or exitApp writes it.
		savedState = unsavedFlag;
		
		//Create clickable buttons
		{
			// gridRect is the clue panel below the puzzle, from y 485 to 65 above the bottom;
			// nextRect and prevRect are 64-pixel strips at its right and left ends used as arrow
			// tap zones.
			gridRect.set(0, 485, screenWidth,  screenHeight - 65 ); 
			nextRect.set(screenWidth-64, gridRect.top, screenWidth,  gridRect.bottom ); 
			prevRect.set(0, gridRect.top, 64, gridRect.bottom ); 
	
	    	// understandRect is 220 wide and centered; the questions button ends at the center and
	    	// the share button starts 5 pixels to its right, all on the row from 620 to 700.
	    	understandRect.set(halfWidth-110, 620, halfWidth+110, 700);
	    	questionsButtonRect.set(halfWidth - 220, 620, halfWidth, 700);
	    	
	    	shareButtonRect.set(questionsButtonRect.right + 5, 620, 
	    			            questionsButtonRect.right+220 , 700);
		}

		// Reads the font choice from prefs, so it must follow the prefs assignment.
		setupPaints();
		
		nextArrow = game.getCanvas().loadBitmap("1_navigation_next_item.png", Graphics.PixelFormat.RGB565);
		prevArrow = game.getCanvas().loadBitmap("1_navigation_previous_item.png", Graphics.PixelFormat.RGB565);
 		keyboardIcon = game.getCanvas().loadBitmap("ic_action_keyboard.png", Graphics.PixelFormat.RGB565);
 		starIcon = game.getCanvas().loadBitmap("glowing_star.png", Graphics.PixelFormat.RGB565);
	}

	/**
	 * Switches to LoadingQuestions and builds the puzzle on a new thread: a queued puzzle from
	 * puzzleStack if there is one, otherwise a new one from the 25 least used questions. The
	 * thread hands the placed questions to quizManager, resets the view (which returns state to
	 * Running), places the menu and keypad buttons, then generates one more puzzle into the queue.
	 * The statements after start() run at once on the caller's thread, not after the puzzle is
	 * ready.
	 */
	public final void loadQuestions(boolean showAd) {
		
		state = GameState.LoadingQuestions;
		
		new Thread(){
			@Override
			public void run(){
				
				if(puzzleStack.isEmpty()){
					questionList = quizManager.getDatabase().getLeastUsedQuestions(25);
					currentPuzzle = new CrosswordGenerator(questionList);
					currentPuzzle.generate();
				}else{
					currentPuzzle = puzzleStack.remove(0);
				}

				grid = currentPuzzle.getGrid();
				grid.setColumns(currentPuzzle.getWidth());
				grid.setOrigin(6, 2);
		 		grid.layoutCells();
		 		
				// Collects the question of every placement, in placement order, for saveQuestions.
				List questions = new ArrayList<>();
				
				for(Clue clue : currentPuzzle.getPlacements()){
					questions.add(clue.getQuestion());
				}
				
				quizManager.saveQuestions(questions);
				
				// resetPuzzleView sets state back to Running, so the loading animation stops once
				// layout is done and before the next puzzle is generated.
				resetPuzzleView();
				// The keypad search avoids menuRect, so it only runs once the menu has a place.
				if(findMenuSpot()){
					findKeypadSpot();
				}
				// Runs last on the same thread, so the player can start while the queued puzzle is
				// being built.
				generatePuzzle();
			}
		}.start();
		
		// These run immediately on the caller's thread, while the loading thread may still be
		// working.
		showingAnswers = false;
		questionCount = quizManager.getQuestionCount();
		
		// show an interstitial at most once every ten minutes
		if(showAd && (System.nanoTime() - lastAdTime) > 600000000000L){
			showInterstitial();
			lastAdTime = System.nanoTime();
		}
	}

	/**
	 * Rebuilds the saved puzzle on a new thread. It reads the Gson string from preferences or,
	 * when that is empty, the Java-serialised file at savePath, looks the saved questions up in
	 * the database and restores the grid with the saved column count and cell values. A missing
	 * question, an I/O, class or index failure, or an empty Gson result sets failed, and a new
	 * puzzle from the 25 least used questions is generated instead. Layout, reset, button
	 * placement and queue filling then follow as in loadQuestions.
	 */
	public final void restoreSavedPuzzle() {
		
		state = GameState.LoadingQuestions;
		
		Thread thread = new Thread(){
			// A field of the anonymous thread, so the nested try blocks and the later checks all
			// share it.
			public boolean failed = false;

			@SuppressWarnings("unchecked")
			@Override
			public void run(){
				
				PuzzleSerialiser puzzleSerialiser;
				
				try {
							//try to deserialise via gson
							String serialisedPuzzle = prefs.getString("gsonPuzzle", "");

							if(!serialisedPuzzle.isEmpty()){
									Gson gson = new Gson(); 
				
									puzzleSerialiser = gson.fromJson(serialisedPuzzle,
											PuzzleSerialiser.class);

									// Gson giving no object, or one with no saved questions,
									// counts as a failed restore; the logs record the sizes that
									// were read.
									if(puzzleSerialiser == null){
										
										failed = true;
							
										Log.d("PuzzleSize", "Puzzle is empty");
										Log.d("PuzzleSize", "puzzleSerialiser is null");
					
									}else if (puzzleSerialiser.mockQuestions.size() == 0){
										failed = true;
										Log.d("PuzzleSize", "cellValues.size(): " 	+ puzzleSerialiser.cellValues.size());
										Log.d("PuzzleSize", "numOfColums: " 		+ puzzleSerialiser.numOfColums);
										Log.d("PuzzleSize", "mockQuestions: " 	+ puzzleSerialiser.mockQuestions.size());
								}
					
							} else{
									//otherwise read the Java-serialised save file
									try (InputStream in = game.getFileIO().openInput(savePath);
									ObjectInputStream objectInput = new ObjectInputStream((in))) {
									
									puzzleSerialiser = (PuzzleSerialiser) 
											objectInput.readObject();
									}
							}
			
						try {
							// Maps the saved question records back to database questions;
							// QuestionMissingException means one of them is gone and the restore
							// falls back to a new puzzle.
							questionList = quizManager.getDatabase().getQuestionsByMock(
									puzzleSerialiser.getMockQuestions());

								currentPuzzle = new CrosswordGenerator();
								currentPuzzle.restoreGrid(
									questionList, puzzleSerialiser.getMockQuestions(), 
									puzzleSerialiser.getNumOfColums(),
									puzzleSerialiser.getCellValues());
							
								// Called after restoreGrid with the same saved question list.
								currentPuzzle.linkConnections(
									puzzleSerialiser.getMockQuestions());
								
						} catch (QuestionMissingException e) {
							//saved puzzle refers to missing questions. Generate new one
							failed = true;
						}
				} catch (ClassNotFoundException | IOException
						| IndexOutOfBoundsException e) {
					
					failed = true;
				}
				
				// Fallback path: the same 25-question generation that loadQuestions uses when its
				// queue is empty.
				if(failed){
					
						questionList = quizManager.getDatabase().getLeastUsedQuestions(25);
						currentPuzzle = new CrosswordGenerator(questionList);
						currentPuzzle.generate();
					
				}

				grid = currentPuzzle.getGrid();
				grid.setColumns(currentPuzzle.getWidth());
				grid.setOrigin(6, 2);
		 		grid.layoutCells();
		 	 		
		 		// On the fallback path the new puzzle's questions are not handed to saveQuestions
		 		// here.
		 		if(!failed){
				 		// If no cell has any typed letter, the restored puzzle's questions are
				 		// saved again through quizManager.
				 		boolean blankHints = true;
				 		for(Cell cell : grid.getCells()){
				 			if (cell.getHint().length() > 0){
				 				blankHints  = false;
				 			}
		 			}
			 		if(blankHints){
						List questions = new ArrayList<>();
						
						for(Clue clue : currentPuzzle.getPlacements()){
							questions.add(clue.getQuestion());
						}
				
						quizManager.saveQuestions	(questions);
					}
		 		}
						
				resetPuzzleView();
				if(findMenuSpot()){
					findKeypadSpot();
				}
				generatePuzzle();
			}
		};
		
		thread.start();
		
		showingAnswers = false;
		questionCount = quizManager.getQuestionCount();
	}
	
	/**
	 * Moves the selection after a letter is typed. In across mode it steps right when the next
	 * cell has a letter and lies in the same row, otherwise drops one row and switches to down
	 * mode, otherwise deselects. In down mode it prefers the cell below, then the cell to the
	 * right. Example with 10 columns: from index 14 in across mode, 15 is tried first, then 24.
	 */
	public void advanceCursor() {
		if (acrossMode){
			
			// The equal-top check is needed because index + 1 at the end of a row is the first
			// cell of the next row.
			if (selectedIndex+1 >= 0 && selectedIndex+1 < grid.getCells().size() && grid.getCells().get(selectedIndex+1).hasLetter() &&
				grid.getCells().get(selectedIndex).getTop() == grid.getCells().get(selectedIndex+1).getTop()){
					selectedIndex++;
				acrossMode=true;
				
			}else if(selectedIndex+grid.getColumns() >= 0 && selectedIndex+grid.getColumns() < grid.getCells().size() && 
					grid.getCells().get(selectedIndex+grid.getColumns()).hasLetter()){
					selectedIndex = selectedIndex+grid.getColumns();
					// Only the step to a new row re-targets the keyboard scroll through
					// highlightCell.
					highlightCell(selectedIndex);
				acrossMode=false;
			}else{
				deselectCell();
			}
		}else{

			if(selectedIndex+grid.getColumns() >= 0 && selectedIndex+grid.getColumns() < grid.getCells().size() 
				&& grid.getCells().get(selectedIndex+grid.getColumns()).hasLetter()){
					selectedIndex = selectedIndex+grid.getColumns();
					highlightCell(selectedIndex);
				acrossMode=false;
			}else 
				if(selectedIndex+1 >= 0 && selectedIndex+1 < grid.getCells().size() && 
				   grid.getCells().get(selectedIndex+1).hasLetter()){
					selectedIndex++;
				acrossMode=true;
			}else{
				deselectCell();
			}

		}
	}
	/**
	 * Does nothing until a FloatingKeyboard has been registered through setScrollListener.
	 */
	public void scrollToY(float y) {

		// convert y to screen pixels
		// and tell the listener to scroll
		if (scrollListener != null) {
			int scrollTo = toGridScale(y);
			scrollListener.onScroll(scrollTo);
		}

	}
	
	/**
	 * Moves the keyboard just below the selected cell: the target is the cell's top plus 120, or
	 * plus 80 once the index divided by the column count, rounded up, reaches 12. From a value of
	 * 10 upward the top ad is hidden, otherwise shown, both through runOnUiThread. With 12
	 * columns, index 140 gives ceil(11.67) = 12, so the offset is 80 and the ad is hidden.
	 */
	public void highlightCell(int index) {
			
			if(Math.ceil((double) index / grid.getColumns()) >= 12){
				scroller.setTarget(grid.getCells().get(index).getTop()+80);
				scrollToY(grid.getCells().get(index).getTop()+80);
			}else{
				scroller.setTarget(grid.getCells().get(index).getTop()+120); 
				scrollToY(grid.getCells().get(index).getTop()+120);
			}

			if(Math.ceil((double) index / grid.getColumns()) >= 10){
				((Activity) game).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((GameActivity) game).hideTopAd();
					}
				});
			}else{
				
				((Activity) game).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((GameActivity) game).showTopAd();
					}
				});
			}
	}


	public void setScrollListener(FloatingKeyboard scrollListener) {
		this.scrollListener = scrollListener;
	}
	/**
	 * Scales a render-space y to device pixels by heightPixels / screenHeight; for example with
	 * heightPixels 1600 and screenHeight 800, y 300 becomes 600.
	 */
	public int toGridScale(float y) {
		float pixels = ((Context) game).getResources().getDisplayMetrics().heightPixels;
		float multiplier = pixels/(screenHeight);
		return Math.round(y*multiplier);
	}
	/**
	 * Wraps to the first page after the last one, then gives tryShowAd a chance once 60 seconds
	 * have passed since the last check.
	 */
	public void nextClue() {
	
		if (lineIndex+1  < clueLines.size()){
				lineIndex++;
		}else{
			lineIndex = 0;
		}
		if ((System.nanoTime() - lastCheckTime) > 60000000000L){
			tryShowAd();
		}
	}
	/**
	 * Returns true without doing anything when the limit flag is set, when less than 60 seconds
	 * have passed since the last check, or when 2200 or more questions are stored (which also sets
	 * the flag for the rest of this object's life). Otherwise it records the time and asks the
	 * activity, on the UI thread, to download questions, returning false. Because lastCheckTime is
	 * updated first, a second call within the minute returns true.
	 */
	public boolean tryShowAd() {
		
		if (checkLimitReached){
			return true;
		}
		
		if((System.nanoTime() - lastCheckTime) < 60000000000L){
			return true;
		}
		
		questionCount = quizManager.getQuestionCount();
		if(questionCount   >= 2200){
			checkLimitReached = true;
			return true;
		}
		
		lastCheckTime = System.nanoTime();

		new Thread(){
			@Override
			public void run(){
				((android.app.Activity) game).runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				
				    	((BibleCrossword) game).downloadQuestions(false);
				    }		    
				});
			}
		}.start();
		
		return false;
	}
	public void showInstructions() {
		state = GameState.ShowingInstructions;
	}
	/**
	 * The state changes before showCheckResult, so the answers screen is drawn while the result
	 * dialog or toast appears.
	 */
	public void showAnswers() {

		state = GameState.ShowingAnswers;
		showingAnswers = true;
		showCheckResult();
	}
	/**
	 * Keeps the number outline visible for half a second (500,000,000 ns) after its timestamp,
	 * then hides it; while visible, the blurred glow is drawn first and the solid gold fill on
	 * top.
	 */
	public final void updateSelection() {

		if (System.nanoTime() - selection.getTimestamp() < 500000000){
		}else{
			selection.setVisible(false);
		}
		
		if(selection.isVisible()){
			canvas.drawPath(selection.getPath(), glowPaint);
			canvas.drawPath(selection.getPath(), dotPaint);
		}
	}
	
	/**
	 * On first use creates 20 sparkles at (0,0), (20,20) up to (380,380). Each frame draws every
	 * sparkle, moves sparkle i down by (i + 1) / 2 pixels and right by 0.25, and wraps it to 0
	 * past the bottom or right edge; sparkle 0 falls 0.5 pixels a frame and sparkle 19 falls 10.
	 */
	public final void updateSparkles() {
		if(sparkles.isEmpty()){
			for(int i = 0 ; i < 400; i += 20){
				sparkles.add(new Sparkle(i,i));
			}
		}
		for(int i = 0 ; i < sparkles.size(); i++){
			canvas.drawBitmap(starIcon,(int) sparkles.get(i).getX(),(int) sparkles.get(i).getY());
			sparkles.get(i).setY(sparkles.get(i).getY() + (i + 1)/2.0);
			sparkles.get(i).setX(sparkles.get(i).getX() + .25);
			if(sparkles.get(i).getY() > screenHeight){
				sparkles.get(i).setY(0);
			}
			if(sparkles.get(i).getX() > screenWidth){
				sparkles.get(i).setX(0);
			}
		}
	}
	/**
	 * Stores the column count, the placed questions and the typed cell values as JSON under
	 * "gsonPuzzle", which restoreSavedPuzzle reads first. The JSON is committed before the saved
	 * flag, so the flag is only written after the puzzle string it points to.
	 */
	public final void saveProgress() {
		
		PuzzleSerialiser puzzleSerialiser = new PuzzleSerialiser();
		
		puzzleSerialiser.setNumOfColums(grid.getColumns());
		puzzleSerialiser.setQuestionIds(currentPuzzle.getPlacements());
		puzzleSerialiser.setCellValues(grid.getCells());
			
		Gson gson = new Gson();
	     String json = gson.toJson(puzzleSerialiser);
		prefsEditor.putString("gsonPuzzle", json);
		prefsEditor.commit();

		prefsEditor.putInt(savedKey, savedFlag);
		prefsEditor.commit();		
	}
	public void onDrawOverlay() {
		
	}
	/**
	 * Saves the next queued puzzle instead of the current one and removes it from the queue, so
	 * the next start restores an unplayed puzzle; with an empty queue nothing is written.
	 */
	public final void savePuzzleFromStack() {
		
		if(puzzleStack.isEmpty()){
			return;
		}else{
			
			CrosswordGenerator fillerPuzzle =  puzzleStack.remove(0);
			
			PuzzleSerialiser puzzleSerialiser = new PuzzleSerialiser();
			
			puzzleSerialiser.setNumOfColums(fillerPuzzle.getWidth());
			puzzleSerialiser.setQuestionIds(fillerPuzzle.getPlacements());
			puzzleSerialiser.setCellValues(fillerPuzzle.getGrid().getCells());
				
			Gson gson = new Gson();
		     String json = gson.toJson(puzzleSerialiser);
			prefsEditor.putString("gsonPuzzle", json);
			prefsEditor.commit();
	
			prefsEditor.putInt(savedKey, savedFlag);
			prefsEditor.commit();		
		}
	}
	/**
	 * Loading animation on a 12 by 12 board redrawn at random every frame: each square has equal
	 * odds of being a 39x40 white cell with a random letter, a 39x39 black square, or left empty,
	 * since (int)(Math.random() * 3) is 0, 1 or 2.
	 */
	public final void drawLoadingGrid() {
		
		for (int col = 0; col < 12; col++){
			for (int row = 0; row < 12; row++){

				int filled = (int) (Math.random() * 3);
				
				if (filled == 1){
					canvas.drawFillRect(col*39,
										row*40,
										39, 40, Color.WHITE);
					
					String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

					String letter = "" + alphabet.charAt((int) (Math.random() * 26.0) );
					
					canvas.drawText(letter, col*39 + 19, (int) (row*40 + 20 + textPaint.getTextSize()/2), gridPaint);
				}else if (filled == 2){
					
					canvas.drawFillRect(col*39,
										row*40,
										39, 39, Color.BLACK);
				}
				
			}
		}
	
	}

	public final void initState() {		
		
		readHasMenuKey();
	}
	public final void readHasMenuKey() {
		hasMenuKey = ViewConfiguration.get(((Context) game)).hasPermanentMenuKey();
	}
	/**
	 * Builds one puzzle from a pool of least used questions and appends it to puzzleStack. It runs
	 * at the end of each loading thread, after the current puzzle is already shown.
	 */
	public final void generatePuzzle(){
		
		// The question pool size is clamped to 325..800. Examples: questionCount 1000 gives 800, 600
		// gives 500, and 300 gives 325.
		CrosswordGenerator nextPuzzle = new CrosswordGenerator(
				quizManager.getDatabase().getLeastUsedQuestions(
						Math.min(	
								800, 
								Math.max(325, questionCount - 100)))); 
		nextPuzzle.generate();
		puzzleStack.add(nextPuzzle);
		System.gc();
		
	}

	/**
	 * Clears the clue pages so drawCluePanel rebuilds them for the new puzzle, returns to the
	 * first page in across mode, sets state to Running, hides the keyboard and recomputes the word
	 * and answer areas from the new grid.
	 */
	public void resetPuzzleView() {
		
		clueLines.clear();
		selectedIndex = -1;
		lineIndex = 0;
		state = GameState.Running;
		acrossMode =true;
		deselectCell();
		
		updateWordArea();
		updateAnswerRect();

	}
	
	/**
	 * Looks for a menu box that covers no lettered cell: first a 78x50 box in the top-right
	 * corner, then 78x50 boxes scanned row by row above gridRect starting at the grid origin, then
	 * shorter 78x40 boxes that may reach nearer the right edge. The 39 and 40 pixel steps match
	 * the cell size used when drawing. The first free box wins.
	 */
	public final boolean findMenuSpot() {
		
		//try top right
		
		Rect topRight = new Rect(screenWidth-78,0,screenWidth,50);

		if (!overlapsFilledCell(topRight, grid)){
			Log.d("ResetAttemptA", topRight.toString());
			menuRect.set(topRight);
			return true;
		}
		
		// With origin x 6, candidate left edges are 6, 45, 84 and so on, and candidate tops 0, 40,
		// 80.
		for(int testY = 0 ; testY < gridRect.top-50; testY+= 40){
			for(int testX = grid.getOriginX(); testX < screenWidth-78; testX+= 39){
				
				Log.d("ResetAttemptB", String.format("%s, %s", testX, testY));
				if(isAreaFree(testX, testY, testX+78, testY+50, grid)){
					menuRect.set(testX, testY, testX+78, testY+50);
					return true;
				}
			}
		}
		
		for(int testY = 0 ; testY < gridRect.top; testY+= 40){
			for(int testX = grid.getOriginX(); testX < screenWidth-39; testX+= 39){
				Log.d("ResetAttemptC", String.format("%s, %s", testX, testY));
				if(isAreaFree(testX, testY, testX+78, testY+40, grid)){
					menuRect.set(testX, testY, testX+78, testY+40);
					return true;
				}

			}
		}
		// When nothing is free, menuRect keeps its previous bounds and the caller skips placing
		// the keypad button.
		return false;
	}
	/**
	 * Finds a spot for the keypad button that covers no lettered cell and does not overlap
	 * menuRect: first a 64x43 top-right box that also must miss gridRect, then the same two scans
	 * as findMenuSpot with the menu box excluded. If every candidate fails, keypadRect keeps its
	 * previous bounds.
	 */
	public final void findKeypadSpot() {
		
		Rect topRight = new Rect(screenWidth-64,0,screenWidth,43);

		// The instance intersect() calls change topRight only when they return true. In that case
		// this branch is not taken, so a stored keypadRect is always the full 64x43 box.
		if (!overlapsFilledCell(topRight, grid) && !topRight.intersect(menuRect) && !topRight.intersect(gridRect)){
			keypadRect.set(topRight);
			return;
		}
		
		for(int testY = 0 ; testY < gridRect.top-43; testY+= 40){
			for(int testX = grid.getOriginX(); testX < screenWidth-78; testX+= 39){
				if(isAreaFree(testX, testY, testX+78, testY+50, grid) && 
						!Rect.intersects(menuRect,new Rect( testX, testY, testX+78, testY+50))){
					keypadRect .set(testX, testY, testX+78, testY+50);
					return;
				}
			}
		}
		
		for(int testY = 0 ; testY < gridRect.top-50; testY+= 40){
			for(int testX = grid.getOriginX(); testX < screenWidth-39; testX+= 39){
				if(isAreaFree(testX, testY, testX+78, testY+40, grid) && !Rect.intersects(menuRect,new Rect( testX, testY, testX+78, testY+40))){
					keypadRect.set(testX, testY, testX+78, testY+40);
					return;
				}
			}
		}		
	}
	/**
	 * Usable from any thread: DialogThread posts showAlert to the UI thread.
	 */
	public final void showDialogAsync(final String title, final String message) {
		Thread thread = new DialogThread(title, message) ;
		thread.start();

	}
	@Override
	public void onResume() {
		
	}
	@Override
	public void onPause() {
		
		savePuzzleOnExit();
	}
	/**
	 * Returns whether a save path was taken. In Running the current puzzle with its typed letters
	 * is saved; on the answers, sharing and questions screens the current puzzle is finished, so
	 * the next queued puzzle is saved instead. While loading or showing instructions nothing is
	 * saved and false is returned.
	 */
	public boolean savePuzzleOnExit() {
	
		if(state ==  GameState.Running){
			saveProgress();
			return true;
		}else if(state ==  GameState.ShowingAnswers 
				|| state == GameState.SharingApp
				|| state == GameState.ShowingQuestionsAndAnswers){

			savePuzzleFromStack();
			return true;
		}else{
			return false;
		}
	}
	/**
	 * When savePuzzleOnExit returns false the saved flag is cleared, so the next start generates a
	 * puzzle instead of restoring an older save; then the process is killed.
	 */
	public void exitApp() {
	
		if(!savePuzzleOnExit()){
			prefsEditor.putInt(savedKey, unsavedFlag);
			prefsEditor.commit();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * In SharingApp the clear is skipped and no state branch draws, so the previous frame stays in
	 * the canvas bitmap that shareProgress copies; only the menu and keypad buttons are drawn over
	 * it.
	 */
	@Override
	public void render(float deltaTime) {
		
		if(state != GameState.SharingApp){
	    	canvas.clear(themeColor);
		}
       
    	List<TouchEvent> touches = game.getInput().getTouchEvents();

    	// state is read once so a single frame uses one branch even if another thread changes
    	// state meanwhile.
    	GameState current = state;

    	if (current == GameState.Running)
			{
				drawRunning(touches, deltaTime);

			}
    	else if (current == GameState.ShowingInstructions)
			{
				drawInstructions(touches, deltaTime);
			}
		else if(current == GameState.LoadingQuestions){
			drawLoadingGrid();
		}
		else if (current == GameState.ShowingAnswers ){
			drawAnswersScreen();
		}
		else if (current == GameState.ShowingQuestionsAndAnswers){
			drawQuestionsAnswers();
		}
	
		// The instructions screen draws its own buttons, so the menu and keypad buttons are left
		// out there.
		if (state != GameState.ShowingInstructions){
			drawMenuButton();
			drawKeypadButton();
		}
	}

	/**
	 * Menu and keypad taps are checked after the state handler in every state; LoadingQuestions,
	 * Interstitial and the other unlisted states handle no other touches.
	 */
	@Override
	public void update(float deltaTime) {

		List<TouchEvent> touches = game.getInput().getTouchEvents();

		GameState current = state;

		if (current == GameState.Running){
			handleSwipeRunning(touches, deltaTime);
		}else if (current == GameState.ShowingInstructions){
			handleInstructionsTouch(touches);
		}else if (current == GameState.ShowingAnswers || current == GameState.SharingApp){
			handleAnswersTouch(touches);
		}else if (current == GameState.ShowingQuestionsAndAnswers){
			handleSwipeQuestions(touches);
		}

		checkMenuTouch(touches);
		checkKeypadTouch(touches);
	}

	/*
	 * Add the clues line by line, across first, then down.
	 * When the text no longer fits in the panel,
	 * start a new page with the clue that did not fit.
	 */
	public final void buildClueLines(int rectWidth, Paint questionPaint) {

		// Each clue ends with "\n\r", so splitting on "\r" below leaves one clue per item with its
		// trailing newline, and each heading joined to the first clue of its group, e.g.
		// "ACROSS\n→1. Question (5)\n".
		StringBuilder clueText = new StringBuilder(1000);
		
		clueText.append("ACROSS\n");
		
		for(int i = 0; i < currentPuzzle.getPlacements().size(); i++) {
			Clue placement = currentPuzzle.getPlacements().get(i);
			if(placement.getDirection() == 0) {
				clueText.append("\u2192");
				clueText.append(placement.getQuestion().getPuzzleDisplayNumber());
				clueText.append(". ");
				clueText.append(placement.getQuestion().getQuestion());
				clueText.append(" (");
				clueText.append(placement.getQuestion().getAnswer().length());
				clueText.append(")\n\r");
			}
		}
		
		clueText.append("DOWN\n");
		
		for(int i = 0; i < currentPuzzle.getPlacements().size(); i++) {
			Clue placement = currentPuzzle.getPlacements().get(i);
			if(placement.getDirection() == 1) {
				clueText.append("\u2193");
				clueText.append(placement.getQuestion().getPuzzleDisplayNumber());
				clueText.append(". ");
				clueText.append(placement.getQuestion().getQuestion());
				clueText.append(" (");
				clueText.append(placement.getQuestion().getAnswer().length());
				clueText.append(")\n\r");
			}
		}

		String[] questions = clueText.toString().split("\r");

		List<String> linesList  = new ArrayList<String>();
    	
		// Page height follows the aspect ratio: below 1.66 six lines, from 1.66 to 2 eight, above
		// 2 twelve, above 2.2 fourteen; a ratio of 2.1 gives 12.
		int maxLines = 6;

		if(game.getAspectRatio() < 1.66){
			maxLines = 6;
		}else if(game.getAspectRatio() > 2){
			maxLines = 12;
		}else{
			maxLines = 8;
		}

		if(game.getAspectRatio() > 2.2){
			maxLines = 14;
		}
	
		// Clues are added to the current page until it measures more than maxLines; the clue that
		// overflowed is taken off, the page is stored and that clue starts the next page.
		for(String clue : questions){
	    		linesList.add(clue);
	    		
	    		if(measureLines(joinLines(linesList), rectWidth, questionPaint) > maxLines ){
	    			if (linesList.size() > 1){
	    				linesList.remove(linesList.size() - 1);
	    			}
	    			clueLines.add(joinLines(linesList));
	    			linesList.clear();
	    			linesList.add(clue);
	    		}
	    }
		clueLines.add(joinLines(linesList));
	}
	/**
	 * Counts wrapped lines with a StaticLayout of the given width, spacing multiplier 1 and extra
	 * spacing 1.
	 */
	public final int measureLines(String text, int windowWidth, Paint paint) {
		
		TextPaint measurePaint = new TextPaint();
		measurePaint.set(paint);
		StaticLayout layout = new StaticLayout(text, 
				measurePaint , windowWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
		return layout.getLineCount();
	}
	/**
	 * Concatenates without separators, since each clue already carries its newline; trim drops the
	 * final newline.
	 */
	public static String joinLines(List<String> lines) {
		StringBuilder clueText = new StringBuilder();
		
		for (String line : lines){
			clueText.append(line);
		}
		return clueText.toString().trim();
	}
	/**
	 * Strip from the grid's right edge to the screen edge, down to 480 below the grid origin; a
	 * tap there deselects.
	 */
	public final void updateWordArea() {
		wordAreaRect.set(grid.getRightEdge(),0, screenWidth, grid.getOriginY() + 480);
	}
	/**
	 * Hidden while it overlaps the keyboard, and checkMenuTouch uses the same test, so a hidden
	 * button cannot be tapped.
	 */
	public final void drawMenuButton() {
		
		if(menuRect.intersects(scroller.getLeft(), scroller.getTop(), scroller.getRight(), scroller.getBottom())){
			return;
		}
		if(!isTouchEnabled()){
			return;
		}else{
			canvas.drawRect(menuRect.left, menuRect.top, menuRect.right-menuRect.left, menuRect.bottom-menuRect.top,  boxPaint);
			canvas.drawText("Menu", menuRect.centerX(), (int) (menuRect.centerY() + textPaint.getTextSize()/2.0f), textPaint );
		}
	}
	/**
	 * Strip from the bottom of the puzzle rows (height times 40) down to y 480; a tap there
	 * deselects.
	 */
	public final void updateAnswerRect() {
		
		answerRect.set(0, currentPuzzle.getHeight()*40, screenWidth, 480);
	}
	/**
	 * Builds an AlertDialog, so it has to run on the UI thread; DialogRunnable is the path that
	 * calls it.
	 */
	public final void showAlert(String title, String content){
		
		  AlertDialog.Builder builder = new AlertDialog.Builder((Activity) game);
		  builder.setTitle(title)
		         .setMessage(content.trim())
		         .setIcon(android.R.drawable.ic_dialog_info)
		         .setPositiveButton(android.R.string.ok, null)
		         .create()
		  		 .show();
	}
	/**
	 * Draws in two passes: the first fills lettered cells white and draws every cell's typed hint,
	 * the second adds the selection highlight and number labels so they sit on top of all base
	 * cells. A lettered cell with a blank hint also shows its number large in light gray as a
	 * placeholder.
	 */
	public void drawGrid() {
		
		if(state == GameState.Interstitial){
			return;
		}else{

			for(int i = 0 ; i < grid.getCells().size(); i++){
				Cell cell = grid.getCells().get(i);
				
				if(cell.hasLetter()){
					canvas.drawFillRect(cell.getLeft(), cell.getTop(), 39, 40, Color.WHITE);
				}
				canvas.drawText(cell.getHint() ,cell.getCenterX(), (int) (cell.getCenterY() + textPaint.getTextSize()/2.0f), gridPaint);
			}

			for(int i = 0 ; i < grid.getCells().size(); i++){
				Cell cell = grid.getCells().get(i);

				if (cell.hasLetter()){
					
					if (selectedIndex == i){

	    				// The word highlight comes first, then the selected cell gets a cyan fill
	    				// inset by 2 pixels and its hint is drawn again over it.
	    				drawCellHighlight(cell);
						canvas.drawFillRect(cell.getLeft()+2, cell.getTop()+2, 34, 35, Color.CYAN);						
						canvas.drawText(cell.getHint(), cell.getCenterX(), (int) (cell.getCenterY() + textPaint.getTextSize()/2.0f), gridPaint);
					}
	
					if (cell.getNumber() != 0){
						
						canvas.drawText(cell.getNumberLabel(), (int)(cell.getLeft()+4+numberPaint.getTextSize()/2.0f), (int) (cell.getTop() + numberPaint.getTextSize()), numberPaint);
			
						if(cell.getHint().trim().equals(""))
							canvas.drawText(cell.getNumberLabel(), cell.getCenterX(), (int) (cell.getCenterY() + textPaint.getTextSize()/2.0f), emptyCellPaint);
					}
					
				}
				
			}

		}
		
	}
	
	/**
	 * Across mode shades the cells that share the selected cell's next cell, down mode those
	 * sharing its previous cell, each with a 34x35 inset in emptyCellColor, then redraws the hint,
	 * or the number when the hint is blank. The next or previous cell's number label is drawn as
	 * well.
	 */
	public final void drawCellHighlight(Cell cell) {
		
		// Highlight the other cells of the selected word
		// and redraw their letters or numbers on top.
		
		if(grid.getCells().size() <= selectedIndex || selectedIndex < 0){
			return;
		}
		
		if(acrossMode){
			
			if(cell.getNextCell() != null){
					canvas.drawText(cell.getNextCell().getNumberLabel(), (int)(cell.getNextCell().getLeft()+4+numberPaint.getTextSize()/2.0f),
							(int) (cell.getNextCell().getTop() + numberPaint.getTextSize()), numberPaint);
			}
			
			List<Cell> acrossCells = sameCellGroupAcross(cell);
			
			for(Cell c : acrossCells){
				
				canvas.drawFillRect(c.getLeft()+2, c.getTop()+2, 34, 35, emptyCellColor);
				
				if(c.getHint().trim().equals("")){

					canvas.drawText(c.getNumberLabel(), c.getCenterX(), (int) (c.getCenterY() + textPaint.getTextSize()/2.0f), emptyCellPaint);
				}else{
					canvas.drawText(c.getHint() ,c.getCenterX(), (int) (c.getCenterY() + textPaint.getTextSize()/2.0f), gridPaint);
					if(c.getNumber() != 0){
					canvas.drawText(c.getNumberLabel(), (int)(c.getLeft()+4+numberPaint.getTextSize()/2.0f), 
							(int) (c.getTop() + numberPaint.getTextSize()), numberPaint);
					}
				}				
			}
			
		}else{
			if(cell.getPreviousCell() != null){
					canvas.drawText(cell.getPreviousCell().getNumberLabel(), (int)(cell.getPreviousCell().getLeft()+4+numberPaint.getTextSize()/2.0f),
							(int) (cell.getPreviousCell().getTop() + numberPaint.getTextSize()), numberPaint);
			}
			
			List<Cell> downCells = sameCellGroupDown(cell);
			
			for(Cell c : downCells){
				canvas.drawFillRect(c.getLeft()+2, c.getTop()+2, 34, 35, emptyCellColor);

				if(c.getHint().trim().equals("")){

					canvas.drawText(c.getNumberLabel(), c.getCenterX(), (int) (c.getCenterY() + textPaint.getTextSize()/2.0f), emptyCellPaint);
				}else{
					if(c.getNumber() != 0){
					canvas.drawText(c.getNumberLabel(), (int)(c.getLeft()+4+numberPaint.getTextSize()/2.0f), 
							(int) (c.getTop() + numberPaint.getTextSize()), numberPaint);
					}
					canvas.drawText(c.getHint() ,c.getCenterX(), (int) (c.getCenterY() + textPaint.getTextSize()/2.0f), gridPaint);
				}
			}
		}
	}
	/**
	 * The result leaves out baseCell itself and is empty when baseCell has no letter or no next
	 * cell; handleCellTouch reads an empty list as no across word through that cell.
	 */
	public final List<Cell> sameCellGroupAcross(Cell baseCell) {
		
		//find all other cells that point to the same next cell as baseCell
		
		List<Cell> rtnList = new ArrayList<Cell>();
		
		for(Cell c : grid.getCells()){
			if(c != baseCell && c.getNextCell() != null  
					&& baseCell.hasLetter() && c.getNextCell() == baseCell.getNextCell()){
				rtnList.add(c);
			}
		}
		return rtnList;
	}
	
	/**
	 * Empty when baseCell has no letter or no previous cell; handleCellTouch reads that as no down
	 * word through the cell.
	 */
	public final List<Cell> sameCellGroupDown(Cell baseCell) {
	
	//if baseCell has a previous cell, find all other cells that point to the same previous cell
	
	List<Cell> rtnList = new ArrayList<Cell>();
	
	for(Cell c : grid.getCells()){
		if(c != baseCell && baseCell.getPreviousCell() != null  
				&& baseCell.hasLetter() && c.getPreviousCell() == baseCell.getPreviousCell()){
			rtnList.add(c);
		}
	}
	return rtnList;
	}
	/**
	 * Loads the bundled font unless the stored choice is the phone default, then configures every
	 * paint. questionPaint ends at text size 25, the later call winning. dotPaint and glowPaint
	 * are replaced with new objects, and glowPaint copies dotPaint before widening its stroke to
	 * 50 and blurring with radius 15, so dotPaint has to be set up first.
	 */
	public final void setupPaints() {

		Typeface font = FontLoader.load
								(((Activity) game).getApplicationContext(), 
		 		 				 R.font.choko2);
		
		if (prefs.getString("SELECTED_FONT", "FONT_APP_DEFAULT").equals("FONT_PHONE_DEFAULT")){
			font = Typeface.DEFAULT;
		} 

		{
			gridPaint.setTextSize(30);
			gridPaint.setTextAlign(Paint.Align.CENTER);
			gridPaint.setAntiAlias(true);
			gridPaint.setColor(Color.BLACK);
			gridPaint.setTypeface(font);
		}
		{
			emptyCellPaint.setTextSize(30);
			emptyCellPaint.setTextAlign(Paint.Align.CENTER);
			emptyCellPaint.setAntiAlias(true);
			emptyCellPaint.setColor(Color.LTGRAY);
			emptyCellPaint.setTypeface(font);
		}
		{
			questionPaint.setTextSize(30);
			questionPaint.setTextAlign(Paint.Align.CENTER);
			questionPaint.setAntiAlias(true);
			questionPaint.setColor(Color.BLACK);
			questionPaint.setTextSize(25);
			questionPaint.setTypeface(font);
		}
		{
			numberPaint.setTextSize(10);
			numberPaint.setTextAlign(Paint.Align.CENTER);
			numberPaint.setAntiAlias(true);
			numberPaint.setColor(Color.BLACK);
			numberPaint.setTypeface(font);
		}
		{
			textPaint.setTextSize(20);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textPaint.setColor(goldColor);
			textPaint.setTypeface(font);
		}
		{
			{
				boxPaint.setTextSize(30);
				boxPaint.setTextAlign(Paint.Align.CENTER);
				boxPaint.setAntiAlias(true);
				boxPaint.setColor(Color.DKGRAY);
				boxPaint.setTypeface(font);
				boxPaint.setShadowLayer(2, 1, 1, Color.BLACK);
			}
			{
				barPaint.setTextSize(30);
				barPaint.setTextAlign(Paint.Align.CENTER);
				barPaint.setAntiAlias(true);
				barPaint.setColor(Color.LTGRAY);
				barPaint.setShadowLayer(2, 1, 1, Color.BLACK);
				barPaint.setTypeface(font);
			}
			{
				labelPaint.setTextSize(35);
				labelPaint.setTextAlign(Paint.Align.CENTER);
				labelPaint.setAntiAlias(true);
				labelPaint.setColor(goldColor);
				labelPaint.setTypeface(font);
			}
			{
				 dotPaint = new Paint();
				 dotPaint.setDither(true);
				 dotPaint.setColor(goldColor);
				 dotPaint.setStrokeWidth(.5f);
				 dotPaint.setStyle(Paint.Style.FILL);
				 dotPaint.setStrokeJoin(Paint.Join.ROUND);
				 dotPaint.setStrokeCap(Paint.Cap.ROUND);
				 dotPaint.setTypeface(font);
			}
			{
				 glowPaint = new Paint();
				 glowPaint.set(dotPaint);
				 glowPaint.setColor(goldColor);
				 glowPaint.setStrokeWidth(50);
				 glowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
				 glowPaint.setTypeface(font);
			}
			{
				pathTextPaint.setTextSize(100);
				pathTextPaint.setTypeface(font);			
			}
		}
	}
	/**
	 * Re-applies the chosen font to all eleven paints without touching their other settings;
	 * setFontPref calls it after storing a new choice.
	 */
	public final void applyTypeface() {

		Typeface font = FontLoader.load(((Activity) game).getApplicationContext(), R.font.choko2);

		if (prefs.getString("SELECTED_FONT", "FONT_APP_DEFAULT").equals("FONT_PHONE_DEFAULT")){
			font = Typeface.DEFAULT;
		}

		gridPaint.setTypeface(font);
		emptyCellPaint.setTypeface(font);
		questionPaint.setTypeface(font);
		numberPaint.setTypeface(font);
		textPaint.setTypeface(font);
		boxPaint.setTypeface(font);
		barPaint.setTypeface(font);
		labelPaint.setTypeface(font);
		dotPaint.setTypeface(font);
		glowPaint.setTypeface(font);
		pathTextPaint.setTypeface(font);
	}
	/**
	 * Clue pages are built lazily on the first draw after resetPuzzleView clears them, using the
	 * panel width. The arrows appear only while the keyboard is off the panel, the same condition
	 * under which handleSwipeQuestions accepts arrow taps.
	 */
	public final void drawCluePanel() {
		
		if(clueLines.isEmpty()){
			buildClueLines(gridRect.width(), questionPaint);
		}
		
		canvas.drawRect(0, gridRect.top, gridRect.width(), gridRect.height(),  barPaint);

		if(isScrolledOffGrid()){
			
			final int arrowMargin = 8;
			final int arrowY = 32;
			
			int nextStartX = nextRect.centerX() + arrowMargin;
			int prevStartX = prevRect.left - arrowMargin;
			
			canvas.drawBitmap(nextArrow,nextStartX, nextRect.bottom - arrowY);

			canvas.drawBitmap(prevArrow,prevStartX, prevRect.bottom - arrowY);
		}
		
		canvas.drawWrappedText(currentClueText(),gridRect.width(),gridRect.centerX(), gridRect.top, questionPaint);
	}
	/**
	 * True when the keyboard is wholly below the screen or ends above the clue panel.
	 */
	public boolean isScrolledOffGrid() {
		
		return ((scroller.getTop() >= screenHeight) || (scroller.getBottom() < gridRect.top));
		
	}
	/**
	 * Shows a placeholder when lineIndex is past the built pages, for example before the first
	 * build.
	 */
	public final String currentClueText() {
		if(clueLines.size() > lineIndex){
			return clueLines.get(lineIndex);
		}else{
			return "-----";

		}
	}
	public void togglePause() {
		paused = !paused;
	}
	@Override
	public void onDispose() {
		
	}
	/**
	 * Fills each lettered cell white when the typed hint exactly equals its letter and with the
	 * other color when it does not, then draws the correct letter and number label for every cell.
	 */
	public void drawAnswerLetters() {
		
		for(int i = 0 ; i < grid.getCells().size(); i++){
			Cell cell = grid.getCells().get(i);
			
			if(cell.hasLetter()){
				if(cell.getHint().equals(cell.getLetter())){
					canvas.drawFillRect(cell.getLeft(), cell.getTop(), 39, 40, Color.WHITE);
				}else{
					canvas.drawFillRect(cell.getLeft(), cell.getTop(), 39, 40, Color.parseColor("#FFB6C1"));
				}
			}
			canvas.drawText(cell.getLetter() ,cell.getCenterX(), (int) (cell.getCenterY() + textPaint.getTextSize()/2.0f), gridPaint);
			canvas.drawText(cell.getNumberLabel(), (int)(cell.getLeft()+4+numberPaint.getTextSize()/2.0f), (int) (cell.getTop() + numberPaint.getTextSize()), numberPaint);
		}
	}
	/**
	 * Only cells with a letter block an area; isAreaFree is the same test taking corner
	 * coordinates and returning the opposite.
	 */
	public final boolean overlapsFilledCell(Rect testArea, Grid grid){
		for (Cell cell : grid.getCells()){
			
			if(cell.hasLetter() && Rect.intersects(testArea, cell.getBounds())){
				return true;
			}
		}
		return false;
	}

	public final boolean isAreaFree(int startX, int startY, int endX, int endY,	Grid grid) {
		
		for (Cell cell : grid.getCells()){
			Rect cellRect = cell.getBounds();
			Rect testArea = new Rect(startX, startY, endX, endY);

			if(cell.hasLetter() &&  Rect.intersects(cellRect, testArea)){
				return false;
			} 
		}
		return true;
	}
	/**
	 * Skipped while the keyboard overlaps the button or instructions are shown, matching what
	 * drawMenuButton hides; a tap posts openMenu to the UI thread through a short-lived thread.
	 */
	public final void checkMenuTouch(List<TouchEvent> touches) {

		if(!isTouchEnabled() || state == GameState.ShowingInstructions ||
			menuRect.intersects(scroller.getLeft(), scroller.getTop(), scroller.getRight(), scroller.getBottom())){
			return;
		}
		
		if(isTouchInside(menuRect, touches)){
			
			Thread thread = new Thread(){
				@Override
				public void run(){
					
					((android.app.Activity) game).runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
					    	((BibleCrossword) game).openMenu();
					    }		    
					});
				}
			};
			thread.start();
		}
	}
	public final void checkKeypadTouch(List<TouchEvent> touches) {

		if(!isTouchEnabled() || state == GameState.ShowingInstructions ||
			keypadRect.intersects(scroller.getLeft(), scroller.getTop(), scroller.getRight(), scroller.getBottom())){
			return;
		}
		
		if(isTouchInside(keypadRect, touches)){
			
			Thread thread = new Thread(){
				@Override
				public void run(){
					
					((android.app.Activity) game).runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
					    	((BibleCrossword) game).showKeyboardHelp();
					    }		    
					});
				}
			};
			thread.start();
		}
	}
	public final boolean isTouchEnabled(){
		return true;
	}
	public final void drawKeypadButton() {

		if(keypadRect.intersects(scroller.getLeft(), scroller.getTop(), 
									scroller.getRight(), scroller.getBottom())){
			return;
		}
		
		canvas.drawBitmap(keyboardIcon,keypadRect.left, keypadRect.top);
	}
	public final void drawQuestionsButton() {
	
		canvas.drawRect(questionsButtonRect .left, questionsButtonRect.top, questionsButtonRect.width(), questionsButtonRect.height(),  boxPaint);
		canvas.drawText("Questions", questionsButtonRect.centerX(), questionsButtonRect.centerY() + 10 , labelPaint );
	}
	/**
	 * Sharing needs more than 90 percent correct and more than 11 placed clues; drawShareButton
	 * and handleAnswersTouch both test it, so the button is only tappable when drawn.
	 */
	public boolean canShareResults() {
		return countCorrectPercent() > 90 && currentPuzzle.getPlacements().size() > 11;
	}
	public final void drawShareButton() {
		
		if(!canShareResults()){
			return;
		}
		
		canvas.drawRect(shareButtonRect.left,shareButtonRect.top, shareButtonRect.width(), shareButtonRect.height(),  boxPaint);
		canvas.drawText("Tell friends!", shareButtonRect.centerX(), shareButtonRect.centerY() + 10 , labelPaint );
	}
	/**
	 * Switches to SharingApp so render keeps the last frame, then on the UI thread copies the
	 * canvas bitmap above the share button (height shareButtonRect.top - 2, which is 618 with the
	 * constructor's layout), restores the earlier state and shares the image with optional score
	 * text followed by all clue pages.
	 */
	public void shareProgress(final boolean celebrate){

		final GameState previousState = state;
		state = GameState.SharingApp;
		
		Thread thread = new Thread(){
			@Override
			public void run(){
				
				((android.app.Activity) game).runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
						Toaster.show(((Context) game), "One moment please!", Toast.LENGTH_SHORT);
						
						Bitmap screenShot = Bitmap.createBitmap
								(canvas.getBitmap(), 0, 0, 
								GameActivity.getRenderWidth(), shareButtonRect.top - 2);
						// Puts back the state saved before sharing, once the screenshot is taken.
						state = previousState;
				
						String text = "";
						
						// Only a celebrating share adds the score line; otherwise the text is just
						// the joined clue pages.
						if(celebrate){
							 text = "Hey! I got " + countCorrectPercent() +
									"% in Bible Crossword. You can get the app at " + Urls.PLAY_STORE_URL + 
									" if you have not done so already.\n\nThank you\n";
						}
				
						((BibleCrossword)game).shareScreenshot
			    		 (screenShot,text + joinLines(clueLines));
				    }
				});
			}
		};
		
		 thread.start();
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public boolean isShowingAnswers() {
		return showingAnswers;
	}
	/**
	 * Writes a typed answer into the clue's cells, stepping by 1 across or by the column count
	 * down. Input is rejected unless its length matches the answer and it is letters only, so
	 * accepted input never holds underscores. Example with 10 columns: a down clue at index 23
	 * with "ARK" fills cells 23, 33 and 43.
	 */
	public boolean fillAnswer(Clue clueItem, String newAnswer) {
		
		if (clueItem.getAnswer().length() !=  newAnswer.replace("_", "").length()){
			return false;
		}
		
		if(!newAnswer.matches("[a-zA-Z]+")){
			return false;
		}
		
		ArrayList<Cell> cells = grid.getCells();
		int index = currentPuzzle.toIndex(clueItem.getPosition());
		
		if(clueItem.getDirection() == 0){
			for(int i = index; i < newAnswer.length()+ index; i++){
				cells.get(i).setHint("" + newAnswer.charAt(i-index));
			}
		}else{
			for(int i = index; i < newAnswer.length() * grid.getColumns() + index; i+= grid.getColumns()){
				cells.get(i).setHint("" + newAnswer.charAt((i-index)/grid.getColumns()));
			}
		}
		return true;
	}
	/**
	 * Reads the current hints along the clue, with "_" for each empty cell; a three-letter clue
	 * with only the first and last cells filled gives "A_K".
	 */
	public String answerText(Clue clue) {
		ArrayList<Cell> cells = grid.getCells();

		String answer = clue.getAnswer();
		int index = currentPuzzle.toIndex(clue.getPosition());
		String rtnStr = "";
			
		if(clue.getDirection() == 0){
			for(int i = index; i < answer.length() + index ; i++){
				rtnStr += (cells.get(i).getHint().isEmpty())?"_": cells.get(i).getHint();
			}
			
		}else{
			
			for(int i = index; i < answer.length() * grid.getColumns()+ index; i+= grid.getColumns()){
				rtnStr += (cells.get(i).getHint().isEmpty())?"_": cells.get(i).getHint();
			}
	
		}
	
	return (rtnStr);
	}
	/**
	 * Compares each clue's typed hints with its letters, ignoring case; a wrong letter is wrapped
	 * in brackets and an empty one becomes "[]", later turned into "_". For answer NOAH typed as
	 * N, O, blank, X this gives "NO_[X] instead of NOAH". All wrong words appear in one dialog;
	 * with none, a random praise toast is shown.
	 */
	public final void showCheckResult() {
		
		List<Clue> clues = currentPuzzle.getPlacements();
		ArrayList<Cell> cells = grid.getCells();
		
		List<String> correctionResults = new ArrayList<String>();
		
		for ( Clue clue : clues){
			
			String answer = clue.getAnswer();
			int index = currentPuzzle.toIndex(clue.getPosition());
			boolean wrongWord = false;
			StringBuilder buff = new StringBuilder(answer.length());
			
			if(clue.getDirection() == 0){
		
				for(int i = index; i < answer.length()+ index; i++){
	
					if( cells.get(i).getHint().equalsIgnoreCase(cells.get(i).getLetter())){
						//Correct letter,  Just use its value
						buff.append(cells.get(i).getHint());
					}else{
						//Incorrect Letter. surround with brackets
						buff.append("[");
						buff.append(cells.get(i).getHint());
						buff.append("]");
						wrongWord = true;
					}
				}
				
			}else{
				
				for(int i = index; i < answer.length()* grid.getColumns()+ index; i+= grid.getColumns()){
	
					if( cells.get(i).getHint().equalsIgnoreCase(cells.get(i).getLetter())){
						//Correct letter,  Just use its value
						buff.append(cells.get(i).getHint());
					}else{
						//Incorrect Letter. surround with brackets
						buff.append("[");
						buff.append(cells.get(i).getHint());
						buff.append("]");
						wrongWord = true;
					}
				}
		
			}
			
			if (wrongWord){
				String wrongAnswer = buff.toString().replaceAll("\\[\\]", "_");
				correctionResults.add(wrongAnswer + " instead of " + clue.getAnswer());
			}
		}
		
		if (correctionResults.size() > 0 ){
			
			showDialogAsync("Sorry, you typed:", joinWithSeparator(correctionResults, "\n"));
		}else{
			
			String[] responses = {"You are great!",  "Bible Master!",  "Genius!",  "Perfect!",
					"Glory!",  "Amen!",  "Great!",  "Excellent!",  "Amazing!",  "Nice!"};
					
			// nextInt(10) covers exactly the ten entries of responses.
			Toaster.show(((Context) game), responses[new Random().nextInt(10)], Toast.LENGTH_LONG)	;
		}
	}
	/**
	 * The separator goes between items only, and the result is trimmed; an empty list gives "".
	 */
	public static String joinWithSeparator(List<String> list, String separator) {
		String rtnStr = "";
	
		for(int i = 0 ; i < list.size(); i++){
			rtnStr += list.get(i);
			if(i < list.size()-1) rtnStr+=separator;
		}
		
		return 	rtnStr.trim();
	}
	/**
	 * The color is also committed to preferences, where the constructor reads it on the next
	 * start.
	 */
	public void setThemeColor(int color) {
		
		themeColor = color;

		prefsEditor.putInt("THEME_COLOR", color);
		prefsEditor.commit();
	}
	public void setThemeColorHex(String themeColor) {
		
		setThemeColor(Color.parseColor(themeColor));
	}
	public CrosswordGenerator getPuzzle() {
		return currentPuzzle;
	}
	public BibleQuizManager getQuizManager() {
		return quizManager;
	}
	
    /**
     * render handles Running, ShowingInstructions, LoadingQuestions, ShowingAnswers and
     * ShowingQuestionsAndAnswers; update handles Running, ShowingInstructions, ShowingAnswers,
     * SharingApp and ShowingQuestionsAndAnswers. Ready, Paused, ShowingMenu and Interstitial get
     * no state screen or handler in either.
     */
    public enum GameState {
        Ready,
        Paused, 
        Running, 
        ShowingMenu, 
        LoadingQuestions, 
        ShowingAnswers, 
        ShowingInstructions, 
        SharingApp, ShowingQuestionsAndAnswers, Interstitial;

		/**
		 * Lists all ten values in declaration order.
		 */
		public static GameState[] allStates() {
			return new GameState[]{Ready, Paused, Running,
        	ShowingMenu, LoadingQuestions, ShowingAnswers, 
        	ShowingInstructions, SharingApp, ShowingQuestionsAndAnswers,
        	Interstitial };}
    }
	/**
	 * Deselects, sets Interstitial, asks the activity on the UI thread to show the ad, and returns
	 * to Running 3000 ms later whatever the state is then. new Handler() binds to the calling
	 * thread's Looper, so the caller needs a thread that has one.
	 */
	public void showInterstitial() {
		deselectCell();
		state = GameState.Interstitial;
		
		((Activity) game).runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	((BibleCrossword) game).showInterstitial();
		    }		    
		});
		
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				state = GameState.Running;
			}}, 3000);
		
	}
	
	/**
	 * Only a selected cell that has a letter takes input; the cursor then advances along the
	 * current direction.
	 */
	public void typeLetter(String letter){
		
		if(selectedIndex >= 0 && selectedIndex < grid.getCells().size()){
			Cell selectedCell= grid.getCells().get(selectedIndex);
			
			if(selectedCell.hasLetter()){
				selectedCell.setHint(letter);
				advanceCursor();
			}
		}
	}
	/**
	 * Sparkles are drawn first, so the letters, progress mark and buttons appear over them.
	 */
	public final void drawAnswersScreen() {
		if (countCorrectPercent() > 90){
			updateSparkles();
		}
		
		drawAnswerLetters();
		drawProgress();
		drawShareButton();
	    drawQuestionsButton();
	}
	public final void drawQuestionsAnswers() {
		
		drawAnswerLetters();
		drawCluePanel();
	}
	/**
	 * Rounded percentage of lettered cells whose hint exactly equals the letter, unlike the
	 * case-ignoring check in showCheckResult; 37 of 40 gives 92.5, which rounds to 93.
	 */
	public int countCorrectPercent() {
		{
			int totalLetters = 0;		
			int correctLetters = 0;		
			
			ArrayList<Cell> cells = grid.getCells();
	
			for(Cell cell : cells){
				if(cell.hasLetter()){
					totalLetters++;
					
					if(cell.getHint().equals(cell.getLetter())){
						correctLetters++;
					}
				}
			}
			return (int)Math.round((correctLetters * 100.0)/ totalLetters);
		}
	}
	/**
	 * Draws the percentage at y 550 with a narrowing stack of underscores below it, 5 pixels
	 * apart.
	 */
	public final void drawProgress() {
		{
			int percent = countCorrectPercent();
			
			String checkMark = "\u2713";
	    	
			canvas.drawText(checkMark + " " + percent +"%", halfWidth,550, gridPaint);
			canvas.drawText("__________", halfWidth,555, gridPaint);
			canvas.drawText( "________", halfWidth,560, gridPaint);
			canvas.drawText(  "______" , halfWidth,565, gridPaint);
			canvas.drawText(   "____" , halfWidth,570, gridPaint);
			canvas.drawText(    "__" , halfWidth,575, gridPaint);
			canvas.drawText(     "_" ,halfWidth,580, gridPaint);
		}
	}
	/**
	 * Index of the clue page shown; nextClue and previousClue wrap it and updateActiveClue jumps
	 * it to a clue's page.
	 */
	public int lineIndex = 0;
	
	/**
	 * Pages of clue text built by buildClueLines; emptied by resetPuzzleView and rebuilt on the
	 * next drawCluePanel.
	 */
	public List<String> clueLines = new ArrayList<String>();	
	public Paint questionPaint = new Paint();
	public Rect gridRect = new Rect();
	public Rect nextRect = new Rect();
	public Rect prevRect = new Rect();
	public Rect wordAreaRect = new Rect();
	public Rect answerRect = new Rect();
	public final int gridMargin = 20; 
	/**
	 * Once true, tryShowAd returns true immediately for the rest of this object's life.
	 */
	public boolean checkLimitReached = false;
	/**
	 * Field initializers run before the constructor body, which then replaces this with the stored
	 * theme.
	 */
	public int themeColor = defaultThemeColor;
	
	public Rect understandRect = new Rect();
	public Rect shareButtonRect = new Rect();
	public Rect questionsButtonRect = new Rect();
	/**
	 * These bitmaps are assigned at the end of the constructor.
	 */
	public final Pixmap nextArrow;
	public final Pixmap prevArrow;
	public final Pixmap keyboardIcon;
	public List<Sparkle> sparkles = new ArrayList<>();
	public final Pixmap starIcon;
	/**
	 * Collections.synchronizedList makes each single add and remove call atomic, since loading
	 * threads and savePuzzleFromStack both change the queue.
	 */
	public List<CrosswordGenerator> puzzleStack = Collections.synchronizedList(new ArrayList<CrosswordGenerator>());

	/**
	 * Outline of a tapped cell's number, built by initSelectionPath and drawn by updateSelection.
	 */
	public DrawnPath selection = new DrawnPath(new Path());

	public List questionList = new ArrayList<>();

	public final QuoteHolder quote;

	public Paint pathTextPaint = new Paint();

	/**
	 * Drag events inside gridRect gathered across frames for swipe detection; cleared on a frame
	 * with no events and after a swipe.
	 */
	public List<TouchEvent> touchHistory = new ArrayList<>();
	
	/**
	 * Draws the fixed help screen. questionPaint is switched to left alignment for the navigation
	 * text and back to center afterwards, because the clue panel and other text draws expect
	 * centered text.
	 */
	public final void drawInstructions(List<TouchEvent> touches, float deltaTime) {
		{
			int rectW = 39;
			int rectH = 40;
	
			{
			
				for (int x = 0; x < 5; x++){
					canvas.drawFillRect(2 + x* rectW, 2, rectW, rectH,		 Color.WHITE );
				}
		
			}
			
			{
				canvas.drawLine(100,20,100,100,Color.BLACK);
			}
			
			{
		      	canvas.drawWrappedText("Click in the white boxes when you want to type answers. The currently active cell will be highlighted", 200, 
						120, 100,
						questionPaint);	
			}
			 
			{

				canvas.drawLine(300,4,300,60,Color.BLACK);

				canvas.drawLine(400,20,400,60,Color.BLACK);
				
		      	canvas.drawWrappedText("Tap in the empty space to hide the keypad.\n\n" +
		      			"Tap on the Menu to create a New Puzzle, Check Answers, change color themes and more" +
		      			"", 
		      			200, 
		      				350, 60,
							questionPaint);	
				

			}
			
			{
				canvas.drawRect(0, gridRect.top - 120, gridRect.width(), gridRect.height(),  barPaint);
				canvas.drawBitmap(nextArrow,nextRect.centerX(), nextRect.bottom-152);
				canvas.drawBitmap(prevArrow,prevRect.left+8, prevRect.bottom-152);
				
		      	questionPaint.setTextAlign(Paint.Align.LEFT); 
		      	canvas.drawWrappedText("To navigate through questions:\n" +
				      			"- Swipe on them with one or two fingers\n" +
				      			"- Tap on the arrows at the far left or right.\n   The arrows automatically hide to avoid\n   interfering with the keypad.\n" +
				      			"- Or touch in the puzzle grid where you\n" +
				      			"   want to enter the next answer", 
			      			 gridRect.width() - 16,  8, 
			      			 gridRect.top - 120,  
							 questionPaint);	
		      	questionPaint.setTextAlign(Paint.Align.CENTER); 
	
		    	canvas.drawRect(understandRect.left, understandRect.top, understandRect.width(), understandRect.height(),  boxPaint);
		    	canvas.drawText("I understand", understandRect.centerX(), understandRect.centerY() + 10 , labelPaint );
			}
		}
	}
	/**
	 * Builds the outline of newText at text size 100 around the cell center, with y raised to at
	 * least 80 and x moved 78 to the left when within 78 of the right edge; updateSelection hides
	 * it once its timestamp is half a second old.
	 */
	public final void initSelectionPath(Rect bounds, String newText) {
		
		highlightX = bounds.centerX();
		highlightY = bounds.centerY();
		
		Path path = new Path();
		
		int y = highlightY;
		int x = highlightX;
		
		if(y <80) y = 80;
		
		if (x+78 > screenWidth){
			x = x - 78;
		}
		
		pathTextPaint.getTextPath(newText, 0, newText.length(), x, 
				y, 
				path);
		
		selection.setPath(path);
		selection.setVisible(true);
	}
	
	/**
	 * Order matters: grid first, then the clue panel, the overlay hook and the selection glow on
	 * top.
	 */
	public final void drawRunning(List<TouchEvent> touches, float deltaTime) {


		drawGrid();
		
		drawCluePanel();
	
		onDrawOverlay();
		
		updateSelection();
	}
	/**
	 * The share button is only tested when canShareResults holds, matching when drawShareButton
	 * shows it.
	 */
	public final void handleAnswersTouch(List<TouchEvent> touches) {
		
		if(isTouchInside( questionsButtonRect, touches)){

			state = GameState.ShowingQuestionsAndAnswers;
			tryShowAd();
			
		} else if(canShareResults() && isTouchInside(shareButtonRect, touches)){
			shareProgress(true);
		}
	}
	/**
	 * Returns to the answers screen if answers were shown, otherwise to play.
	 */
	public final void handleInstructionsTouch(List<TouchEvent> touches) {

		if(isTouchInside(understandRect, touches)){
			if(showingAnswers){
				state = GameState.ShowingAnswers;
				return;
			}
			state = GameState.Running;
		}
	}
	public GameState getState() {
		return state;
	}

	/**
	 * True once every cell of every clue has some hint, whether right or wrong.
	 */
	public boolean isPuzzleSolved() {
		
		List<Clue> clues = currentPuzzle.getPlacements();
		ArrayList<Cell> cells = grid.getCells();
		
		for ( Clue clue : clues){
			
			String answer = clue.getAnswer();
			int index = currentPuzzle.toIndex(clue.getPosition());
			
			if(clue.getDirection() == 0){
		
				for(int i = index; i < answer.length()+ index; i++){

					if( isBlank(cells.get(i).getHint())){
						return false;
					}
				}	
			}else{	
				for(int i = index; i < answer.length()* grid.getColumns()+ index; i+= grid.getColumns()){
					if( isBlank(cells.get(i).getHint())){
						return false;
					}
				}
			}
		}
		return true;
	}

	public final boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}
	/**
	 * Uses the first cell under a touch-down. A lettered cell becomes selected: with no across
	 * partners the mode becomes down, with no down partners it becomes across (across wins when
	 * both are empty), and with both it keeps the current mode. Touching a cell without a letter
	 * deselects. Returning true for any hit makes handleSwipeRunning skip the area checks.
	 */
	public final boolean handleCellTouch(List<TouchEvent> touches) {

		for (int i =0; i < grid.getCells().size(); i++){
			Cell cell = grid.getCells().get(i);
			if(isTouchInside(cell.getBounds(), touches)){
				
				if(cell.hasLetter()){

					if (cell.getNumber() > 0){
						initSelectionPath(cell.getBounds(), 
								cell.getNumberLabel());
					}
					selectedIndex = i;
					if(sameCellGroupAcross(grid.getCells().get(i)).isEmpty()){
						acrossMode = false;
					}
					if(sameCellGroupDown(grid.getCells().get(i)).isEmpty()){
						acrossMode =  true;
					}
					highlightCell(i);
					updateActiveClue(cell);

				}else{
					deselectCell();
				}
				return true;
			} 
		}
		return false;
	}
	/**
	 * Only detects a touch-down on a keyboard key while a lettered cell is selected; no letter is
	 * written here. A hidden keyboard returns false at once.
	 */
	public final boolean checkKeyTouch(List<TouchEvent> touches) {
		
		if(scroller.getTop() >= screenHeight){
			return false;
		}

		for (int i = 0 ; i < scroller.getTouchPoints().size(); i++){
			TouchPoint point = scroller.getTouchPoints().get(i);
			
			if(isTouchInside(point.getBounds(), touches)){
				
				if(selectedIndex >= 0 && selectedIndex < grid.getCells().size()){
					Cell selectedCell= grid.getCells().get(selectedIndex);
					
					if(selectedCell.hasLetter()){
						return true;
					}
				}
			}
		}
	
		return false;
	}
	/**
	 * Target screenHeight moves the keyboard out of view; the listener is scrolled to twice the
	 * screen height in device pixels.
	 */
	public void deselectCell() {
		scroller.setTarget(screenHeight);
		selectedIndex = -1;

		if (scrollListener != null){
			int scrollTo = toGridScale( (screenHeight*2));
			scrollListener.onScroll(scrollTo);
		}
	}
	/**
	 * Only the two exact menu labels change the setting; any other string is ignored.
	 */
	public void setFontPref(String font) {

		if (font.equals("App's font")){
			prefsEditor.putString("SELECTED_FONT", "FONT_APP_DEFAULT");
			prefsEditor.commit();
			
			applyTypeface(); 
			
		}else if (font.equals("Phone's default font")){
			
			prefsEditor.putString("SELECTED_FONT", "FONT_PHONE_DEFAULT");
			prefsEditor.commit();
			applyTypeface(); 
		}		
	}
	/**
	 * Makes the same font choice as setupPaints and applyTypeface and returns it.
	 */
	public Typeface loadTypeface() {
		Typeface font = FontLoader.load(((Activity) game).getApplicationContext(), R.font.choko2);
		
		return prefs.getString("SELECTED_FONT", "FONT_APP_DEFAULT").equals("FONT_PHONE_DEFAULT") ? Typeface.DEFAULT
				: font;
	}
	// a drag of more than 20 pixels right or down within a second counts as a swipe
	public final boolean isSwipeRight(Rect boundaryRect, List<TouchEvent> touches) {
		if(touches.isEmpty()){
			touchHistory.clear();
			return false;
		}else if((System.nanoTime() - lastGestureTime) / 1000000000 < 1){
			return false;
		}else{

			for(TouchEvent event: touches){
				// type 2 is a drag
				if(event.type == 2 && gridRect.contains(event.x, event.y)){
					touchHistory.add(event);
				}
			}
			
			if(touchHistory.isEmpty()){
				return false;
			}else{
				
				if(touchHistory.size() > 3){
					TouchEvent first = touchHistory.get(touchHistory.size()-1);
					TouchEvent second = touchHistory.get(0);
					
					if((first.x - second.x) > 20){
						lastGestureTime = System.nanoTime();
						return true;
					}else if ((first.y - second.y) > 20){
						lastGestureTime = System.nanoTime();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
					
				}
			}
		}
	}
	// a drag of more than 20 pixels left or up within a second counts as a swipe
	public final boolean isSwipeLeft(Rect boundaryRect, List<TouchEvent> touches) {
		if(touches.isEmpty()){
			touchHistory.clear();
			return false;
		}else if((System.nanoTime() - lastGestureTime) / 1000000000 < 1){
			return false;
		}else{
			
			for(TouchEvent event: touches){
				// type 2 is a drag
				if(event.type == 2 && gridRect.contains(event.x, event.y)){
					touchHistory.add(event);
				}
			}
			
			if(touchHistory.isEmpty()){
				return false;
			}else{
				
				if(touchHistory.size() > 3){
					TouchEvent first = touchHistory.get(touchHistory.size()-1);
					TouchEvent second = touchHistory.get(0);
					
					if((first.x - second.x) < -20){
						lastGestureTime = System.nanoTime();
						return true;
					}else if ((first.y - second.y) < -20){
						lastGestureTime = System.nanoTime();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
					
				}
			}
		}
	}
	/**
	 * Wraps to the last page from the first, then gives tryShowAd a chance after 60 seconds.
	 */
	public void previousClue() {
		if(lineIndex > 0){
			lineIndex--;
		}else{
			lineIndex = (clueLines.size() - 1);
		}
		if ((System.nanoTime() - lastCheckTime) > 60000000000L){
			tryShowAd();
		}
	}
	/**
	 * A left swipe goes to the next page and a right swipe to the previous one, each clearing the
	 * history and hiding the keyboard; arrow taps count only while the keyboard is off the panel.
	 */
	public void handleSwipeQuestions(List<TouchEvent> touches) {
		
		if(isSwipeLeft(gridRect, touches)){
			touchHistory.clear();
			nextClue();
			deselectCell();
		}else if(isSwipeRight(gridRect, touches)){
			touchHistory.clear();
			previousClue();
			deselectCell();
		}else if(isScrolledOffGrid()){
		
			if(isTouchInside(nextRect, touches)){
				nextClue();
				
			}else if (isTouchInside(prevRect, touches)){
				previousClue();
			}
		}
	}
	/**
	 * Key touches take priority over cell touches, which take priority over the area taps; swipes
	 * are checked on every frame.
	 */
	public final void handleSwipeRunning(List<TouchEvent> touches, float deltaTime) {
		
		if(!checkKeyTouch(touches) && !handleCellTouch(touches)){
			handleGridTouchRunning(touches);
		}
		handleSwipeQuestions(touches);
	}
	/**
	 * Taps beside or below the puzzle close the keyboard.
	 */
	public final void handleGridTouchRunning(List<TouchEvent> touches) {			
		
		if(isTouchInside(wordAreaRect, touches)){
			deselectCell();
		} else if(isTouchInside(answerRect, touches)){
			deselectCell();
		}
	}
	/**
	 * Shows the page holding the touched word's clue. The numbered cell comes from nextCell in
	 * across mode or from previousCell otherwise; the placement with that number and the current
	 * direction is found and the first page containing its "number. question" text becomes
	 * current.
	 */
	public final void updateActiveClue(Cell cell) {
		
		Cell clueCell = null;

		if(acrossMode){
			clueCell = cell.getNextCell(); 
		}
		
		if(clueCell == null) clueCell = cell.getPreviousCell();

		if(clueCell == null)  {
		}else{
				
				for (Clue q : currentPuzzle.getPlacements()){
					
					if (clueCell.getNumber() == q.getDisplayNumber()){
						
						// Skips a placement with the same number in the other direction, since one
						// number can start both an across and a down word.
						if (q.getDirection() != (acrossMode?0:1) ){
							continue;
						}
		
						if(acrossMode && q.getDirection() == 0  || 
						   !acrossMode && q.getDirection() == 1 ) {
							
							String pattern  = q.getDisplayNumber() + ". " + q.getQuestion().getQuestion();
							
							for (int i = 0 ; i < clueLines.size(); i++){
								
								String clueLine = clueLines.get(i);
								
								if (clueLine.contains(pattern)){
									
									lineIndex = i;
		
									if ((System.nanoTime() - lastCheckTime) > 60000000000L){
										tryShowAd();
									}
									return;
								}
							}
							// Stops after the clue for this direction even when no page matched.
							break;
						}
					}
				}
			}
	}
	/**
	 * Only touch-down events count, so drags or releases over a rectangle do not trigger it.
	 */
	public final boolean isTouchInside(Rect rect, List<TouchEvent> touches){
		for(int i = 0; i < touches.size(); i++) {
    		TouchEvent touch = touches.get(i);
    		
    		// type 0 is a touch down
    		if(touch.type == 0) {
	    		if(rect.contains(touch.x, touch.y)){
					return true;
	    		}
    		}
    	}
		return false;
	}
	/**
	 * Carries a title and text to the UI thread, where DialogRunnable calls showAlert with them.
	 */
	public class DialogThread extends Thread{
		 private final String title;
		private final String content;

		public DialogThread(String title, 
							String content){
		 this.content = content;
		 this.title = title;

		 }
		 
		 @Override
		 public void run(){
			 ((Activity) game).runOnUiThread(new DialogRunnable(this));
		 }
		 
		 public  class DialogRunnable implements Runnable {
	    	private final DialogThread owner;


			public DialogRunnable(DialogThread owner){
	    	 this.owner = owner;
	    	 }
	    	 
			@Override
			public void run() {		
				   showAlert(owner.title, owner.content);		
			}
	     }	  
	}
	/**
	 * Fetches quote text in the background; onPostExecute runs on the UI thread and stores a valid
	 * line. An IOException yields "", which saveQuote ignores.
	 */
	public class QuoteFetchTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... urls) {

			return fetchQuote(urls);
		}
		public String fetchQuote(String ... url) {

			try {
				return downloadText(url[0]);
			} catch (IOException e) {
				return "";
			}
		}
		/**
		 * Plain GET with a 15-second connect and 10-second read timeout; blank lines are skipped
		 * and the rest are trimmed and joined, each followed by a newline. The finally block
		 * closes the stream even when reading throws.
		 */
		public final String downloadText(String urlString) throws IOException {
			
			InputStream stream = null;
			try {
				URL url = new URL(urlString);
				
				HttpURLConnection connection = (HttpURLConnection)
				
						url.openConnection();
				
				connection.setReadTimeout(10000);
				
				connection.setConnectTimeout(15000);
				
				connection.setRequestMethod("GET");
				
				connection.setDoInput(true);
				
				// Open communications link (network traffic occurs here).
				connection.connect();
				
				stream = connection.getInputStream();
				
				String contentAsString = "";

			    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
			    StringBuilder stringBuilder = new StringBuilder();

			    String line = "";

			    while ((line = bufferedReader.readLine()) != null) {
			    	

					if (line.trim().equals("")) {
						continue;
					}
					stringBuilder.append(line.trim());
					stringBuilder.append("\n");
				}
			    bufferedReader.close();
			    contentAsString = stringBuilder.toString();
				
				return contentAsString;
				
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	@Override
	protected void onPostExecute(String result) {
		  saveQuote(result);
	}
		/**
		 * Stores each line that splits on "|" into exactly two parts with a digits-only first
		 * part, such as "12|Text"; when several lines qualify, the last one written stays.
		 */
		public void saveQuote(String result) {
			
			if((result == null) || (result.trim().length() == 0)){
			}else{
				
				String[] quotes = result.split("\n");
				
				for(String line : quotes){
					
					String[] parts = line.split("\\|");
					
					if(parts.length == 2){
						if(parts[0].matches("\\d+")  ){
							
							prefsEditor.putString("INSPIRATIONAL_QUOTE", line);
							prefsEditor.commit();
						}
					}
				}
			}
		}
}
	/**
	 * Starts as Ready; the constructor sets Running before any loading begins.
	 */
	public GameState state = GameState.Ready;
}
