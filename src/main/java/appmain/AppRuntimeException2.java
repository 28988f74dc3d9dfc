package appmain;

//Runtime exception thrown from inside the app.
class AppRuntimeException2 extends RuntimeException {
	public AppRuntimeException2(String s) {
		super(s);
	}
	public AppRuntimeException2(String s, Throwable t) {
		super(s, t);
	}
}
