package appmain;

class WindowAlwaysOnTopCallback implements AlwaysOnTopCallback {
	@Override
	public void disableAlwaysOnTop() {
		//disable alwaysOnTop for started progress frame (otherwise auth dialog will be hidden)
		ThreadUtils.invokeAndWaitOnEdt(() -> {
			// Runs on the EDT and waits, so the frame has changed before the dialog opens. Nothing
			// happens if the progress frame is closed.
			if(UpdatingStartingUpFrame.isOpen())
				UpdatingStartingUpFrame.getInstance(Launcher.appProperties)
					.setAlwaysOnTop(false);
		});
	}
	@Override
	public void enableAlwaysOnTop() {
		//restore alwaysOnTop for started progress frame
		ThreadUtils.invokeAndWaitOnEdt(() -> {
			if(UpdatingStartingUpFrame.isOpen())
				UpdatingStartingUpFrame.getInstance(Launcher.appProperties)
					.setAlwaysOnTop(true);
		});
	}
}
