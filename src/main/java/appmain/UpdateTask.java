/*
 * An update step that runs against the progress frame and returns a boolean.
 */
package appmain;

import java.io.IOException;

interface UpdateTask {
	boolean doUpdate(UpdatingStartingUpFrame updatingStartingUpFrame) throws IOException, InterruptedException;
}
