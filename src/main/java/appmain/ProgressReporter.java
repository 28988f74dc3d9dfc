/*
 * Maps one stage's percent onto overall progress and shows it on the frame, skipping repeated
 * values.
 */
package appmain;

class ProgressReporter implements ProgressConsumer {

	final int offset, total;
	final UpdatingStartingUpFrame progressDialog;

	int lastPercent;

	ProgressReporter(int offset, int total, UpdatingStartingUpFrame progressDialog) {
		this.offset = offset;
		this.total = total;
		this.progressDialog = progressDialog;
		// Starting at -1 lets the first update through even when it is 0.
		this.lastPercent = -1;
	}

	@Override
	public void updateProgress(int percent) {
		// With offset 50, total 200 and percent 30, overall is 80*100/200 = 40.
		int overallPercent = (offset + percent) * 100 / total;
		if(lastPercent == overallPercent) {
			return;
		}
		lastPercent = overallPercent;
		progressDialog.setProgress(overallPercent);
	}
}
