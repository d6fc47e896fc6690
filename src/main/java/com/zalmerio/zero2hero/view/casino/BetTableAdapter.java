package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The roulette table as a grid of 6 columns by 14 rows, for SpannedGridLayoutManager with
 * BetTableSpanLookup. Row 0 holds zero over the three number columns; rows 1-12 hold the numbers
 * three to a row (1, 2, 3 on top, 34, 35, 36 at the bottom) in columns 2-4, with the even-money
 * bets EVEN, RED, BLACK, ODD (3 rows each) in column 0, the dozens (4 rows each) in column 1 and
 * the halves 1-18, 19-36 (6 rows each) in column 5; row 13 holds the three column bets under the
 * number columns. Corners nobody bets on are blank cells.
 *
 * Adapter order (which BetTableSpanLookup and BetTableDividerDecoration count on):
 * 0, 1 blank; 2 zero; 3 blank; then per number row: the even-money bet starting on that row (rows
 * 1, 4, 7, 10), the dozen starting on it (rows 1, 5, 9), the three numbers, the half starting on
 * it (rows 1, 7); then 49, 50 blank, 51-53 columns 1-3, 54 blank. So 1x3 cells sit at 4, 16, 27,
 * 39, 1x4 at 5, 20, 35, 1x6 at 9, 31 and zero (3x1) at 2.
 */
public class BetTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BLANK = 0;
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_COMBINATION = 2;

    static final int COLOR_RED = Color.rgb(0xC4, 0x1E, 0x26);
    static final int COLOR_BLACK = Color.rgb(0x1C, 0x1C, 0x1C);
    static final int COLOR_ZERO = Color.rgb(0x16, 0x8A, 0x3E);

    private static final List<Cell> CELLS = buildCells();
    private static final int ZERO_POSITION = 2;

    private final Context context;
    private final List<Integer> redNumbers;

    /**
     * Holders by the adapter position they were last bound to. All cells fit on screen, so every
     * position has a holder once the table is laid out.
     */
    private final SparseArray<TableViewHolder> boundHolders = new SparseArray<>();

    public BetTableAdapter(Context context) {
        this.context = context;
        this.redNumbers = Bet.Companion.numbersWithType(Bet.BetType.RED);
    }

    // region Table model
    private static final class Cell {
        final int viewType;
        final int number;
        final Bet.BetType betType;
        final String label;

        private Cell(int viewType, int number, Bet.BetType betType, String label) {
            this.viewType = viewType;
            this.number = number;
            this.betType = betType;
            this.label = label;
        }

        static Cell blank() {
            return new Cell(TYPE_BLANK, -1, null, null);
        }

        static Cell number(int number) {
            return new Cell(TYPE_NUMBER, number, Bet.BetType.STRAIGHT_UP, String.valueOf(number));
        }

        static Cell combination(Bet.BetType type, String label) {
            return new Cell(TYPE_COMBINATION, -1, type, label);
        }
    }

    private static List<Cell> buildCells() {
        Bet.BetType[] evenMoney = {Bet.BetType.EVEN, Bet.BetType.RED, Bet.BetType.BLACK, Bet.BetType.ODD};
        String[] evenMoneyLabels = {"EVEN", null, null, "ODD"};
        Bet.BetType[] dozens = {Bet.BetType.FROM_1_TO_12, Bet.BetType.FROM_13_TO_24, Bet.BetType.FROM_25_TO_36};
        String[] dozenLabels = {"1st 12", "2nd 12", "3rd 12"};
        Bet.BetType[] halves = {Bet.BetType.SMALL, Bet.BetType.LARGE};
        String[] halfLabels = {"1-18", "19-36"};

        List<Cell> cells = new ArrayList<>();

        cells.add(Cell.blank());
        cells.add(Cell.blank());
        cells.add(Cell.combination(Bet.BetType.ZERO, "0"));
        cells.add(Cell.blank());

        // Numbers row by row; an outside bet is listed on the row where it starts, before the
        // numbers when it lies left of them and after them when it lies right.
        for (int row = 0; row < 12; row++) {
            if (row % 3 == 0) {
                cells.add(Cell.combination(evenMoney[row / 3], evenMoneyLabels[row / 3]));
            }
            if (row % 4 == 0) {
                cells.add(Cell.combination(dozens[row / 4], dozenLabels[row / 4]));
            }
            for (int column = 0; column < 3; column++) {
                cells.add(Cell.number(row * 3 + column + 1));
            }
            if (row % 6 == 0) {
                cells.add(Cell.combination(halves[row / 6], halfLabels[row / 6]));
            }
        }

        cells.add(Cell.blank());
        cells.add(Cell.blank());
        cells.add(Cell.combination(Bet.BetType.COLUMN_1, "2:1"));
        cells.add(Cell.combination(Bet.BetType.COLUMN_2, "2:1"));
        cells.add(Cell.combination(Bet.BetType.COLUMN_3, "2:1"));
        cells.add(Cell.blank());

        return Collections.unmodifiableList(cells);
    }

    private int colorForNumber(int number) {
        if (number == 0) {
            return COLOR_ZERO;
        }
        return redNumbers.contains(number) ? COLOR_RED : COLOR_BLACK;
    }
    // endregion

    // region RecyclerView.Adapter
    @Override
    public int getItemCount() {
        return CELLS.size();
    }

    @Override
    public int getItemViewType(int position) {
        return CELLS.get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BLANK) {
            return new BlankViewHolder(new View(parent.getContext()));
        }
        return new TableViewHolder(new BetCellView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TableViewHolder)) {
            return;
        }
        TableViewHolder tableHolder = (TableViewHolder) holder;
        Cell cell = CELLS.get(position);

        if (cell.viewType == TYPE_NUMBER) {
            tableHolder.bind(Collections.singletonList(cell.number), cell.betType);
            tableHolder.cellView.setCell(cell.label, colorForNumber(cell.number), 0);
        } else if (cell.betType == Bet.BetType.ZERO) {
            tableHolder.bind(Collections.singletonList(0), cell.betType);
            tableHolder.cellView.setCell(cell.label, COLOR_ZERO, 0);
        } else {
            tableHolder.bind(Bet.Companion.numbersWithType(cell.betType), cell.betType);
            int diamond = 0;
            if (cell.betType == Bet.BetType.RED) {
                diamond = COLOR_RED;
            } else if (cell.betType == Bet.BetType.BLACK) {
                diamond = COLOR_BLACK;
            }
            tableHolder.cellView.setCell(cell.label, Color.TRANSPARENT, diamond);
        }

        // A holder rebound to another position stops answering for the old one.
        int previous = boundHolders.indexOfValue(tableHolder);
        if (previous >= 0) {
            boundHolders.removeAt(previous);
        }
        boundHolders.put(position, tableHolder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TableViewHolder) {
            int index = boundHolders.indexOfValue((TableViewHolder) holder);
            if (index >= 0) {
                boundHolders.removeAt(index);
            }
            ((TableViewHolder) holder).unhighlight();
        }
    }
    // endregion

    // region Views for the cloth
    /**
     * Every bet cell that has a holder: numbers, zero and the outside bets, in table order.
     */
    public Set<TableViewHolder> getAllViews() {
        Set<TableViewHolder> views = new LinkedHashSet<>();
        for (int i = 0; i < boundHolders.size(); i++) {
            views.add(boundHolders.valueAt(i));
        }
        return views;
    }

    /**
     * The number cells 1 to 36 in order, so index i holds number i + 1 and index i + 3 is the cell
     * below it. Zero is not among them.
     */
    public List<TableViewHolder> getNumberViews() {
        return holdersOfType(TYPE_NUMBER);
    }

    /**
     * Zero and the outside bets (even-money, dozens, halves, columns), in adapter order.
     */
    public List<TableViewHolder> getCombinationViews() {
        return holdersOfType(TYPE_COMBINATION);
    }

    @Nullable
    public TableViewHolder getZeroNumber() {
        return boundHolders.get(ZERO_POSITION);
    }

    private List<TableViewHolder> holdersOfType(int viewType) {
        List<TableViewHolder> holders = new ArrayList<>();
        // SparseArray keeps keys sorted, so this walks the positions in order.
        for (int i = 0; i < boundHolders.size(); i++) {
            if (CELLS.get(boundHolders.keyAt(i)).viewType == viewType) {
                holders.add(boundHolders.valueAt(i));
            }
        }
        return holders;
    }

    @Nullable
    private TableViewHolder holderForNumber(int number) {
        if (number == 0) {
            return getZeroNumber();
        }
        for (int i = 0; i < boundHolders.size(); i++) {
            Cell cell = CELLS.get(boundHolders.keyAt(i));
            if (cell.viewType == TYPE_NUMBER && cell.number == number) {
                return boundHolders.valueAt(i);
            }
        }
        return null;
    }

    /**
     * A new, unattached copy of a number's cell: its number in white on its colour, sized and
     * placed (x, y) like the table cell so that, added to the cloth lying over the table, it
     * covers the cell. Each call makes a fresh view. Null for numbers not on the table.
     */
    @Nullable
    public AppCompatTextView betViewWithNumber(int number) {
        if (number < 0 || number > 36) {
            return null;
        }

        AppCompatTextView view = new AppCompatTextView(context);
        view.setText(String.valueOf(number));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setIncludeFontPadding(false);
        view.setMaxLines(1);
        view.setBackgroundColor(colorForNumber(number));

        TableViewHolder holder = holderForNumber(number);
        View cellView = holder != null ? holder.itemView : null;
        if (cellView != null && cellView.getWidth() > 0 && cellView.getHeight() > 0) {
            int width = cellView.getWidth();
            int height = cellView.getHeight();
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            view.setX(cellView.getX());
            view.setY(cellView.getY());
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(height * 0.55f, width * 0.45f));
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
    // endregion

    // region View holders
    /**
     * One bet cell: the numbers a chip on it covers and the kind of bet. Number cells cover their
     * own number as STRAIGHT_UP; zero covers [0] as ZERO; outside bets cover their type's numbers.
     */
    public static class TableViewHolder extends RecyclerView.ViewHolder {

        private final BetCellView cellView;
        private List<Integer> numbers = Collections.emptyList();
        private Bet.BetType type = Bet.BetType.STRAIGHT_UP;

        TableViewHolder(BetCellView cellView) {
            super(cellView);
            this.cellView = cellView;
        }

        void bind(List<Integer> numbers, Bet.BetType type) {
            this.numbers = numbers;
            this.type = type;
            unhighlight();
        }

        public List<Integer> getNumbers() {
            return numbers;
        }

        public Bet.BetType getType() {
            return type;
        }

        public void highlight() {
            cellView.setHighlighted(true);
        }

        public void unhighlight() {
            cellView.setHighlighted(false);
        }
    }

    private static class BlankViewHolder extends RecyclerView.ViewHolder {
        BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws one cell: its fill, then either a diamond (RED, BLACK) or its label. In cells taller
     * than wide the label runs bottom to top. Text is sized to the cell, e.g. "17" in a 100x100
     * cell is about 45 px high.
     */
    static class BetCellView extends View {

        /**
         * White laid over the fill while highlighted, e.g. red turns light red and the clear
         * outside bets turn translucent white.
         */
        private static final int HIGHLIGHT_OVERLAY = Color.argb(0x66, 0xFF, 0xFF, 0xFF);

        private final Paint fillPaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint diamondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint diamondStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path diamond = new Path();

        private String label;
        private int fillColor = Color.TRANSPARENT;
        private int diamondColor;
        private boolean highlighted;

        BetCellView(Context context) {
            super(context);
            fillPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            diamondPaint.setStyle(Paint.Style.FILL);
            diamondStrokePaint.setStyle(Paint.Style.STROKE);
            diamondStrokePaint.setColor(Color.WHITE);
        }

        void setCell(String label, int fillColor, int diamondColor) {
            this.label = label;
            this.fillColor = fillColor;
            this.diamondColor = diamondColor;
            invalidate();
        }

        void setHighlighted(boolean highlighted) {
            if (this.highlighted != highlighted) {
                this.highlighted = highlighted;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) {
                return;
            }

            int fill = highlighted ? ColorUtils.compositeColors(HIGHLIGHT_OVERLAY, fillColor) : fillColor;
            if (Color.alpha(fill) > 0) {
                fillPaint.setColor(fill);
                canvas.drawRect(0, 0, width, height, fillPaint);
            }

            if (diamondColor != 0) {
                drawDiamond(canvas, width, height);
            } else if (label != null && !label.isEmpty()) {
                drawLabel(canvas, width, height);
            }
        }

        private void drawDiamond(Canvas canvas, int width, int height) {
            // A rhombus a bit taller than wide, e.g. 60x90 in a 100x300 cell.
            float halfWidth = width * 0.3f;
            float halfHeight = Math.min(height * 0.3f, halfWidth * 1.5f);
            float cx = width / 2f;
            float cy = height / 2f;

            diamond.reset();
            diamond.moveTo(cx, cy - halfHeight);
            diamond.lineTo(cx + halfWidth, cy);
            diamond.lineTo(cx, cy + halfHeight);
            diamond.lineTo(cx - halfWidth, cy);
            diamond.close();

            diamondPaint.setColor(diamondColor);
            canvas.drawPath(diamond, diamondPaint);
            diamondStrokePaint.setStrokeWidth(Math.max(1f, width / 40f));
            canvas.drawPath(diamond, diamondStrokePaint);
        }

        private void drawLabel(Canvas canvas, int width, int height) {
            boolean vertical = height > width * 1.5f;
            float along = vertical ? height : width;
            float across = vertical ? width : height;

            // Fits the label to 70% of the cell's long side and 45% of its short side.
            textPaint.setTextSize(100f);
            float widthAt100 = textPaint.measureText(label);
            float size = Math.min(across * 0.45f, widthAt100 > 0 ? 100f * along * 0.7f / widthAt100 : across * 0.45f);
            textPaint.setTextSize(size);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float cx = width / 2f;
            float cy = height / 2f;
            float baseline = cy - (metrics.ascent + metrics.descent) / 2f;

            if (vertical) {
                canvas.save();
                canvas.rotate(-90f, cx, cy);
                canvas.drawText(label, cx, baseline, textPaint);
                canvas.restore();
            } else {
                canvas.drawText(label, cx, baseline, textPaint);
            }
        }
    }
    // endregion
}
