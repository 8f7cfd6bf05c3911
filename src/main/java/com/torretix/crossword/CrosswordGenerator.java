/*
 * Builds a crossword layout from a pool of questions, and can also rebuild one from stored
 * placements. generate picks a long start answer and then runs placeDown/placeAcross passes, which
 * attach new words to letters of existing clues through findIntersection(s). Each tentative clue
 * is appended to placements and kept only if overlapsPlaced and hasConflicts accept it. The bounds
 * come from the placed clues themselves (getMinX through getHeight), so toIndex, fillGrid and
 * hasConflicts all depend on the current placements list. candidates shrinks as questions are
 * used, and lastAcrossIndex/lastDownIndex let later passes resume where earlier ones stopped.
 */
package com.torretix.crossword;

import com.torretix.crossword.database.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import crossword.database.BibleQuizManager;

public class CrosswordGenerator {
    /**
     * Orders clues by row and then column; fillGrid sorts placements with it so that display
     * numbers follow reading order.
     */
    public PositionComparator positionComparator = new PositionComparator();
    /**
     * Orders questions by ascending usage count; generate sorts the pool with it so that less used
     * questions are tried first.
     */
    public UsageComparator usageComparator = new UsageComparator();

    /**
     * Output grid. fillGrid and restoreGrid append cells to it without clearing it, so
     * filterByPatterns swaps in a new Grid after using it.
     */
    public Grid grid = new Grid();
    /**
     * Question pool with duplicate answers removed; generate shuffles it and removes the start
     * question from it.
     */
    public List<Question> unusedQuestions = new ArrayList<>();
    /**
     * Clues placed so far, in an order that matters: passes append a tentative clue at the end,
     * hasConflicts treats the last element as the newest, and a rejected clue is undone by
     * removing the last element.
     */
    public List<Clue> placements = new ArrayList<>();
    /**
     * Questions still available for placement. generate sets it, filterByPatterns narrows it, and
     * removeQuestion shrinks it each time a question is placed.
     */
    public ArrayList<Question> candidates;
    /**
     * Position in placements of the last clue an across pass processed; later across passes skip
     * snapshot entries before it.
     */
    public int lastAcrossIndex;
    /**
     * Position in placements of the last clue a down pass processed; later down passes skip
     * snapshot entries before it.
     */
    public int lastDownIndex;
    /**
     * Keeps the first question for each answer text, in input order. Answers compare with String
     * equality, so 'Moses' and 'MOSES' are both kept.
     */
    public CrosswordGenerator(List<Question> originals) {
        // Skip questions whose answer has already been taken
        List<String> seenAnswers = new ArrayList<>();
        for (Question original : originals) {
            if (seenAnswers.contains(original.getAnswer())) {
                continue;
            }
            seenAnswers.add(original.getAnswer());
            unusedQuestions.add(original);
        }
    }

    /**
     * Leaves the pool empty. restoreGrid appends to placements and grid, so it can work from this
     * empty state.
     */
    public CrosswordGenerator() {
    }

    /**
     * Maps a point to a row-major index inside the bounding box of the placed clues, using width
     * maxX - minX. Example: minX = -2, maxX = 5 and minY = -1 give width 7, so column 1, row 2
     * maps to (2 + 1) * 7 + (1 + 2) = 24. The bounds are recomputed from placements on every call.
     */
    public int toIndex(Point point) {
        // convert row and column to index
        return ((point.getRow() - getMinY()) * (getMaxX() - getMinX())) + (point.getColumn() - getMinX());
    }

    /**
     * Narrows candidates to answers that fit an open run of the current layout, so the later full
     * passes try fewer questions.
     */
    public void filterByPatterns() {
        // With fewer than 25 candidates no narrowing happens and grid is left untouched.
        if (candidates.size() < 25) {
            return;
        }

        // fill grid with currently placed clues
        fillGrid();
        ArrayList<Question> shortListedCandidates = new ArrayList<>();
        // Column and row runs become regular expressions, with known letters literal and empty
        // cells as \w; filterWordPatterns then keeps only the runs that still have a gap and are
        // longer than three characters.
        List<String> patterns = columnPatterns();
        patterns.addAll(rowPatterns());
        List<String> wordPatterns = filterWordPatterns(patterns);
        for (Question candidate : candidates) {
            for (String wordPattern : wordPatterns) {
                // String.matches needs the whole answer to fit, so a pattern of four \w tokens
                // accepts exactly the four-letter answers. The contains check and the break add
                // each candidate at most once.
                if (candidate.getAnswer().matches(wordPattern) && !shortListedCandidates.contains(candidate)) {
                    shortListedCandidates.add(candidate);
                    break;
                }
            }
        }
        candidates = shortListedCandidates;
        // fillGrid appended cells to grid; replacing it lets the final fillGrid in generate start
        // from an empty grid.
        grid = new Grid();
    }

    /**
     * Removes the first candidate that BibleQuizManager.isSameQuestion pairs with the given
     * question, and does nothing if none matches.
     */
    public final void removeQuestion(Question original) {
        // O(n)!
        boolean foundVictim = false;
        Question victim = null;
        for (Question question : candidates) {
            if (BibleQuizManager.isSameQuestion(original, question)) {
                foundVictim = true;
                victim = question;
                break;
            }
        }

        if (foundVictim) {
            candidates.remove(victim);
        }
    }

    /**
     * Reports whether a tentative clue would put a letter in a cell directly before or after an
     * existing word, where that letter would lengthen the word. Only direction 0 clues are tested
     * against these cells; for any other direction the method returns false.
     */
    public final boolean overlapsPlaced(Clue possiblePlacement) {
        // computes the points where one shouldn't have a word start or stop
        ArrayList<Point> coveredPoints = new ArrayList<>();
        for (Clue clue : placements) {
            // Direction 0 words run along a row, so their end cells are to the left and right;
            // other words run down a column, so their end cells are above and below. Example:
            // across SEA at column 0, row 2 flags columns -1 and 3 on row 2.
            if (clue.getDirection() == 0) {
                coveredPoints.add(new Point(clue.getPosition().getColumn() - 1, clue.getPosition().getRow())); // also flag the cell before
                coveredPoints.add(new Point(clue.getPosition().getColumn() + clue.getAnswer().length(), clue.getPosition().getRow())); // flag the cell after
            } else {
                coveredPoints.add(new Point(clue.getPosition().getColumn(), clue.getPosition().getRow() - 1)); // also flag the cell before
                coveredPoints.add(new Point(clue.getPosition().getColumn(), clue.getPosition().getRow() + clue.getAnswer().length())); // flag the cell after
            }
        }

        int startX = possiblePlacement.getPosition().getColumn();
        int startY = possiblePlacement.getPosition().getRow();
        int length = possiblePlacement.getAnswer().length();
        if (possiblePlacement.getDirection() == 0) {
            // Each cell of the across clue, from startX to startX + length - 1 on row startY, is
            // checked against every flagged point.
            for (int x = startX; x < startX + length; x++) {
                for (Point possibleOverlap : coveredPoints) {
                    if (possibleOverlap.matches(x, startY)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Appends a cell for every position of the current bounding box, then writes each placed
     * clue's letters and numbers the word starts in reading order. It adds to grid without
     * clearing it, so it expects an empty grid.
     */
    public void fillGrid() {
        int width = getWidth();
        grid.setColumns(width);

        // populate blank cells
        for (int x = 0; x < getWidth(); x++) {
            // Each pass adds one cell plus height - 1 more, giving width * height cells. With no
            // down clues the height is 0, and the grid becomes one row of width cells.
            grid.getCells().add(new Cell()); // BLANK CELL
            for (int y = 0; y < getHeight() - 1; y++) {
                grid.getCells().add(new Cell());
            }
        }

        // Skipped when the box has no cells. The sort reorders placements itself, which also
        // changes which clue later code sees as the last one.
        if (!grid.getCells().isEmpty()) {
            // populate occupied cells
            // sort the clues so we can number them correctly
            Collections.sort(placements, positionComparator);
            // Numbers start at 1 and grow by one for each cell that begins a word.
            int displayNumber = 1;
            for (int i = 0; i < placements.size(); i++) {
                Clue placedClue = placements.get(i);
                int index = toIndex(placedClue.getPosition());
                String answer = placedClue.getAnswer();
                Cell prevCell = new Cell();
                boolean first = false;
                for (int j = 0; j < answer.length(); j++) {
                    char character = answer.charAt(j);
                    // Across letters use consecutive indexes, while down letters are a full row
                    // apart. Example: with 7 columns and start index 9, across letters land at 9,
                    // 10 and 11, and down letters at 9, 16 and 23.
                    int curIndex = (placedClue.getDirection() == 0) ? index + j : (grid.getColumns() * j) + index;
                    Cell cell = grid.getCells().get(curIndex);

                    // The first cell links to itself (next for across, previous for down). It
                    // becomes the anchor that every later letter of this word links to, because
                    // prevCell is only set here.
                    if (j == 0 && first == false) {
                        // set prev/next pointers
                        if (placedClue.getDirection() == 0) {
                            cell.setNextCell(cell);
                        } else {
                            cell.setPreviousCell(cell);
                        }
                        first = true;
                        prevCell = cell;
                    }

                    // A start cell without a number opens a new clue number.
                    if (j == 0 && cell.getNumber() == 0) {
                        // Number the clue and the cell
                        placedClue.setDisplayNumber(displayNumber);
                        cell.setNumber(displayNumber);
                        cell.setLetter(character + "");
                        displayNumber++;
                    } else if (j == 0 && cell.getNumber() != 0) {
                        // connected but not a new clue
                        if (cell.getPreviousCell() != null) {
                            // The start cell was already numbered by an earlier clue starting
                            // there. This clue reuses a number read through the cell's links,
                            // taking the larger one when both links exist.
                            placedClue.setDisplayNumber(cell.getPreviousCell().getNumber());
                        }
                        if (cell.getNextCell() != null) {
                            placedClue.setDisplayNumber(Math.max(placedClue.getDisplayNumber(), cell.getNextCell().getNumber()));
                        }
                    } else {
                        // set prev/next pointers
                        cell.setLetter(character + "");
                        // Letters after the first overwrite the cell's letter and point it back at
                        // the word's first cell. A crossing cell keeps the link from the last clue
                        // of that direction written through it.
                        if (placedClue.getDirection() == 0) {
                            cell.setNextCell(prevCell);
                        } else {
                            cell.setPreviousCell(prevCell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the whole layout: choose and place a start clue, grow the layout in passes, and build
     * the grid. Returns at once when the pool is empty.
     */
    public void generate() {
        if (unusedQuestions.isEmpty()) {
            return;
        }

        // Shuffling first means that a different start can be picked on each run among answers of
        // equal length.
        Collections.shuffle(unusedQuestions);

        // pick the longest answer (stopping at 9 letters) as the starting clue
        int mostPotential = 0;
        int startElement = 0;
        // Keeps the first answer of the greatest length seen, and stops scanning once one reaches
        // 9 letters. Example: lengths 5, 9, 12 pick the 9-letter answer, because the loop breaks
        // before reaching 12.
        for (int i = 0; i < unusedQuestions.size(); i++) {
            Question candidate = unusedQuestions.get(i);
            if (candidate.getAnswer().length() > mostPotential) {
                mostPotential = candidate.getAnswer().length();
                startElement = i;
            }

            if (mostPotential >= 9) {
                break;
            }
        }

        // place first clue
        Question startClue = unusedQuestions.remove(startElement);
        // Sorting after removing the start question makes the passes try the least used questions
        // first. candidates is a separate copy, so placements do not shrink unusedQuestions.
        Collections.sort(unusedQuestions, usageComparator);
        candidates = new ArrayList<>(unusedQuestions);
        // The start clue is across (direction 0) at the origin, which the bounds methods always
        // include because they start from 0.
        placements.add(new Clue(startClue, new Point(0, 0), 0));

        // Both passes begin at index 0. The single-pair passes give the start clue its first
        // crossings before filterByPatterns reads the layout; the All passes, which try every
        // letter pair, then add more.
        lastDownIndex = 0;
        lastAcrossIndex = 0;
        placeDown();
        placeAcross();

        filterByPatterns();

        placeDownAll();
        placeAcrossAll();
        // Built on the grid that filterByPatterns left empty, or on the untouched initial grid
        // when filtering was skipped.
        fillGrid();
    }

    /**
     * Rebuilds a stored layout. questions and mockQuestions are parallel lists: entry i of
     * mockQuestions gives the column (startX), row (startY) and direction of question i. hints
     * holds one value per cell in row-major order.
     */
    public void restoreGrid(List<Question> questions, List<MockQuestions> mockQuestions, int originalColumns, List<String> hints) {
        grid.setColumns(originalColumns);

        // populate blank cells
        for (int x = 0; x < originalColumns; x++) {
            // The row count is hints.size() / originalColumns with integer division, so 20 hints
            // over 5 columns give 4 rows of cells.
            grid.getCells().add(new Cell()); // BLANK CELL
            for (int y = 0; y < (hints.size() / originalColumns) - 1; y++) {
                grid.getCells().add(new Cell());
            }
        }

        if (!grid.getCells().isEmpty()) {
            // Convert the mock questions to placed clues
            for (int i = 0; i < questions.size(); i++) {
                // Clues are appended in list order and never sorted, so display numbers follow the
                // stored order rather than row and column order.
                Question question = questions.get(i);
                placements.add(
                    new Clue(
                            question,
                            new Point(
                                    mockQuestions.get(i).startX,
                                    mockQuestions.get(i).startY),
                                    mockQuestions.get(i).direction
                    )
                );
            }

            // populate occupied cells
            int displayNumber = 1;
            for (int i = 0; i < placements.size(); i++) {
                Clue placedClue = placements.get(i);
                // toIndex derives its box from the restored placements. The linking and numbering
                // below match fillGrid step for step.
                int index = toIndex(placedClue.getPosition());
                String answer = placedClue.getAnswer();
                Cell prevCell = new Cell();
                boolean first = false;
                for (int j = 0; j < answer.length(); j++) {
                    char character = answer.charAt(j);
                    int curIndex = (placedClue.getDirection() == 0) ? index + j : (grid.getColumns() * j) + index;
                    Cell cell = grid.getCells().get(curIndex);

                    if (j == 0 && first == false) {
                        // set prev/next pointers
                        if (placedClue.getDirection() == 0) {
                            cell.setNextCell(cell);
                        } else {
                            cell.setPreviousCell(cell);
                        }
                        first = true;
                        prevCell = cell;
                    }

                    if (j == 0 && cell.getNumber() == 0) {
                        // Number the clue and the cell
                        placedClue.setDisplayNumber(displayNumber);
                        cell.setNumber(displayNumber);
                        cell.setLetter(character + "");
                        displayNumber++;
                    } else if (j == 0 && cell.getNumber() != 0) {
                        // connected but not a new clue
                        if (cell.getPreviousCell() != null) {
                            placedClue.setDisplayNumber(cell.getPreviousCell().getNumber());
                        }
                        if (cell.getNextCell() != null) {
                            placedClue.setDisplayNumber(Math.max(placedClue.getDisplayNumber(), cell.getNextCell().getNumber()));
                        }
                    } else {
                        // set prev/next pointers
                        cell.setLetter(character + "");
                        if (placedClue.getDirection() == 0) {
                            cell.setNextCell(prevCell);
                        } else {
                            cell.setPreviousCell(prevCell);
                        }
                    }
                }
            }

            // Hints are copied onto cells by position, hint i onto cell i.
            for (int i = 0; i < hints.size(); i++) {
                String hint = hints.get(i);
                grid.getCells().get(i).setHint(hint);
            }
        }
    }

    /**
     * Adds across words that cross down clues, using the first matching letter pair for each
     * candidate. It iterates a snapshot of placements, since new clues are appended during the
     * loop, and a copy of candidates, since removeQuestion shrinks the live list.
     */
    public final void placeAcross() {
        ArrayList<Clue> possiblePlacements = new ArrayList<>(placements);
        int ix = 0;

        for (Clue parent : possiblePlacements) {
            ArrayList<Question> filteredCandidates = new ArrayList<>(candidates);
            // A down parent is tried only at or after lastAcrossIndex, and only while its answer
            // length divided by its connection count (integer division) exceeds 2. Example: 7
            // letters with 3 connections give 2, so the parent is skipped; 9 letters with 3 give
            // 3, so it is tried.
            if (lastAcrossIndex <= ix && parent.getDirection() != 0 &&
                    ((parent.getConnections().size() <= 0) || (parent.getAnswer().length() / parent.getConnections().size()) > 2)) {
                // remove just the question (answer can show up twice)
                filteredCandidates.remove(parent.getQuestion());

                // Holds the letter positions, within each candidate's answer, already used for
                // this parent; findIntersection skips these positions in its first argument.
                List<Integer> scoredOffsets = new ArrayList<>();
                for (Question question : filteredCandidates) {
                    // Checked again for each candidate, because each connect call grows the
                    // parent's connection count.
                    if (parent.getConnections().size() > 0) {
                        if (parent.getAnswer().length() / parent.getConnections().size() <= 2) {
                            break;
                        }
                    }
                    try {
                        // Point(i, j): i indexes the new answer and j the parent's. Example: with
                        // parent MOSES down at column 0, row 0 and candidate SEA, the S at i = 0
                        // meets the S at j = 2, so SEA goes across from column 0 - 0 = 0 on row 0
                        // + 2 = 2.
                        Point offsets = findIntersection(question.getAnswer(), parent.getAnswer(), scoredOffsets);

                        Clue newClue = new Clue(question, new Point(parent.getPosition().getColumn() - offsets.getColumn(), parent.getPosition().getRow() + offsets.getRow()), 0);
                        if (!overlapsPlaced(newClue)) {
                            // The clue must be in placements before hasConflicts runs, because
                            // that method reads the whole list and treats the last entry as the
                            // new one.
                            placements.add(newClue);
                        } else {
                            continue;
                        }

                        // On success the parent records the link and the question leaves
                        // candidates; on a conflict, the tentative clue, still last in the list,
                        // is removed.
                        if (!hasConflicts()) {
                            parent.connect(newClue);
                            scoredOffsets.add(offsets.getColumn());
                            // keep for removing
                            removeQuestion(question);
                        } else {
                            placements.remove(placements.size() - 1);
                        }
                    } catch (PuzzleException pe) {
                        // Just try another clue
                    }
                }
                // Records where this parent sits in placements so the next across pass resumes
                // from it.
                lastAcrossIndex = placements.indexOf(parent);
            }
            ix++;
        }


    }

    /**
     * Uses the same parent selection as placeAcross, but tries every matching letter pair of a
     * candidate in turn and keeps the first one that passes, so each candidate is placed at most
     * once per parent. findIntersections returns an empty list instead of throwing, so no
     * exception handling is needed.
     */
    public final void placeAcrossAll() {
        ArrayList<Clue> possiblePlacements = new ArrayList<>(placements);
        int ix = 0;

        for (Clue owner : possiblePlacements) {
            ArrayList<Question> filteredCandidates = new ArrayList<>(candidates);
            if (lastAcrossIndex <= ix && owner.getDirection() != 0
                    && ((owner.getConnections().size() <= 0) || (owner.getAnswer().length() / owner.getConnections().size()) > 2)) {
                // remove just the question (answer can show up twice)
                filteredCandidates.remove(owner.getQuestion());

                List<Integer> scoredIndexes = new ArrayList<>();
                for (Question question : filteredCandidates) {
                    if (owner.getConnections().size() > 0) {
                        if (owner.getAnswer().length() / owner.getConnections().size() <= 2) {
                            break;
                        }
                    }
                    // Example: candidate ADAM against parent MAN yields (0, 1), (2, 1) and (3, 0),
                    // tried in that order.
                    List<Point> offsets = findIntersections(question.getAnswer(), owner.getAnswer(), scoredIndexes);

                    for (Point offset : offsets) {
                        Clue newClue = new Clue(question, new Point(owner.getPosition().getColumn() - offset.getColumn(), owner.getPosition().getRow() + offset.getRow()), 0);
                        if (!overlapsPlaced(newClue)) {
                            placements.add(newClue);
                        } else {
                            continue;
                        }

                        if (!hasConflicts()) {
                            scoredIndexes.add(offset.getColumn());
                            // keep for removing
                            removeQuestion(question);
                            owner.connect(newClue);
                            // Leaves the offset loop after the first accepted position.
                            break;
                        } else {
                            placements.remove(placements.size() - 1);
                        }
                    }

                }
                lastAcrossIndex = placements.indexOf(owner);
            }
            ix++;
        }


    }

    /**
     * Adds down words that cross clues of any direction other than 1, one matching letter pair per
     * candidate. It uses the same snapshot, lastDownIndex gating and ratio rule as placeAcross.
     */
    public final void placeDown() {
        List<Clue> possiblePlacements = new ArrayList<>(placements);
        int ix = 0;

        for (Clue owner : possiblePlacements) {
            List<Question> filteredCandidates = new ArrayList<>(candidates);
            if (lastDownIndex <= ix && owner.getDirection() != 1 &&
                    ((owner.getConnections().size() <= 0) || (owner.getAnswer().length() / owner.getConnections().size()) > 2)) {
                // remove just the question (answer can show up twice)
                filteredCandidates.remove(owner.getQuestion());

                List<Integer> scoredIndexes = new ArrayList<>();
                for (Question question : filteredCandidates) {
                    if (owner.getConnections().size() > 0) {
                        if (owner.getAnswer().length() / owner.getConnections().size() <= 2) {
                            break;
                        }
                    }
                    try {
                        // Here the owner's answer is the first argument, so i indexes the owner
                        // and j the candidate, and scoredIndexes holds used owner positions.
                        // Example: with owner ABRAHAM across at column 0, row 0 and candidate
                        // NOAH, the A at i = 0 meets the A at j = 2, so NOAH runs down from column
                        // 0, row -2.
                        Point offset = findIntersection(owner.getAnswer(), question.getAnswer(), scoredIndexes);

                        Clue newClue = new Clue(question, new Point(owner.getPosition().getColumn() + offset.getColumn(), owner.getPosition().getRow() - offset.getRow()), 1);
                        if (!overlapsPlaced(owner)) {
                            placements.add(newClue);
                        } else {
                            continue;
                        }

                        // A conflict removes the tentative clue from the end of placements;
                        // success links the owner to the new clue and drops the question from
                        // candidates.
                        if (!hasConflicts()) {
                            scoredIndexes.add(offset.getColumn());
                            // keep for removing
                            removeQuestion(question);
                            owner.connect(newClue);
                        } else {
                            placements.remove(placements.size() - 1);
                        }
                    } catch (PuzzleException pe) {
                        // Just try another clue
                    }
                }
                // Stored so that the next down pass resumes at this owner.
                lastDownIndex = placements.indexOf(owner);
            }
            ix++;
        }


    }

    /**
     * Down counterpart of placeAcrossAll: each candidate's matching pairs from findIntersections
     * are tried in order, and the first one that passes hasConflicts is kept before moving to the
     * next candidate.
     */
    public final void placeDownAll() {
        ArrayList<Clue> possiblePlacements = new ArrayList<>(placements);
        int ix = 0;

        for (Clue owner : possiblePlacements) {
            ArrayList<Question> filteredCandidates = new ArrayList<>(candidates);
            if (lastDownIndex <= ix && owner.getDirection() != 1 &&
                    ((owner.getConnections().size() <= 0) || (owner.getAnswer().length() / owner.getConnections().size()) > 2)) {
                // remove just the question (answer can show up twice)
                filteredCandidates.remove(owner.getQuestion());

                List<Integer> scoredIndexes = new ArrayList<>();
                for (Question question : filteredCandidates) {
                    if (owner.getConnections().size() > 0) {
                        if (owner.getAnswer().length() / owner.getConnections().size() <= 2) {
                            break;
                        }
                    }
                    // Pairs are (owner index, candidate index), and scoredIndexes filters owner
                    // positions, so within this owner's pass each owner letter is crossed at most
                    // once.
                    List<Point> offsets = findIntersections(owner.getAnswer(), question.getAnswer(), scoredIndexes);

                    for (Point offset : offsets) {

                        Clue newClue = new Clue(question, new Point(owner.getPosition().getColumn() + offset.getColumn(), owner.getPosition().getRow() - offset.getRow()), 1);
                        if (!overlapsPlaced(owner)) {
                            placements.add(newClue);
                        } else {
                            continue;
                        }

                        if (!hasConflicts()) {
                            scoredIndexes.add(offset.getColumn());
                            // keep for removing
                            removeQuestion(question);
                            owner.connect(newClue);
                            break;
                        } else {
                            placements.remove(placements.size() - 1);
                        }
                    }

                }
                lastDownIndex = placements.indexOf(owner);
            }
            ix++;
        }


    }

    /**
     * Splits each row of grid into runs that become regular expressions: a letter stands for
     * itself and an empty cell for \w. A run also ends at an adjacent index (a cell just before or
     * after a word), which is left out of the pattern. Empty strings can appear in the result, for
     * example when a row starts at such a cell; filterWordPatterns drops them.
     */
    public final List<String> rowPatterns() {
        List<String> resultPatterns = new ArrayList<>();
        int width = getWidth();
        int count = grid.getCells().size();
        StringBuilder patternBuilder = new StringBuilder();
        List<Integer> adjacentIndexes = getAdjacentIndices();

        for (int i = 0; i < count; i++) {
            Cell currentCell = grid.getCells().get(i);

            // At a row boundary, the finished row's run is stored before this cell is looked at.
            // Example: a width-4 row of A and three empty cells gives A\w\w\w.
            if (i != 0 && i % width == 0) {
                // We're on a new row
                resultPatterns.add(patternBuilder.toString());
                patternBuilder = new StringBuilder();
            }

            if (!adjacentIndexes.contains(i)) {
                // if the cell is filled, it's a known letter. otherwise it's any.
                if (currentCell.hasLetter()) {
                    patternBuilder.append(currentCell.getLetter());
                } else {
                    patternBuilder.append("\\w");
                }
            } else {
                // we have arrived at a blank
                resultPatterns.add(patternBuilder.toString());
                patternBuilder = new StringBuilder();
            }

            // The final run is stored when the last cell is reached, since no later row boundary
            // would store it.
            if (i + 1 == count) {
                // last cell reached
                resultPatterns.add(patternBuilder.toString());
                return resultPatterns;
            }
        }

        return resultPatterns;
    }

    public List<Clue> getPlacements() {
        return placements;
    }

    /**
     * Keeps patterns longer than three characters that still contain a \w gap. Length counts
     * pattern characters, and \w counts as two, so A\w (three) is dropped while \w\w and AB\w
     * (four each) are kept. Fully lettered runs are always dropped.
     */
    public final List<String> filterWordPatterns(List<String> patterns) {
        List<String> filteredPatterns = new ArrayList<>();
        for (String pattern : patterns) {
            if (pattern.length() > 3 && pattern.contains("\\w")) {
                filteredPatterns.add(pattern);
            }
        }

        return filteredPatterns;
    }

    /**
     * Column counterpart of rowPatterns: walks each column top to bottom with index y * width + x,
     * applies the same letter, \w and adjacent-cell rules, and stores the run at the end of every
     * column.
     */
    public final List<String> columnPatterns() {
        List<String> resultPatterns = new ArrayList<>();
        int width = getWidth();
        int height = getHeight();

        StringBuilder patternBuilder = new StringBuilder();
        List<Integer> adjacentIndices = getAdjacentIndices();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Cell cell = grid.getCells().get((y * width) + x);
                if (!adjacentIndices.contains((y * width) + x)) {
                    // if the cell is filled, it's a known letter. otherwise it's any.
                    if (cell.hasLetter()) {
                        patternBuilder.append(cell.getLetter());
                    } else {
                        patternBuilder.append("\\w");
                    }
                } else {
                    // we have arrived at a blank
                    resultPatterns.add(patternBuilder.toString());
                    patternBuilder = new StringBuilder();
                }
            }
            // Add the column to the list of patterns
            resultPatterns.add(patternBuilder.toString());
            patternBuilder = new StringBuilder();
        }

        return resultPatterns;
    }

    public Grid getGrid() {
        return grid;
    }

    /**
     * Collects the grid indexes of cells just outside a placed word, which the pattern builders
     * treat as run breaks. For across clues, the left cell is added only when x > minX and the
     * right cell only when x + length < maxX. Example: across SEA at column 0 with minX 0 and maxX
     * 7 adds only the cell at column 3. The list may hold the same index more than once.
     */
    public final List<Integer> getAdjacentIndices() {
        List<Integer> indexList = new ArrayList<>();
        int minX = getMinX();
        int maxX = getMaxX();
        int minY = getMinY();
        int maxY = getMaxY();

        for (Clue clue : placements) {
            int y = clue.getPosition().getRow();
            int x = clue.getPosition().getColumn();
            int length = clue.getAnswer().length();
            if (clue.getDirection() == 0) {
                // check left, right
                if (x > minX) {
                    // left
                    indexList.add(toIndex(new Point(x - 1, y)));
                }
                if ((x + length) < maxX) {
                    // right
                    indexList.add(toIndex(new Point(x + length, y)));
                }
            } else {
                // check above, below
                if (y > minY) {
                    // above
                    indexList.add(toIndex(new Point(x, y - 1)));
                }
                if (y < (maxY + length)) {
                    // below
                    indexList.add(toIndex(new Point(x, y + length)));
                }
            }
        }
        return indexList;
    }

    /**
     * Only across clues stretch the horizontal extent, and only down clues the vertical one. Every
     * bound starts at 0, so column 0 and row 0 are always inside the box. maxX is exclusive:
     * across SEA at column 2 gives 5.
     */
    public int getMaxX() {
        int maxX = 0;
        for (Clue clue : placements) {
            if (clue.getDirection() == 0) {
                maxX = Math.max(maxX, clue.getPosition().getColumn() + clue.getAnswer().length());
            }
        }
        return maxX;
    }

    /**
     * Row counterpart of getMaxX, counting down clues only and exclusive in the same way.
     */
    public int getMaxY() {
        int maxY = 0;
        for (Clue clue : placements) {
            if (clue.getDirection() == 1) {
                maxY = Math.max(maxY, clue.getPosition().getRow() + clue.getAnswer().length());
            }
        }
        return maxY;
    }

    /**
     * Starts at 0, so it is 0 or negative; an across clue at column -3 gives -3.
     */
    public int getMinX() {
        int minX = 0;
        for (Clue clue : placements) {
            if (clue.getDirection() == 0) {
                minX = Math.min(minX, clue.getPosition().getColumn());
            }
        }
        return minX;
    }

    /**
     * Row counterpart of getMinX, counting down clues only.
     */
    public int getMinY() {
        int minY = 0;
        for (Clue clue : placements) {
            if (clue.getDirection() == 1) {
                minY = Math.min(minY, clue.getPosition().getRow());
            }
        }
        return minY;
    }

    /**
     * Matches the clue's id string against the decimal text of questionId, and returns null when
     * no entry matches.
     */
    public final MockQuestions findMockQuestion(List<MockQuestions> mockQuestions, Clue clue) {
        for (MockQuestions mockQuestion : mockQuestions) {
            if (clue.getIdString().equals(mockQuestion.questionId + "")) {
                return mockQuestion;
            }
        }

        return null;
    }

    /**
     * Gives the same result as getMaxX() - getMinX(), in one pass. Example: a 7-letter start clue
     * at column 0 and a 3-letter across clue at column -2 give 7 - (-2) = 9.
     */
    public int getWidth() {
        int minX = 0;
        int maxX = 0;

        for (Clue clue : placements) {
            if (clue.getDirection() == 0) {
                minX = Math.min(minX, clue.getPosition().getColumn());
                maxX = Math.max(maxX, clue.getPosition().getColumn() + clue.getAnswer().length());
            }
        }

        return maxX - minX;
    }

    /**
     * Vertical counterpart of getWidth. It is 0 when no down clue is placed, in which case
     * fillGrid builds a single row.
     */
    public int getHeight() {
        int minY = 0;
        int maxY = 0;

        for (Clue clue : placements) {
            if (clue.getDirection() == 1) {
                minY = Math.min(minY, clue.getPosition().getRow());
                maxY = Math.max(maxY, clue.getPosition().getRow() + clue.getAnswer().length());
            }
        }

        return maxY - minY;
    }

    /**
     * Returns the first placement whose id string equals the given one, or null.
     */
    public final Clue findPlacement(String searchClueId) {
        for (Clue clue : placements) {
            if (clue.getIdString().equals(searchClueId)) {
                return clue;
            }
        }

        return null;
    }

    /**
     * Returns Point(i, j) for the first pair whose letters are equal ignoring case (Locale.US
     * upper case), scanning source positions in order and target positions within each. Source
     * positions listed in ignoredIndexes are skipped. Throws PuzzleException when no pair remains,
     * which the single-pair passes catch before moving on to the next candidate.
     */
    public final Point findIntersection(String source, String target, List<Integer> ignoredIndexes) throws PuzzleException {
        for (int i = 0; i < source.length(); i++) {
            if (!ignoredIndexes.contains(i)) {
                for (int j = 0; j < target.length(); j++) {
                    if (source.toUpperCase(Locale.US).charAt(i) == target.toUpperCase(Locale.US).charAt(j)) {
                        return new Point(i, j);
                    }
                }
            }
        }

        throw new PuzzleException(String.format("%s and %s don't intersect", source, target));
    }

    /**
     * Lists every such pair in the same order instead of stopping at the first, and returns an
     * empty list rather than throwing.
     */
    public final List<Point> findIntersections(String source, String target, List<Integer> ignoredIndexes) {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            if (!ignoredIndexes.contains(i)) {
                for (int j = 0; j < target.length(); j++) {
                    if (source.toUpperCase(Locale.US).charAt(i) == target.toUpperCase(Locale.US).charAt(j)) {
                        points.add(new Point(i, j));
                    }
                }
            }
        }

        return points;
    }

    /**
     * Treats '#' as a break and reports whether any run of two or more letters is not exactly one
     * of the placed answers. Lone letters pass, as a crossing word leaves them in a row. Example:
     * with answers SEA and MOSES, 'A#SEA##' passes, while 'AB#SEA' fails on AB. Comparison is
     * case-sensitive.
     */
    public final boolean hasUnknownWord(String word, List<Clue> placements) {
        // Single characters SHOULD be allowed
        if (word.length() <= 1) {
            return false;
        }

        boolean hasUnknownWord = false;
        List<String> acceptableWords = new ArrayList<String>();
        for (Clue placement : placements) {
            acceptableWords.add(placement.getAnswer());
        }

        String[] splitWords = word.split("#");
        for (int i = 0; i < splitWords.length; i++) {
            String splitWord = splitWords[i];
            if (splitWord.length() > 1 && !acceptableWords.contains(splitWord)) {
                hasUnknownWord = true;
                break;
            }
        }

        return hasUnknownWord;
    }

    /**
     * Checks the whole current layout, including the tentative clue at the end of placements, and
     * returns true at the first problem it finds. The problems are a box over 12 cells wide or
     * tall, a letter outside the box, two different letters in one cell, and a row or column run
     * that is not a placed answer. The last is the newest clue overlapping a same-direction clue
     * whose answer contains, or is contained in, its own.
     */
    public final boolean hasConflicts() {
        int width = getWidth();
        int height = getHeight();

        if (width > 12) {
            return true;
        }

        if (height > 12) {
            return true;
        }

        // Create a temporary grid for checking
        Grid tempGrid = new Grid();

        // A temporary grid is used so that checking never touches grid.
        tempGrid.setColumns(width);

        // populate blank cells
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tempGrid.getCells().add(new Cell());
            }
        }

        // Place for sure checking
        for (Clue placedClue : placements) {
            // Uses the same index walk as fillGrid; an index at or past the cell count means the
            // word runs off the box.
            int index = toIndex(placedClue.getPosition());
            String answer = placedClue.getAnswer();
            for (int j = 0; j < answer.length(); j++) {
                char character = answer.charAt(j);
                int curIndex = (placedClue.getDirection() == 0) ? index + j : (tempGrid.getColumns() * j) + index;
                if (curIndex >= tempGrid.getCells().size()) {
                    return true;
                }
                Cell cell = tempGrid.getCells().get(curIndex);
                // Equal letters may share a cell, which is how crossings pass; only a different
                // letter counts as a clash.
                if (cell.getLetter().trim().length() > 0 && !cell.getLetter().equals(character + "")) {
                    // HAS CONFLICTS!
                    return true;
                }
                cell.setLetter(character + "");
            }
        }

        // check for unknown words in the temporary grid
        StringBuilder sb = new StringBuilder();

        // perform check left->right
        int count = tempGrid.getCells().size();

        // Rows are read as strings with '#' for empty cells and checked at each row boundary and
        // at the last cell. Example: a row holding SEA, an empty cell and B reads 'SEA#B', which
        // passes; 'SEAB' would fail unless SEAB is a placed answer.
        for (int i = 0; i < count; i++) {
            Cell cell = tempGrid.getCells().get(i);
            if (i != 0 && i % width == 0) {
                // We're on a new row
                if (hasUnknownWord(new String(sb), placements)) {
                    return true;
                }
                sb = new StringBuilder();
            }

            if (cell.hasLetter()) {
                sb.append(cell.getLetter());
            } else {
                sb.append("#");
            }

            if (i + 1 == count) {
                // check the last row, then perform check downwards
                if (hasUnknownWord(new String(sb), placements)) {
                    return true;
                }
                sb = new StringBuilder();
                break;
            }
        }

        // Columns are read top to bottom the same way. sb was reset after the last row, so each
        // column starts fresh.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < getHeight(); y++) {
                Cell cell = tempGrid.getCells().get((y * width) + x);
                if (cell.hasLetter()) {
                    sb.append(cell.getLetter());
                } else {
                    sb.append("#");
                }
            }
            if (hasUnknownWord(new String(sb), placements)) {
                return true;
            }
            sb = new StringBuilder();
        }

        // Time to check for colliding words
        Clue lastPlacement = null;

        // Only the newest clue is compared, against every earlier clue in the same direction whose
        // answer, ignoring case, contains or is contained in its own.
        if (placements.size() > 1) {
            lastPlacement = placements.get(placements.size() - 1);

            // Check against all the other placements
            for (int i = 0; i < placements.size() - 1; i++) {
                Clue testClue = placements.get(i);
                if (testClue.getDirection() == lastPlacement.getDirection()) {
                    if (testClue.getAnswer().toLowerCase(Locale.US).contains(lastPlacement.getAnswer().toLowerCase(Locale.US)) ||
                            lastPlacement.getAnswer().toLowerCase(Locale.US).contains(testClue.getAnswer().toLowerCase(Locale.US))) {

                        if (lastPlacement.getDirection() == 0 && lastPlacement.getPosition().getRow() == testClue.getPosition().getRow()) {
                            // both across on the same row
                            int startX1 = lastPlacement.getPosition().getColumn();
                            // Across spans end one past the last letter, so touching counts as
                            // overlap: SEA at columns 0 to 2 gives stop 3, and SEAS starting at
                            // column 3 is rejected.
                            int stopX1 = lastPlacement.getPosition().getColumn() + lastPlacement.getAnswer().length();
                            int startX2 = testClue.getPosition().getColumn();
                            int stopX2 = testClue.getPosition().getColumn() + testClue.getAnswer().length();

                            if (startX2 >= startX1 && startX2 <= stopX1) {
                                return true;
                            } else if (startX1 >= startX2 && startX1 <= stopX2) {
                                return true;
                            }

                        } else if (lastPlacement.getDirection() == 1 && lastPlacement.getPosition().getColumn() == testClue.getPosition().getColumn()) {
                            // both down in the same column

                            int startY1 = lastPlacement.getPosition().getRow();
                            // Down spans end on the last letter, so down words must share a row to
                            // be rejected: SEA at rows 0 to 2 gives stop 2, and SEAS starting at
                            // row 3 passes this test.
                            int stopY1 = lastPlacement.getPosition().getRow() + lastPlacement.getAnswer().length() - 1;
                            int startY2 = testClue.getPosition().getRow();
                            int stopY2 = testClue.getPosition().getRow() + testClue.getAnswer().length() - 1;

                            if (startY2 >= startY1 && startY2 <= stopY1) {
                                return true;
                            } else if (startY1 >= startY2 && startY1 <= stopY2) {
                                return true;
                            }
                        }
                    }
                }
            }

        }

        return false;
    }

    /**
     * Restores links between placements from stored data. Each placement's entry is found by id,
     * and its connectionIds text is split on ';'. Ids that are not all digits are skipped, and
     * each id naming a placed clue is connected. Every placement is expected to have an entry in
     * questions. Example: '12;x;40' links to clues 12 and 40 when both are placed.
     */
    public void linkConnections(List<MockQuestions> questions) {
        for (Clue clue : placements) {
            MockQuestions question = findMockQuestion(questions, clue);
            String connectionIds = question.connectionIds;
            if (connectionIds != null) {
                String[] ids = connectionIds.split(";");
                for (int i = 0; i < ids.length; i++) {
                    String connectionId = ids[i];
                    if (!connectionId.matches("\\d+")) {
                        // this cannot be parsed so skipping.
                        continue;
                    }

                    Clue linkClue = findPlacement(connectionId);
                    if (linkClue != null) {
                        clue.connect(linkClue);
                    }
                }
            }
        }
    }


    /**
     * Raw Comparator: compare casts both arguments to Clue, so sorting a list that holds anything
     * else throws ClassCastException.
     */
    public static class PositionComparator implements Comparator {
        // Ascending by row, then by column
        public int compareByPosition(Clue a, Clue b) {
            int comparison = Integer.valueOf(a.getPosition().getRow()).compareTo(b.getPosition().getRow());
            if (comparison != 0) {
                return comparison;
            }

            return Integer.valueOf(a.getPosition().getColumn()).compareTo(b.getPosition().getColumn());
        }

        @Override
        public int compare(Object o, Object o2) {
            return compareByPosition((Clue) o, (Clue) o2);
        }
    }

    /**
     * Raw Comparator over Question whose compare casts both arguments. Collections.sort is stable,
     * so questions with equal counts keep the order the shuffle gave them.
     */
    public static class UsageComparator implements Comparator {
        // Ascending by usage count
        public int compareByUsage(Question a, Question b) {
            return Integer.valueOf(a.getUsage_count()).compareTo(b.getUsage_count());
        }

        @Override
        public int compare(Object o, Object o2) {
            return compareByUsage((Question) o, (Question) o2);
        }
    }
}
