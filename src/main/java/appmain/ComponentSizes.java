package appmain;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

public final class ComponentSizes {
	private static final Dimension maxDimension = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

	/**
	 * Each indent level adds 10 pixels of width, e.g. indent 2 adds 20. Any NullPointerException,
	 * such as from null constraints, yields 0x0.
	 */
	public static Dimension getMinimumDimension(Component comp,
		GridConstraints constraints, boolean assumeZoneWidth) {
		try {
			Dimension outgoingMinimumDimension =
				resolveDimension(constraints.minimumSize, comp.getMinimumSize());
			//Add the indent when requested
			if(assumeZoneWidth)
				outgoingMinimumDimension.width += 10 * constraints.getIndent();
			return outgoingMinimumDimension;
		} catch(NullPointerException e) {
			return new Dimension(0, 0);
		}
	}

	public static Dimension getMaximumDimension(Component comp,
		GridConstraints constraints, boolean assumeZoneWidth) {
		try {
			// The indent is skipped for an unbounded width, so MAX_VALUE plus the indent cannot
			// wrap negative.
			Dimension outgoingMaximumDimension =
				resolveDimension(constraints.maximumSize, maxDimension);
			//Add the indent when requested, unless the width is the unbounded maximum
			if(assumeZoneWidth && outgoingMaximumDimension.width < maxDimension.width)
				outgoingMaximumDimension.width += 10 * constraints.getIndent();
			return outgoingMaximumDimension;
		} catch(NullPointerException e) {
			return new Dimension(0, 0);
		}
	}

	public static Dimension getPreferredDimension(Component comp,
		GridConstraints constraints, boolean assumeZoneWidth) {
		try {
			Dimension outgoingPreferredDimension =
				resolveDimension(constraints.preferredSize,
					comp.getPreferredSize() /* original component preferred size*/ );
			//Add the indent when requested
			if(assumeZoneWidth)
				outgoingPreferredDimension.width += 10 * constraints.getIndent();
			return outgoingPreferredDimension;
		} catch(NullPointerException e) {
			return new Dimension(0, 0);
		}
	}

	//Negative given sizes fall back to the original size
	private static Dimension resolveDimension(Dimension givenSize, Dimension originalSize) {
		// Only negative values fall back, and zero is kept as given. For example, given (-1, 30)
		// with original (80, 20) gives (80, 30).
		return new Dimension(
			(givenSize.width >= 0 ? givenSize.width : originalSize.width),
			(givenSize.height >= 0 ? givenSize.height : originalSize.height));
	}

	/**
	 * Changes size in place and ignores the indent. Minimum is applied before maximum, so when the
	 * minimum exceeds the maximum, the maximum wins.
	 */
	public static void clampToBounds(Component c, GridConstraints ct, Dimension size) {
		Dimension minimum = getMinimumDimension(c, ct, false);
		Dimension maximum = getMaximumDimension(c, ct, false);
		size.width = Math.max(size.width, minimum.width);
		size.height = Math.max(size.height, minimum.height);
		size.width = Math.min(size.width, maximum.width);
		size.height = Math.min(size.height, maximum.height);
	}

	/**Remove blank rows or columns from list of component spans.
	A row or column is removed unless some component starts at it and some
	component ends at it; the starts and spans are adjusted in place.
	@param starts First row of each component
	@param spans Span of each component
	@param deletionsList if not null, receives the index of each removed row or column;
		must be empty
	@return number of rows left after deletion
	*/
	public static int compactEmptySpans(int[] starts, int[] spans, ArrayList deletionsList) {
		int numComps = starts.length;
		if(numComps != spans.length)
			throw new IllegalArgumentException("size mismatch: " + numComps + ", " + spans.length);
		if(deletionsList != null && deletionsList.size() != 0)
			throw new IllegalArgumentException("eliminated must be empty");

		// Example: starts {0,0} with spans {2,1} deletes row 1, leaves spans {1,1}, and returns 1.
		int numSpans = 0;
		int i, scan;

		// One past the last occupied row, e.g. start 2 with span 3 gives 5.
		for(i = 0; i < numComps; i++)
			numSpans = Math.max(numSpans, starts[i] + spans[i]);

		// Scanning downward means a deletion only shifts rows already scanned, so indices of rows
		// still to check stay valid.
		for(scan = numSpans - 1; scan >= 0; scan--) {
			boolean spanStart = false;
			boolean spanEnd = false;
			for(i = 0; i < numComps; i++) {
				if(starts[i] == scan) spanStart = true;
				if(starts[i] + spans[i] - 1 == scan) spanEnd = true;
			}
			if(spanStart && spanEnd)
				continue;
			//Delete this row
			if(deletionsList != null)
				deletionsList.add(new Integer(scan));
			for(i = 0; i < numComps; i++) {
				// A component covering the deleted row shrinks by one, and components after it
				// move up by one.
				boolean spanHasRow = (starts[i] <= scan && scan < starts[i] + spans[i]);
				boolean spanLatter = (starts[i] > scan);
				if(spanHasRow) spans[i]--;
				if(spanLatter) starts[i]--;
			}
			numSpans--;
		}
		return numSpans;
	}
}
