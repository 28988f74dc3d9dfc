/*
 * Outcomes an update run can report, from success to restarting.
 */
package appmain;

enum UpdateResult {
	success,
	unknownError,
	partnerFail,
	propertiesFail,
	updateFail,
	updateCancel,
	requestFail,
	runLock,
	restarting
}
